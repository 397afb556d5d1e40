package com.belrazo.binder.ui.meet.dialin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.ui.meet.MeetSessionManager;
import com.belrazo.binder.ui.util.MeetIdFormatter;
import com.belrazo.common.framework.R;

/**
 * The dial-in of the live meet, opened in its own screen: the meet id to enter by phone.
 */
public class DialInFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(inflater.getContext());
        text.setPadding(32, 32, 32, 32);
        text.setText(getString(R.string.Dial_in_meet_id,
                MeetIdFormatter.format(MeetSessionManager.getInstance().getSessionKey())));
        return text;
    }
}
