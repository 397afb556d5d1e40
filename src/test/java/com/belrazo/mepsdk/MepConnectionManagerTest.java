package com.belrazo.mepsdk;

import static org.junit.Assert.assertTrue;

import com.belrazo.core.CoreManager;
import com.belrazo.host.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/** MEPClient's domain set-up joins the stand-in server; MepConnectionManager hears the drop and calls its ready listener. */
@RunWith(RobolectricTestRunner.class)
public class MepConnectionManagerTest {

    @Test
    public void domainSetupJoinsTheServerAndADropCallsTheReadyListener() throws Exception {
        final StandInServer server = StandInServer.start(0);
        server.pointAt(RuntimeEnvironment.getApplication());
        MEPClient.initialize(RuntimeEnvironment.getApplication());
        MEPClient.linkWithDomain("127.0.0.1:" + server.port(), null);
        final AtomicBoolean ready = new AtomicBoolean();
        MEPClient.getInstance().onClientReady(new ClientListener.ReadyListener() {
            @Override
            public void onReady() {
                ready.set(true);
            }
        });
        assertTrue("the SDK did not join the server", StandInServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CoreManager.getInstance().isConnected();
            }
        }));
        server.stop();
        assertTrue("the ready listener was not called", StandInServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ready.get();
            }
        }));
    }
}
