package com.belrazo.mepsdk.social;

import static org.junit.Assert.assertNotNull;

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** A channel for a new client (C7) through the channel presenter, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SocialChannelTest extends OnStandInServer.AliceLoggedIn {
    @Test
    public void orgChannelForANewClientIsCreated() throws Exception {
        final AtomicReference<String> welcome = new AtomicReference<>();
        final AtomicReference<Object> created = new AtomicReference<>();
        ChannelPresenter presenter = new ChannelPresenter();
        presenter.initInteractor(null);
        presenter.attachView(new ChannelView() {
            @Override
            public void showWelcomeMessage(String message) {
                welcome.set(message);
            }

            @Override
            public void onChannelCreated(Binder3 binderObj) {
                created.set(binderObj);
            }

            @Override
            public void showError(int errorCode, String message) {
                created.set("error " + errorCode + " " + message);
            }

            @Override
            public void showProgress() {
            }

            @Override
            public void hideProgress() {
            }
        });
        assertNotNull(welcome.get());

        presenter.createChannelForNewClient("Erin", "Eve", "erin@example.com", null, 0, welcome.get());

        Binder3 channel = (Binder3) StandInServer.awaitSet(created);
        assertNotNull(channel.getBinderId());
        presenter.cleanup();
    }
}
