package com.belrazo.binder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.belrazo.binder.data.service.BinderListInteractorImpl;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderItem;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.model.entity.MessageParent;
import com.belrazo.binder.model.entity.ToDo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.ring.RingCallActivity;
import com.belrazo.binder.ui.meet.ring.RingCallManager;
import com.belrazo.binder.ui.conversation.ConversationPresenter;
import com.belrazo.binder.ui.conversation.ConversationView;
import com.belrazo.binder.ui.notification.BinderNotificationManager;
import com.belrazo.binder.ui.vo.BaseVo;
import com.belrazo.common.framework.R;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** Jobs of the binder screens: the conversation header, binder notifications, and the ring screen. */
@RunWith(RobolectricTestRunner.class)
public class BinderUiTest extends OnStandInServer {
    @Before
    public void initializeApp() {
        AppEnvironment.initialize(RuntimeEnvironment.getApplication());
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    private static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        assertTrue(what, StandInServer.idleUntil(condition));
    }

    @Test
    public void conversationLoadsItsBinderAndRefreshesTheHeader() throws Exception {
        StandInServer.logIn("alice@example.com", "Passw0rd!");
        UserBinder binder = new UserBinder();
        binder.setObjectId("U1");
        binder.setId("B1");
        ConversationPresenter presenter = new ConversationPresenter();
        presenter.attach(binder);
        RecordingView view = new RecordingView();
        presenter.attachView(view);
        assertTrue(view.calls.contains("showProgress"));

        waitUntil("binder loaded", () -> view.calls.contains("hideProgress"));
        assertTrue(view.calls.contains("refreshContent"));
        assertTrue(view.calls.contains("updateMenu"));
        presenter.cleanup();
    }

    @Test
    public void leavingABinderCancelsItsNotifications() throws Exception {
        StandInServer.logIn("alice@example.com", "Passw0rd!");
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel("chat", "Chat", NotificationManager.IMPORTANCE_DEFAULT));
        Notification notification = new Notification.Builder(context, "chat")
                .setSmallIcon(android.R.drawable.sym_def_app_icon).setContentTitle("Alice's room").build();
        manager.notify("B2", 7, notification);
        assertEquals(1, manager.getActiveNotifications().length);

        BinderNotificationManager.getInstance().register((sbn, binderId) -> binderId.equals(sbn.getTag()));
        Binder3 room = new Binder3();
        room.setObjectId("U1");
        room.setId("B2");
        final AtomicReference<String> declined = new AtomicReference<>();
        new BinderListInteractorImpl().declineBinder(room, StandInServer.<Void>okOrError(declined));
        waitUntil("decline answered", () -> declined.get() != null);
        assertEquals("ok", declined.get());
        waitUntil("notification cancelled", () -> manager.getActiveNotifications().length == 0);
        BinderNotificationManager.getInstance().release();
    }

    @Test
    public void ringScreenClosesByItselfAfterThirtySeconds() throws Exception {
        StandInServer.logIn("bob@example.com", "Passw0rd!");
        Binder3 meet = new Binder3();
        meet.setObjectId("U2");
        meet.setId("B1");
        Navigator.startRingCall(RuntimeEnvironment.getApplication(), meet, RingCallManager.RingType.NORMAL);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RingCallActivity.class.getName(), started.getComponent().getClassName());

        RingCallActivity activity = Robolectric.buildActivity(RingCallActivity.class, started).setup().get();
        assertTrue(!activity.isFinishing());
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
    }

    /** Records which view calls the presenter made. */
    static class RecordingView implements ConversationView {
        final List<String> calls = new ArrayList<>();

        @Override public void showProgress() { calls.add("showProgress"); }
        @Override public void hideProgress() { calls.add("hideProgress"); }
        @Override public void showError(int errorCode, String message) { calls.add("showError"); }
        @Override public void setTitle(String title) { calls.add("setTitle"); }
        @Override public void setSubtitle(String subtitle, long time) { calls.add("setSubtitle"); }
        @Override public void showBinderName(String name) { calls.add("showBinderName"); }
        @Override public void setMemberCount(int count) { calls.add("setMemberCount"); }
        @Override public void setMeetEnabled(boolean enabled) { calls.add("setMeetEnabled"); }
        @Override public void setCallButtonVisible(boolean visible) { calls.add("setCallButtonVisible"); }
        @Override public void setBinderOptionsShown(boolean shown) { calls.add("setBinderOptionsShown"); }
        @Override public void setEditable(boolean editable) { calls.add("setEditable"); }
        @Override public void updateMenu() { calls.add("updateMenu"); }
        @Override public void updateItems() { calls.add("updateItems"); }
        @Override public void refreshBinder() { calls.add("refreshBinder"); }
        @Override public void refreshContent() { calls.add("refreshContent"); }
        @Override public void addItem(BinderItem item) { calls.add("addItem"); }
        @Override public void showItem(BinderFile item) { calls.add("showItem"); }
        @Override public void showMessage(ChatMessage message) { calls.add("showMessage"); }
        @Override public void showParent(MessageParent parent) { calls.add("showParent"); }
        @Override public void showToDo(ToDo todo) { calls.add("showToDo"); }
        @Override public void showAttachment(Attachment attachment) { calls.add("showAttachment"); }
        @Override public void showMemberItems(ArrayList<BaseVo> items) { calls.add("showMemberItems"); }
        @Override public void showInviteError(int errorCode, String message) { calls.add("showInviteError"); }
        @Override public void showOwnerCapable() { calls.add("showOwnerCapable"); }
        @Override public void showOwnerNotCapable() { calls.add("showOwnerNotCapable"); }
        @Override public void showSizeWarning() { calls.add("showSizeWarning"); }
        @Override public void dismissUploadProgress() { calls.add("dismissUploadProgress"); }
        @Override public void showCallLoading() { calls.add("showCallLoading"); }
        @Override public void showMeetLoading() { calls.add("showMeetLoading"); }
        @Override public void showCallError() { calls.add("showCallError"); }
        @Override public void showPeerCall(BinderMember peer) { calls.add("showPeerCall"); }
        @Override public void openMeet(String meetUrl) { calls.add("openMeet"); }
        @Override public void updateCallStarted() { calls.add("updateCallStarted"); }
        @Override public void updateCallEnded() { calls.add("updateCallEnded"); }
    }
}
