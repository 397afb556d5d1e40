/*
 * Loads the invitation_message tag from the user's tags into an edit box and, on save, sends the
 * text back. An existing tag is updated; with no tag, one is created. The tag is looked up again
 * at save time, so a tag created elsewhere while the screen is open is updated rather than created
 * a second time. Success closes the screen; failure leaves it open with the text intact.
 */
package com.belrazo.mepsdk.profile;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.service.ProfileInteractorImpl;
import com.belrazo.binder.service.Tag;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

/**
 * The invitation message screen opened from the account screen: the text new clients get with
 * the user's invitation (the user's "invitation_message" tag), shown and saved.
 */
public class InvitationMessageActivity extends AppCompatActivity {

    private static final String TAG = "InvitationMessageActivity";
    private static final String TAG_KEY = "invitation_message";

    /** The user's invitation_message tag, or null when the user has none yet. */
    private static Tag findTag() {
        // Linear scan where the first tag with a matching key wins, so any later tags with the
        // same key are never returned.
        for (Tag tag : ProfileInteractorImpl.getInstance().getTags()) {
            if (TAG_KEY.equals(tag.getKey())) {
                return tag;
            }
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.Invitation_Message);
        setContentView(R.layout.mep_activity_invitation_message);
        final EditText message = findViewById(R.id.et_invitation_message);
        Tag tag = findTag();
        // With no tag yet, the box keeps whatever text the layout gives it.
        if (tag != null) {
            message.setText(tag.getValue());
        }
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at click time, so the current contents are saved, even when
                // empty.
                save(message.getText().toString());
            }
        });
    }

    private void save(String text) {
        BaseApi.Callback<Void> callback = new BaseApi.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                finish();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // The error is logged and shown as a toast, and finish is not called, so the user
                // can edit and press save again.
                Log.w(TAG, "save: errorCode={}, errorMessage={}", errorCode, errorMessage);
                Toast.makeText(InvitationMessageActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        };
        Tag tag = findTag();
        if (tag != null) {
            ProfileInteractorImpl.getInstance().updateTag(tag, text, callback);
        } else {
            // USER_CREATE_TAG: the user's first invitation message.
            ProfileInteractorImpl.getInstance().createTag(TAG_KEY, text, callback);
        }
    }
}
