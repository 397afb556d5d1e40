package com.belrazo.mepsdk.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.ui.call.CallHelper;
import com.belrazo.binder.ui.meet.MeetSessionManager;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Call now (C13) through its presenter: a meet with no invitees starts on the meet engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CallNowTest extends OnStandInServer.AliceLoggedIn {
    @Test
    public void meetWithoutInviteesStarts() throws Exception {
        final AtomicReference<String> started = new AtomicReference<>();
        CallNowPresenterImpl presenter = new CallNowPresenterImpl();
        presenter.initialize(null);
        presenter.onViewCreate(new CallNowView() {
            @Override
            public void startMeetNow() {
                started.set("started");
            }

            @Override
            public void startCallWithUser(BaseMember peerUser) {
            }

            @Override
            public void refreshMembers(List<ContactInfo> list) {
            }

            @Override
            public void onInviteesAdded(List<ContactInfo> invitees) {
            }

            @Override
            public void showStartingProgress() {
            }

            @Override
            public void showConnectingProgress() {
            }

            @Override
            public void onClose() {
            }

            @Override
            public void showProgress() {
            }

            @Override
            public void hideProgress() {
            }
        });

        presenter.startCall("Alice's Meet", null, new CallHelper.CallOptions(), new ArrayList<ContactInfo>());

        assertEquals("started", StandInServer.awaitSet(started));
        assertNotNull(MeetSessionManager.getInstance().getSessionKey());
        presenter.cleanup();
    }
}
