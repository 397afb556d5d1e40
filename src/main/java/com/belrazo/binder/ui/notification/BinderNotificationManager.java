/*
 * Cancels status-bar notifications that belong to a binder and tracks which binder is open while
 * the app is in the foreground. register must run first: it fetches the system
 * NotificationManager, stores the filter that decides which notification belongs to a binder id,
 * and subscribes to binder-list and foreground changes. Deleting binders then cancels their
 * notifications through the binder listener. release unsubscribes and clears the manager and
 * filter, so later cancel calls return without doing anything.
 */
package com.belrazo.binder.ui.notification;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import com.belrazo.binder.data.service.BinderListInteractor;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.common.ForegroundTracker;
import com.belrazo.core.CoreManager;
import com.belrazo.isdk.util.StringUtils;
import com.belrazo.util.Log;

import java.util.List;

public final class BinderNotificationManager {

    private static final String TAG = "b";
    private static final BinderNotificationManager INSTANCE;

    static {
        INSTANCE = new BinderNotificationManager();
    }

    private boolean isForeground;
    private String openedBinderId;
    private NotificationManager notificationManager;
    private NotificationFilter notificationFilter;

    /**
     * Only deletions act: each deleted binder's notifications are cancelled, while additions and
     * updates are ignored.
     */
    private final BinderListInteractor.Listener binderListener = new BinderListInteractor.Listener() {
        @Override
        public void onBindersAdded(List<Binder3> binders) {
        }

        @Override
        public void onBindersUpdated(List<Binder3> binders) {
        }

        @Override
        public void onBindersDeleted(List<Binder3> binders) {
            for(Binder3 binder : binders) {
                cancelNotifications(binder.getBinderId());
            }
        }
    };

    private final ForegroundTracker.Listener foregroundListener = new ForegroundTracker.Listener() {

        @Override
        public void onForeground(Activity activity) {
            isForeground = true;
            Log.d(TAG, "become foreground");
        }

        @Override
        public void onBackground() {
            isForeground = false;
            Log.d(TAG, "become background");
        }
    };

    private BinderNotificationManager() {
    }

    public static BinderNotificationManager getInstance() {
        return INSTANCE;
    }

    public void release() {
        ForegroundTracker.getInstance().removeListener(foregroundListener);
        CoreManager.getInstance().getBinderProvider().removeListener(binderListener);

        notificationManager = null;
        notificationFilter = null;
    }

    /**
     * Returns the opened binder id only while the app is in the foreground; in the background it
     * returns null even if an id was set.
     */
    public String getForegroundBinderId() {
        if (isForeground) {
            return openedBinderId;
        }

        return null;
    }

    /**
     * With no context or no notification service it returns early, leaving the filter unset and no
     * listeners registered, so cancelNotifications stays a no-op.
     */
    public void register(NotificationFilter notificationFilter) {
        final Context context = AppEnvironment.getContext();
        if (context == null) {
            return;
        }

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        this.notificationFilter = notificationFilter;
        CoreManager.getInstance().getBinderProvider().addListener(binderListener);

        // The current state is read before the listener is added, so isForeground is correct even
        // before the first foreground or background event arrives.
        isForeground = ForegroundTracker.getInstance().isForeground();
        ForegroundTracker.getInstance().addListener(foregroundListener);
    }

    /**
     * Set the id of the opened binder.
     *
     * @param binderId the id of the opened binder
     */
    public void setOpenedBinderId(String binderId) {
        openedBinderId = binderId;
        Log.d(TAG, "opened binder id, " + binderId);
    }

    /**
     * Cancel all the notification from the binder whose id is {@param binderId}.
     *
     * @param binderId the binder id to specify which binder's notification show be cancelled.
     */
    public void cancelNotifications(String binderId) {

        if (StringUtils.isEmpty(binderId)) {
            return;
        }

        if (notificationManager == null) {
            return;
        }

        // getActiveNotifications exists only from API 23, so older devices skip cancelling.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        StatusBarNotification[] notifications = notificationManager.getActiveNotifications();
        if (notifications == null) {
            return;
        }

        if (notificationFilter == null) {
            return;
        }

        // Every active notification the filter matches for this id is cancelled by its tag and id,
        // the pair the system uses to identify a posted notification.
        for (StatusBarNotification notification : notifications) {
            if (notificationFilter.matches(notification, binderId)) {
                // remove it
                notificationManager.cancel(notification.getTag(), notification.getId());
                Log.d(TAG, "remove notification[tag={}, id={}]", notification.getTag(), notification.getId());
            }
        }
    }

    /**
     * Cancel all the notification.
     */
    public void cancelAll() {
        // Unlike cancelNotifications, this needs neither the filter nor API 23; it only needs
        // register to have succeeded.
        if (notificationManager == null) {
            return;
        }

        notificationManager.cancelAll();
    }

    /**
     * Decides whether a posted notification belongs to the given binder id; the caller of register
     * supplies it.
     */
    public interface NotificationFilter {
        boolean matches(StatusBarNotification sbn, String binderId);
    }
}
