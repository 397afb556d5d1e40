package com.belrazo.host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command: starts the stand-in server (port from -Dserver.port, else a free
 * one), then the app under Robolectric from its manifest, saves the screen to
 * target/screen-start.png and prints its texts. With -Dstart.user (a seeded e-mail, password
 * -Dstart.password, default the seed's) the device holds that user's session from an earlier
 * log-in, so the app starts at home. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(Integer.getInteger("server.port", 0));
        try {
            server.pointAt(RuntimeEnvironment.getApplication());
            String user = System.getProperty("start.user");
            if (user != null) {
                StandInServer.logIn(user, System.getProperty("start.password", "Passw0rd!"));
            }
            // Screens asked for while the domain setting was being pointed here are passed over.
            while (AppHost.nextOwnActivity() != null) {
            }
            Activity front = AppHost.launch();
            StandInServer.idleUntil(() -> false);
            File png = new File("target/screen-start.png");
            AppHost.saveScreen(front, png);
            System.out.println("Screen: " + front.getClass().getName() + " (saved to " + png + ")");
            for (String text : AppHost.visibleTexts(front)) {
                System.out.println("  " + text);
            }
        } finally {
            server.stop();
        }
    }
}
