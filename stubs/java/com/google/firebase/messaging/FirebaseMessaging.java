package com.google.firebase.messaging;

/**
 * Stand-in for Firebase's FirebaseMessaging (no registry here serves Firebase): holds the
 * auto-init switch, and delivers a push sent to this device's token to the app's messaging
 * service, as the push service would.
 */
public class FirebaseMessaging {

    static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private volatile boolean autoInitEnabled = true;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public boolean isAutoInitEnabled() {
        return autoInitEnabled;
    }

    public void setAutoInitEnabled(boolean enable) {
        autoInitEnabled = enable;
    }

    /**
     * A push for the token: when it is this device's, the app's messaging service is started with
     * the push's data, on the main thread; a push for another token is not for this device.
     */
    public static void deliver(final android.content.Context context, String token, final java.util.Map<String, String> data) {
        com.google.firebase.iid.InstanceIdResult mine = com.google.firebase.iid.FirebaseInstanceId.getInstance().getInstanceId().getResult();
        if (mine == null || !mine.getToken().equals(token)) {
            return;
        }
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                android.content.Intent push = new android.content.Intent(ACTION_MESSAGING_EVENT).setPackage(context.getPackageName());
                for (java.util.Map.Entry<String, String> e : data.entrySet()) {
                    push.putExtra(e.getKey(), e.getValue());
                }
                context.startService(push);
            }
        });
    }
}
