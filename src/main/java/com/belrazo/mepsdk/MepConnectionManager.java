/*
 * Tracks the SDK connection state and turns state transitions into app effects. On a drop from any
 * non-NONE state to NONE, it clears the saved register_uri preference, fires the ready listener
 * saved by onClientReady, zeroes the last activity time and notifies the live chat delegate. On
 * becoming ONLINE, it notifies the delegate and pushes the device time zone to the profile. Every
 * real state change is also forwarded to CoreManager. EventBus subscriber methods react to a
 * logout event and a meet subscribe event according to their type codes.
 */
package com.belrazo.mepsdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belrazo.binder.service.ProfileInteractorImpl;
import com.belrazo.binder.core.event.LogoutEvent;
import com.belrazo.binder.core.push.LiveChatDelegate;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.meet.MeetEvents;
import com.belrazo.binder.ui.util.PrefUtils;
import com.belrazo.core.CoreManager;
import com.belrazo.isdk.connection.ConnectionState;
import com.belrazo.isdk.listener.SdkEventListener;
import com.belrazo.mepsdk.helper.AppUtils;
import com.belrazo.mepsdk.helper.TimeZoneHelper;
import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;

import org.greenrobot.eventbus.Subscribe;

import java.util.TimeZone;

/**
 * this class is used for manage MEP connection
 *
 */
public class MepConnectionManager implements ClientListener, SdkEventListener {
    private ClientListener.ReadyListener sessionListener;
    /**
     * Last state seen by onConnectionStateChanged. It is null until the first call, which is why
     * an initial NONE is not treated as a disconnect.
     */
    private ConnectionState onlineState;
    private EventListener<Context> contextListener;
    private ActionListener<Void> completionListener;
    private ActionListener<Void> cleanupListener;
    private ActionListener<ChatMember> memberListener;
    private ClientListener.CancelListener notifier;
    private ClientListener.ProgressListener unreadListener;
    private EventListener<Void> subscribeListener;
    private ActionListener<String> tokenListener;
    private ActionListener<Void> linkListener;

    MepConnectionManager() {
        new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.belrazo.ACTION_UNREAD_COUNT_UPDATED".equals(action)) {
                    if (unreadListener != null) {
                        // Reads the unread count from the extra, which defaults to 0 when missing,
                        // and passes it on as progress.
                        int count = intent.getIntExtra("com.belrazo.EXTRA_UNREAD_COUNT", 0);
                        unreadListener.onProgress(count);
                    }
                }
            }
        };
    }

    public ActionListener<Void> getLinkListener() {
        return linkListener;
    }

    public ActionListener<String> getTokenListener() {
        return tokenListener;
    }

    public EventListener<Context> getContextListener() {
        return contextListener;
    }

    public ActionListener<Void> getCompletionListener() {
        return completionListener;
    }

    public ActionListener<Void> getCleanupListener() {
        return cleanupListener;
    }

    public ActionListener<ChatMember> getMemberListener() {
        return memberListener;
    }

    public ClientListener.CancelListener getNotifier() {
        return notifier;
    }

    @Subscribe
    public void onLogoutEvent(LogoutEvent event) {
        // Runs once this object is registered with EventBus. Only type 170 closes the other meet
        // activities, and it passes null as the activity argument.
        if (event.getType() == 170) {
            AppUtils.finishOtherMeetActivities((Activity) null);
        }
    }

    @Subscribe
    public void onSubscribeEvent(MeetEvents.SubscribeEvent event) {
        // Only events of type 257 reach subscribeListener, and they reach it with a null payload.
        if (event.getType() == 257) {
            if (subscribeListener != null) {
                subscribeListener.onEvent(null);
            }
        }
    }

    @Override
    public void onClientReady(ReadyListener listener) {
        this.sessionListener = listener;
    }

    @Override
    public void onConnectionStateChanged(ConnectionState state, int error) {
        LiveChatDelegate delegate = MepClient.getLiveChatDelegate();
        // For example, ONLINE followed by NONE takes this disconnect branch. A first call with
        // NONE, while onlineState is still null, does not, and neither does NONE reported twice in
        // a row.
        if (state == ConnectionState.NONE && onlineState != null && onlineState != ConnectionState.NONE) {
            // detected network disconnected
            PrefUtils.remove(AppEnvironment.getAppContext(), "register_uri");
            if (sessionListener != null) {
                sessionListener.onReady();
            }

            MepClient.setLastActivityTime(0);
            if (delegate != null) {
                delegate.onDisconnected();
            }
        } else if (onlineState != ConnectionState.ONLINE && state == ConnectionState.ONLINE) {
            // detected network connected
            if (delegate != null) {
                delegate.onConnected();
            }
            // update time zone of user profile
            String timezoneCode = TimeZoneHelper.getTimeZoneId(TimeZone.getDefault().getID());
            if (!TextUtils.isEmpty(timezoneCode)) {
                ProfileInteractorImpl.getInstance().setTimeZone(timezoneCode, null);
            }
        }
        // This compares against the previous state before onlineState is overwritten, so repeated
        // reports of the same state do not notify the core again.
        if (state != onlineState) {
            // Hands the change on to the core's connection listeners.
            CoreManager.getInstance().notifyConnectionChanged(state == ConnectionState.ONLINE);
        }
        onlineState = state;
    }

    public void setContextListener(EventListener<Context> listener) {
        contextListener = listener;
    }

}
