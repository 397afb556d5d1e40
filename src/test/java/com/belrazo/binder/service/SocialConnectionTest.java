package com.belrazo.binder.service;

import static org.junit.Assert.assertEquals;

import com.belrazo.binder.core.SdkProvider;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** A social channel with a contact, as the channel screen's presenter asks for it: a binder of the two. */
@RunWith(RobolectricTestRunner.class)
public class SocialConnectionTest extends OnStandInServer.AliceLoggedIn {

    @Test
    public void socialConnectionMakesABinderOfTheTwo() throws Exception {
        RelationManager relations = new RelationManager();
        relations.subscribe(SdkProvider.getBinderSdk(), null);
        final AtomicReference<String> binder = new AtomicReference<>();
        relations.createSocialConnection("bob@example.com", null, null, null, "U2", 1, new BaseApi.Callback<String>() {
            @Override
            public void onCompleted(String binderId) {
                binder.set(binderId);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                binder.set("error " + errorCode);
            }
        });
        assertEquals("[\"U1\",\"U2\"]", server.state().members(StandInServer.awaitSet(binder)));
        relations.cleanup();
    }
}
