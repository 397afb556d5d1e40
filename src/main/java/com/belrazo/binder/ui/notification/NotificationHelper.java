/*
 * Routes an opened push or notification either to the app's launcher screen or, for a meet
 * invitation, to ringing. Both entry points first try ringForMeetInvitation and stop when it
 * claims the intent. Otherwise they copy the intent's extras onto the launch intent and start it.
 * An invitation is resolved asynchronously from the main thread: the push is parsed for a meet id,
 * then the meet is looked up, then the invitee's binder for it is fetched. Only after that does
 * RingCallManager start ringing.
 */
package com.belrazo.binder.ui.notification;

import android.app.Activity;
import android.content.Intent;

import com.belrazo.util.Log;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.service.BinderControllerImpl;
import com.belrazo.binder.ui.meet.ring.RingCallManager;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserBinderUtils;

import java.util.Map;

/**
 * Opens the app for a tapped notification.
 */
public class NotificationHelper {
    private static final String TAG = "NotificationHelper";

    /**
     * Starts the app's launcher screen with the notification's extras; a meet invitation (MIA)
     * rings instead.
     */
    public static void handleIntent(Activity activity, Intent data) {
        // An invitation returns at once; the ring itself happens later, from a task posted to the
        // main thread.
        if (ringForMeetInvitation(data)) {
            return;
        }
        // Null when the package declares no launcher activity; then nothing opens.
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (launch == null) {
            Log.w(TAG, "handleIntent: no launcher activity");
            return;
        }
        // Extras are copied only when present; a null intent opens the launcher screen with no
        // extras.
        if (data != null && data.getExtras() != null) {
            launch.putExtras(data.getExtras());
        }
        // CLEAR_TOP closes any screens above a launcher screen already in the task instead of
        // stacking a second one.
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(launch);
    }

    /**
     * Opens the app for a push that shows no notification of its own (e.g. from the push
     * service): the launcher screen with the push's extras, in a new task; a meet invitation (MIA)
     * rings instead.
     */
    public static void openFromIntent(Context context, Intent data) {
        if (ringForMeetInvitation(data)) {
            return;
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) {
            Log.w(TAG, "openFromIntent: no launcher activity");
            return;
        }
        if (data != null && data.getExtras() != null) {
            launch.putExtras(data.getExtras());
        }
        // NEW_TASK is required here: a plain Context, unlike an Activity, can only start an
        // activity into a new task.
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(launch);
    }

    /**
     * A meet invitation (action MIA): the meet its push names is looked up by its key and rings
     * (RingCallManager.startRing). Answers whether the push was one.
     */
    private static boolean ringForMeetInvitation(Intent data) {
        // Only an action_loc_key extra equal to MIA counts; a null intent or any other key takes
        // the launcher path.
        if (data == null || !"MIA".equals(data.getStringExtra("action_loc_key"))) {
            return false;
        }
        // Posted to the main looper, so parsing starts there whatever thread called. The method
        // returns true before any of it runs, so a later failure only logs and nothing opens.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                MEPClient.parseRemoteNotification(data, new ApiCallback<Map<String, String>>() {
                    @Override
                    public void onCompleted(Map<String, String> info) {
                        // A push with no meet_id ends here with a warning; nothing rings and the
                        // launcher screen does not open either.
                        String meetId = info.get("meet_id");
                        if (meetId == null) {
                            Log.w(TAG, "ringForMeetInvitation: no meet in the push");
                            return;
                        }
                        UserBinderUtils.queryMeetByMeetId(meetId, new ApiCallback<Binder3>() {
                            @Override
                            public void onCompleted(Binder3 room) {
                                // The invitee's own item of the meet's binder, loaded, rings.
                                final Binder3 meet = new Binder3();
                                // The object id is the signed-in user's id and the item id is the
                                // found meet's object id; nothing else is read from the room.
                                meet.setObjectId(SdkProvider.getBinderSdk().getUserId());
                                meet.setId(room.getObjectId());
                                // A new loader serves this one fetch and is cleaned up on both
                                // outcomes.
                                final BinderControllerImpl loader = new BinderControllerImpl();
                                loader.fetchBinder(meet, new BaseApi.Callback<Void>() {
                                    @Override
                                    public void onCompleted(Void result) {
                                        loader.cleanup();
                                        // startRing gets the meet only after its binder has
                                        // loaded.
                                        RingCallManager.getInstance().startRing(meet);
                                    }

                                    @Override
                                    public void onError(int errorCode, String message) {
                                        // A failed fetch only logs; nothing rings and no screen
                                        // opens.
                                        loader.cleanup();
                                        Log.w(TAG, "ringForMeetInvitation: meet {} not loaded: {}", meetId, message);
                                    }
                                });
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                // An unknown meet id likewise ends with only a warning.
                                Log.w(TAG, "ringForMeetInvitation: meet {} not found: {}", meetId, errorMsg);
                            }
                        });
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        // A push the client cannot parse ends here.
                        Log.w(TAG, "ringForMeetInvitation: {} {}", errorCode, errorMsg);
                    }
                });
            }
        });
        return true;
    }
}
