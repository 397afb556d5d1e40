/*
 * Joins the meet of a binder through its session key. On success it opens the meet screen; on
 * failure it shows an alert built from a fixed string resource. The binder and activity fields and
 * errorResId are protected, so subclasses can change the alert text.
 */
package com.belrazo.mepsdk.internal;

import android.app.Activity;

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.ui.common.MeetLauncher;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.meet.impl.MeetRepoImpl;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.util.Log;

/**
 * Joins the meet of a binder (its session key) and shows the meet screen.
 */
public class JoinMeetTask {

    private static final String TAG = "JoinMeetTask";

    protected final Activity activity;
    protected final Binder3 binder;

    public JoinMeetTask(Activity activity, Binder3 binder) {
        this.activity = activity;
        this.binder = binder;
    }

    public void execute() {
        Log.i(TAG, "execute: sessionKey={}", binder.getSessionKey());
        // The session key is read from the binder when execute runs, not when the task is
        // constructed.
        new MeetRepoImpl().joinMeet(binder.getSessionKey(), new ApiCallback<MeetSession>() {
            @Override
            public void onCompleted(MeetSession result) {
                MeetLauncher.launch(activity, null);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // The error code and message from joinMeet are not shown; the alert text comes
                // only from errorResId.
                MXAlertDialog.showAlert(activity, activity.getString(errorResId()), null);
            }
        });
    }

    /** The message shown when the meet cannot be entered. */
    protected int errorResId() {
        return R.string.Msg_Unable_Join_Meet;
    }
}
