/*
 * Serves as the live chat delegate for Firebase push. register turns on auto-init, fetches the
 * instance token asynchronously and installs a notification filter. Every token, whether fetched
 * here or passed in from FCMService.onNewToken, goes through onToken, which keeps it and registers
 * it with MEPClient. unregister turns auto-init off, deletes the instance id in the background if
 * a token is held, and releases the notification manager.
 */
package com.belrazo.mepwl.fcm;

import android.os.AsyncTask;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.belrazo.binder.core.push.LiveChatDelegate;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.notification.BinderNotificationManager;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.util.Log;

public class FcmRegistrar extends LiveChatDelegate {

    private static final String TAG = "a";

    private String token = null;
    /**
     * A notification belongs to a binder when its tag contains the binder id. Untagged
     * notifications never match.
     */
    private final BinderNotificationManager.NotificationFilter notificationFilter = new BinderNotificationManager.NotificationFilter() {
        @Override
        public boolean matches(StatusBarNotification sbn, String binderId) {
            String tag = sbn.getTag();
            return !TextUtils.isEmpty(tag) && tag.contains(binderId);
        }
    };

    @Override
    public void register() {
        Log.d(TAG, "register...");
        com.google.firebase.messaging.FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<com.google.firebase.iid.InstanceIdResult>() {
            @Override
            public void onComplete(Task<com.google.firebase.iid.InstanceIdResult> task) {
                // A failed fetch is only logged, and nothing is registered until a later onToken
                // call.
                if (!task.isSuccessful()) {
                    Log.i(TAG, "getInstanceId failed", task.getException());
                    return;
                }
                onToken(task.getResult().getToken());
            }
        });
        BinderNotificationManager.getInstance().register(notificationFilter);
    }

    @Override
    public void unregister() {
        Log.i(TAG, "unregister...");
        com.google.firebase.messaging.FirebaseMessaging.getInstance().setAutoInitEnabled(false);
        if (!TextUtils.isEmpty(this.token)) {
            new TokenDeleteTask().execute();
            // Cleared at once, while the deletion runs later on the task's background thread.
            this.token = null;
        }
        BinderNotificationManager.getInstance().release();
    }

    @Override
    public void onToken(String token) {
        Log.d(TAG, "token received");
        this.token = token;
        // Empty or null tokens are kept in the field but not registered.
        if (!TextUtils.isEmpty(this.token)) {
            String channelId = AppEnvironment.getInstance().getNotificationChannelId();
            MEPClient.registerNotification(this.token, channelId, "belrazo.intent.action.FCM_NOTIFICATION");
        }
    }

    /**
     * Static, so it holds no reference to the registrar. deleteInstanceId blocks, so it runs in
     * doInBackground, and any failure is only printed.
     */
    private static class TokenDeleteTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                FirebaseInstanceId.getInstance().deleteInstanceId();
                Log.d(TAG, "token deleted!");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
