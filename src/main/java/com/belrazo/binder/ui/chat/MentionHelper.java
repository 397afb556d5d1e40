/*
 * Hides or shows a holder view according to the model's pending count, and asks the model to
 * refresh. init keeps the references and, only when it gets both a holder and a FragmentActivity,
 * observes the count with that activity as lifecycle owner. refresh posts model.refresh() to the
 * main thread after refreshDelay milliseconds.
 */
package com.belrazo.binder.ui.chat;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.UserBinder;

/**
 * The chat header's row of clients waiting to join: shown while the pending count is above 0,
 * refreshed on request (after a delay when one is set).
 */
public class MentionHelper {

    /** Hears the refreshes. */
    public interface Callback {
        void onRefreshFinished(Binder3 object, boolean updateUI);

        void onRequestFailed(int errorCode, Binder3 object);
    }

    /**
     * Bound to the main looper, so model.refresh() runs on the UI thread whichever thread calls
     * refresh.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ChatClientPendingViewModel model;
    private UserBinder binder;
    private Callback callback;
    private int refreshDelay;

    public void init(Activity activity, ChatClientPendingViewModel model, final View holder, UserBinder binder,
                     Callback callback) {
        this.model = model;
        this.binder = binder;
        this.callback = callback;
        if (holder != null && activity instanceof FragmentActivity) {
            model.getPendingCount().observe((FragmentActivity) activity, new Observer<Integer>() {
                @Override
                public void onChanged(Integer count) {
                    // A null, zero or negative count uses GONE, so the row takes no layout space.
                    holder.setVisibility(count != null && count > 0 ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    public void setRefreshDelay(int delayMs) {
        refreshDelay = delayMs;
    }

    public void refresh() {
        // refresh before init does nothing.
        if (model == null) {
            return;
        }
        // Each call posts its own runnable, so two quick calls refresh twice; refreshDelay starts
        // at 0.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                model.refresh();
            }
        }, refreshDelay);
    }
}
