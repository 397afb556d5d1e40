/*
 * Routes a tapped push notification once it launches this screen. When the client is not linked,
 * it opens onboarding and finishes. Otherwise any live chat delegate sees the intent first. The
 * notification is then parsed asynchronously, and the result picks one of three routes: hand the
 * intent to NotificationHelper, open the home screen, or open the chat named by "chat_id". Opening
 * the chat runs as the action of an InitTimeoutTask, so in that route the activity finishes from
 * the task's action or from onTimeout rather than at the end of the parse callback; onDestroy
 * cancels any pending task.
 */
package com.belrazo.mepwl.notification;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.belrazo.binder.core.push.LiveChatDelegate;
import com.belrazo.binder.ui.notification.NotificationHelper;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MepClient;
import com.belrazo.mepsdk.MepError;
import com.belrazo.mepsdk.init.InitTimeoutTask;
import com.belrazo.mepwl.router.ActivityRouter;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

import java.util.Map;

public class MEPNotificationActivity extends AppCompatActivity implements InitTimeoutTask.InitCallback {

    private static final String TAG = MEPNotificationActivity.class.getSimpleName();

    /**
     * Set only in the chat route; onDestroy cancels it and clears it.
     */
    private InitTimeoutTask initTimeoutTask;

    // Action keys for which the chat is not opened directly.
    private static boolean isSilentAction(String actionLocKey) {
        // A null key matches none of the literals and returns false. When "chat_id" is present, a
        // key listed here sends the user home instead of into the chat.
        if ("BHA".equals(actionLocKey) ||
                "CHA".equals(actionLocKey) ||
                "MVA".equals(actionLocKey) ||
                "MUA".equals(actionLocKey) ||
                "MCA".equals(actionLocKey)) {
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MEPClient.isLinked()) {
            final Intent intent = getIntent();
            // With no intent nothing is parsed, and this return skips every finish call below.
            if (intent == null) {
                return;
            }

            // The delegate, when one is registered, sees the raw intent before parsing; a null
            // delegate is skipped.
            LiveChatDelegate delegate = MepClient.getLiveChatDelegate();
            if (delegate != null) {
                delegate.handleIntent(intent);
            }
            MEPClient.parseRemoteNotification(intent, new ApiCallback<Map<String, String>>() {
                @Override
                public void onCompleted(Map<String, String> result) {
                    Log.i(TAG, "parseRemoteNotification: result={}", result);
                    // A null result falls through to the finish call after these branches.
                    if (result != null) {
                        boolean hasChatId = result.containsKey("chat_id");
                        // The action key comes from the intent extras, not from the parsed map.
                        String actionLocKey = intent.getStringExtra("action_loc_key");
                        if ("MIA".equals(actionLocKey)) {
                            // Home is opened only when absent, then NotificationHelper gets the
                            // intent and the activity finishes below.
                            if (ActivityRouter.isHomeAbsent(MEPNotificationActivity.this)) {
                                ActivityRouter.openHome(MEPNotificationActivity.this);
                            }
                            NotificationHelper.handleIntent(MEPNotificationActivity.this, intent);
                        } else if (!hasChatId || isSilentAction(actionLocKey)) {
                            ActivityRouter.openHome(MEPNotificationActivity.this);
                        } else {
                            if (ActivityRouter.isHomeAbsent(MEPNotificationActivity.this)) {
                                ActivityRouter.openHome(MEPNotificationActivity.this);
                            }
                            // A missing, empty or non-numeric "feed_sequence" leaves openSequence
                            // at 0; for "42" it becomes 42L.
                            String sequence = result.get("feed_sequence");
                            long openSequence = 0L;
                            if (!TextUtils.isEmpty(sequence)) {
                                try {
                                    openSequence = Long.parseLong(sequence);
                                } catch (NumberFormatException e) {
                                }
                            }
                            // openChat runs as the task's action. The task is kept in a field so
                            // onDestroy can cancel it; the activity finishes once the action ran
                            // (or the task timed out), not before.
                            initTimeoutTask = new InitTimeoutTask(MEPNotificationActivity.this, 20);
                            final long finalOpenSequence = openSequence;
                            initTimeoutTask.start(new InitTimeoutTask.Task<String>() {
                                @Override
                                public void execute(String res) {
                                    // Only the object-not-found error falls back to the home
                                    // screen; other errors and success do nothing here.
                                    MEPClient.openChat(result.get("chat_id"), finalOpenSequence, new ApiCallback<Void>() {
                                        @Override
                                        public void onCompleted(Void result) {
                                        }

                                        @Override
                                        public void onError(int errorCode, String errorMessage) {
                                            if (errorCode == MepError.MEPObjectNotFoundError.getCode()) {
                                                Log.w(TAG, "openChat: show main window");
                                                ActivityRouter.openHome(MEPNotificationActivity.this);
                                            }
                                        }
                                    });
                                    // Runs right after openChat is issued, without waiting for its
                                    // callback.
                                    finish();
                                }
                            }, null);
                            // Returning here skips the finish below, so the activity stays until
                            // the task's action or its timeout ends it.
                            return;
                        }
                    }
                    finish();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    finish();
                }
            });
        } else {
            ActivityRouter.openOnBoardingWithUri(this, null);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (initTimeoutTask != null) {
            // Cancels a task still pending when the activity goes away; the field is cleared so a
            // second destroy does nothing.
            initTimeoutTask.cancel();
            initTimeoutTask = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onTimeout(boolean isInitialized) {
        // Ends the chat route on timeout, finishing whether or not initialization completed.
        finish();
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onInitialized() {

    }
}
