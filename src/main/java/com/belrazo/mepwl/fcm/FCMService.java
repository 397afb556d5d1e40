/*
 * Handles Firebase push messages. onMessageReceived copies the message data into an Intent and
 * ignores pushes MEPClient does not recognise as remote notifications, along with badge
 * notifications. For the "MIA" action it hands opening to TaskRunner. Otherwise it posts a system
 * notification, unless the push belongs to the binder or meet on screen. onNewToken passes new
 * tokens to the live chat delegate, which GoogleWLApp sets to an FcmRegistrar.
 */
package com.belrazo.mepwl.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.belrazo.binder.core.push.LiveChatDelegate;
import com.belrazo.binder.task.TaskRunner;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.notification.BinderNotificationManager;
import com.belrazo.binder.ui.notification.NotificationHelper;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MepClient;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.notification.MEPNotificationActivity;
import com.belrazo.util.Log;

import java.util.Map;
import java.util.Set;

public class FCMService extends FirebaseMessagingService {

    private static final String TAG = FCMService.class.getSimpleName();

    @Override
    public void onMessageReceived(final RemoteMessage message) {
        super.onMessageReceived(message);
        // Each data entry becomes a string extra, so the MEPClient checks and the later handlers
        // read the push through the Intent.
        final Intent intent = new Intent();
        Map<String, String> data = message.getData();
        Set<String> keySet = data.keySet();
        for (String key : keySet) {
            intent.putExtra(key, data.get(key));
        }
        Log.d(TAG, "onMessageReceived: intent={}", intent.getExtras());
        if (!MEPClient.isRemoteNotification(intent)) {
            Log.d(TAG, "it is not a MEP notification, ignore");
            return;
        }
        if (MEPClient.isBadgeNotification(intent)) {
            Log.d(TAG, "it is a badge notification, ignore");
            return;
        }
        // The action_loc_key extra picks the branch; any other value, including none, goes to the
        // notification path.
        String action = intent.getStringExtra("action_loc_key");
        if ("MIA".equals(action)) {
            TaskRunner.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    NotificationHelper.openFromIntent(FCMService.this, intent);
                }
            });
        } else {
            String title = null;
            String msg = null;
            String binderId = null;
            // A notification payload supplies its tag as the binder id. Data-only messages keep
            // binderId null, skip the foreground check and are posted untagged.
            RemoteMessage.Notification notification = message.getNotification();
            if (notification != null) {
                binderId = notification.getTag();
                if (!TextUtils.isEmpty(binderId)) {
                    // If the notification was related to binder which was being opened,
                    // we won't show a notification again.
                    String openedBinderId = BinderNotificationManager.getInstance().getForegroundBinderId();
                    // An empty meet id means no meet is checked; otherwise any binder id
                    // containing the meet id counts as on screen.
                    String currentMeetId = MeetManager.getInstance().getCurrentMeetId();
                    // Only the open chat's own pushes are hidden; an empty binderId skips the check.
                    if (binderId.equals(openedBinderId) ||
                            (!TextUtils.isEmpty(currentMeetId) && binderId.contains(currentMeetId))) {
                        Log.d(TAG, "binder opened, ignore");
                        return;
                    }
                }
                title = notification.getTitle();
                msg = notification.getBody();
            } else {
                Log.d(TAG, "This is a data message?!");
                // Data-only messages take the title from arg1 and the body from MEPClient's text
                // for the intent.
                title = intent.getStringExtra("arg1");
                msg = MEPClient.getNotificationMessageText(this, intent);
            }

            // Falls back to the app name, so every posted notification has a title.
            if (TextUtils.isEmpty(title)) {
                title = getString(R.string.app_name);
            }
            showNotification(intent, title, msg, binderId);
        }
    }

    // Passes the given token on to the registered delegate.
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        final LiveChatDelegate delegate = MepClient.getLiveChatDelegate();
        if (delegate != null) {
            delegate.onToken(token);
        }
    }

    private void showNotification(Intent intent, String title, String msg, String tag) {
        // The current time truncated to int serves as both the notification id and the
        // PendingIntent request code, so pushes in different milliseconds do not replace each
        // other, even with the same tag.
        int id = (int) System.currentTimeMillis();
        Notification notification;
        NotificationCompat.Builder builder = createNotificationBuilder(this, id, intent);
        // title
        if (!TextUtils.isEmpty(title)) {
            builder.setContentTitle(title);
        }

        // small icon
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setColor(this.getResources().getColor(R.color.colorAccent));

        // message
        builder.setContentText(msg);
        builder.setWhen(System.currentTimeMillis());
        builder.setTicker(msg);
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText(msg);

        builder.setStyle(bigText);
        notification = builder.build();
        // Adds default vibration and sound on top of the builder settings.
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The tag is the binder id, which FcmRegistrar's filter matches against a binder.
        nm.notify(tag, id, notification);
    }

    private NotificationCompat.Builder createNotificationBuilder(Context context, int id, Intent intent) {
        // The tap target carries auto_launch set to false plus every extra of the push.
        Intent i = new Intent(context, MEPNotificationActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("auto_launch", false);
        if (intent != null) {
            i.putExtras(intent);
        }
        // Using id as the request code keeps each PendingIntent separate; FLAG_UPDATE_CURRENT
        // refreshes the extras of an existing one with the same code.
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, i,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, AppEnvironment.getInstance().getNotificationChannelId());
        builder.setPriority(0);
        builder.setContentIntent(contentIntent);
        builder.setAutoCancel(true);
        builder.setLights(Color.GREEN, 1000, 1000);
        return builder;
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

}
