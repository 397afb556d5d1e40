package com.belrazo.mepsdk.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.entity.Relation;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.service.RelationManager;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The invitations screen (C4) through its presenter: pending invitations listed and resent, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class InvitationsTest extends OnStandInServer.AliceLoggedIn {
    @Test
    public void pendingInvitationIsListedAndResent() throws Exception {
        final AtomicReference<String> created = new AtomicReference<>();
        RelationManager relations = new RelationManager();
        relations.subscribe(SdkProvider.getBinderSdk(), null);
        relations.create("Frank", "Fox", "frank@example.com", null, null, new BaseApi.Callback<Relation>() {
            @Override
            public void onCompleted(Relation relation) {
                created.set(relation.getId());
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                created.set("error " + errorCode);
            }
        });
        final String relationId = StandInServer.awaitSet(created);

        final AtomicReference<List<Relation>> pending = new AtomicReference<>();
        InvitationPresenterImpl presenter = new InvitationPresenterImpl();
        presenter.start(null);
        presenter.attachView(new ContactsPresenterView() {
            @Override
            public void showContactList(List<Relation> contacts) {
            }

            @Override
            public void showSuggestedContactList(List<Relation> contacts) {
                pending.set(contacts);
            }

            @Override
            public void showProgress() {
            }

            @Override
            public void hideProgress() {
            }
        });
        Relation invitation = StandInServer.awaitSet(pending).get(0);
        assertEquals(relationId, invitation.getId());
        assertEquals("frank@example.com", invitation.getEmail());

        final AtomicReference<String> resent = new AtomicReference<>();
        presenter.loadContact(invitation, new BaseApi.Callback<String>() {
            @Override
            public void onCompleted(String boardId) {
                resent.set(boardId);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                resent.set("error " + errorCode);
            }
        });
        assertNotNull(StandInServer.awaitSet(resent));
        presenter.cleanup();
    }
}
