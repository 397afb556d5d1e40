package com.belrazo.mepsdk.internal;

import android.app.Activity;

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.mepsdk.R;

/**
 * Starts the scheduled meet of a binder: the user opens its session (the first one in hosts it)
 * and sees the meet screen.
 */
public class StartMeetTask extends JoinMeetTask {

    public StartMeetTask(Activity activity, Binder3 binder) {
        super(activity, binder);
    }

    @Override
    protected int errorResId() {
        return R.string.Msg_Unable_Start_Meet;
    }
}
