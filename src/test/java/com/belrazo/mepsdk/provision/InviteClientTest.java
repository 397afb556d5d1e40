package com.belrazo.mepsdk.provision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.belrazo.host.OnStandInServer;
import com.belrazo.host.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Inviting a new client through the invite screen's view model, as its invite menu does for users
 * outside an org, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteClientTest extends OnStandInServer.AliceLoggedIn {
    @Test
    public void newClientGetsARelationAndAChat() throws Exception {
        UserProvisionViewModel viewModel = new UserProvisionViewModel(RuntimeEnvironment.getApplication());
        viewModel.loadDefaultMessage();
        viewModel.getFirstName().set("Dave");
        viewModel.getLastName().set("Doe");
        viewModel.getEmail().set("dave@example.com");

        final AtomicReference<UserProvisionViewModel.InviteStatus> done = new AtomicReference<>();
        viewModel.getInviteStatus().addOnPropertyChangedCallback(new android.databinding.Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(android.databinding.Observable sender, int propertyId) {
                UserProvisionViewModel.InviteStatus status = viewModel.getInviteStatus().get();
                if (status != UserProvisionViewModel.InviteStatus.SENDING) {
                    done.set(status);
                }
            }
        });
        viewModel.sendInvite();

        assertEquals(UserProvisionViewModel.InviteStatus.SUCCESS, StandInServer.awaitSet(done));
        assertNotNull(viewModel.getChatId());
        assertNotNull(viewModel.getCreatedRelation());
    }
}
