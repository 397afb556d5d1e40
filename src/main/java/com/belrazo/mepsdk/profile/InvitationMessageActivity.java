package com.belrazo.mepsdk.profile;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.belrazo.mepsdk.R;

/**
 * The invitation message screen opened from the account screen.
 */
public class InvitationMessageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.Invitation_Message);
        TextView view = new TextView(this);
        int padding = getResources().getDimensionPixelSize(android.support.v7.appcompat.R.dimen.abc_action_bar_content_inset_material);
        view.setPadding(padding, padding, padding, padding);
        setContentView(view);
    }
}
