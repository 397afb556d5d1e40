/*
 * Runs as a chain: startMeet asks for permissions, its callback calls open, and open creates the
 * meet, launches the screen on success and then tells the optional caller callback. joinMeet
 * stands apart and reports failures only to the log.
 */
package com.belrazo.mepsdk.calendar;

import android.Manifest;
import android.app.Activity;

import com.belrazo.binder.ui.call.MeetLauncher;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.meet.MeetSessionManager;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.meet.impl.MeetRepoImpl;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.util.Log;

/**
 * Starts an instant meet of the logged-in user: asks for the microphone (and camera for video),
 * starts a new server meet, invites the invitees and shows the meet screen.
 */
public class MeetHelper {

    private static final String TAG = "MeetHelper";
    /**
     * The request code handed to the permission helper for this request.
     */
    private static final int REQUEST_MEET_PERMISSIONS = 20190;

    public static void startMeet(final Activity activity, PermissionHelper permissionHelper,
                                 final MeetLauncher.MeetOptions options, final ApiCallback<Void> callback) {
        // Audio is always asked for; the camera only when options.video is set.
        String[] permissions = options.video
                ? new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}
                : new String[]{Manifest.permission.RECORD_AUDIO};
        permissionHelper.requestPermissions(activity, permissions, REQUEST_MEET_PERMISSIONS,
                new PermissionHelper.Callback() {
                    @Override
                    public void onPermissionResult(int requestCode) {
                        open(activity, options, callback);
                    }
                });
    }

    private static void open(final Activity activity, final MeetLauncher.MeetOptions options,
                             final ApiCallback<Void> callback) {
        Log.i(TAG, "startMeet: video={}, orgId={}", options.video, options.orgId);
        // The instant flag and media options are set on the session manager before createMeet is
        // called; the first media argument is always true and the second follows options.video.
        MeetSessionManager.getInstance().setInstantMeet(options.instant);
        MeetSessionManager.getInstance().setMediaOptions(true, options.video);
        MeetManager.getInstance().createMeet(null, options.invitees, new MeetManager.MeetCallback() {
            @Override
            public void onSuccess(String meetId) {
                // The fully qualified launcher is a different class from the imported
                // call.MeetLauncher; the screen launches before the caller's callback hears
                // completion.
                com.belrazo.binder.ui.common.MeetLauncher.launch(activity, null);
                // The caller's callback is optional; null is skipped here and in onError.
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }
        });
    }

    /** Joins the meet a link names (its last path segment is the meet's key) and shows it. */
    public static void joinMeet(String url) {
        // A null url, or one whose path has no segments, leaves the key null and is only logged; a
        // path /join/abc gives the key abc.
        String key = url == null ? null : android.net.Uri.parse(url).getLastPathSegment();
        if (key == null) {
            Log.w(TAG, "joinMeet: no meet key in {}", url);
            return;
        }
        new MeetRepoImpl().joinMeet(key, new ApiCallback<MeetSession>() {
            @Override
            public void onCompleted(MeetSession session) {
                // Launched from the application context, since no activity is passed in.
                com.belrazo.binder.ui.common.MeetLauncher.launch(
                        com.belrazo.binder.ui.app.AppEnvironment.getAppContext(), null);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // Failures are only logged; the caller gets no result.
                Log.w(TAG, "joinMeet failed: {} {}", errorCode, errorMessage);
            }
        });
    }
}
