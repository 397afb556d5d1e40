package com.belrazo.binder.ui.meet.floating;

import android.content.Context;

import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.common.MeetLauncher;

/**
 * The live meet while its screen is not in front: expand brings the meet screen back.
 */
public class FloatingMeetManager {

    private static final FloatingMeetManager INSTANCE = new FloatingMeetManager();

    public static FloatingMeetManager getInstance() {
        return INSTANCE;
    }

    public void expand() {
        Context context = AppEnvironment.getCurrentContext();
        if (context != null) {
            MeetLauncher.launch(context, null);
        }
    }
}
