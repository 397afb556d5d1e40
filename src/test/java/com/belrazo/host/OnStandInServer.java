package com.belrazo.host;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

/**
 * For test classes that run against the stand-in server: one seeded server for the whole class,
 * and the app's domain setting pointed at it before each test (before the subclass's own @Before).
 */
public abstract class OnStandInServer {
    protected static StandInServer server;

    @BeforeClass
    public static void startStandInServer() throws Exception {
        server = StandInServer.start(0);
    }

    @AfterClass
    public static void stopStandInServer() throws Exception {
        server.stop();
    }

    @Before
    public void pointAtStandInServer() {
        server.pointAt(RuntimeEnvironment.getApplication());
    }

    /** The same, and before each test the seeded user Alice logged in. */
    public abstract static class AliceLoggedIn extends OnStandInServer {
        @Before
        public void startAppAndLogIn() throws Exception {
            StandInServer.logIn("alice@example.com", "Passw0rd!");
        }
    }
}
