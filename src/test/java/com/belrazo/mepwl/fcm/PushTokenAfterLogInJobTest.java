package com.belrazo.mepwl.fcm;

import static org.junit.Assert.assertTrue;

import com.belrazo.host.AppHost;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.StandInServer;
import com.belrazo.stubserver.ServerRecords;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The device's push token, which the app gets when it connects (before anyone logs in), reaches
 * the server for the user who logs in from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTokenAfterLogInJobTest extends OnStandInServer {

    @Test
    public void theServerHoldsTheTokenAfterLogIn() throws Exception {
        AppHost.logInFromStart("alice@example.com");
        assertTrue(StandInServer.idleUntil(() -> ServerRecords.userField(server.state(), "U1", "_device_token") != null));
    }
}
