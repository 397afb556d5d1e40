/*
 * Keeps the status view and callback given to init. On each updateBinder it shows the view only
 * for an ACD binder, and passes the binder's acd_status and acd_error properties to the callback.
 */
package com.belrazo.binder.ui.chat;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.belrazo.binder.model.entity.Binder2;

/**
 * The status row of a routed (ACD) chat: the binder's routing status, passed to the chat.
 */
public class AcdStatusPresenter {

    /** Hears the status. */
    public interface Callback {
        void onStatusUpdate(int status, String errMsg);
    }

    private View statusView;
    private Callback callback;

    public void init(FragmentActivity activity, View statusView, Callback callback) {
        this.statusView = statusView;
        this.callback = callback;
    }

    public void updateBinder(Binder2 binder, boolean isRefreshing) {
        // A null binder, or one still refreshing, leaves the view and callback untouched. Calls
        // before init find both fields null and do nothing.
        if (binder == null || isRefreshing) {
            return;
        }
        if (statusView != null) {
            statusView.setVisibility(binder.isAcdBinder() ? View.VISIBLE : View.GONE);
        }
        if (callback != null) {
            callback.onStatusUpdate(binder.getIntProperty("acd_status"), binder.getStringProperty("acd_error"));
        }
    }
}
