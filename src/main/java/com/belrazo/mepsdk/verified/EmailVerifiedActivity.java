/*
 * Builds a small page from the user id and email that start passes in, showing the email and a
 * button that asks the server to send that user a verification email. Success closes the activity.
 * A failure shows the server's error message in an alert and keeps the page open, so the user can
 * tap again.
 */
package com.belrazo.mepsdk.verified;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.service.RelationManager;
import com.belrazo.binder.sdk.SdkProvider;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.mepsdk.R;

/**
 * Asks a client to verify the email address: sends the verification email (RESEND_VERIFY_EMAIL).
 */
public class EmailVerifiedActivity extends AppCompatActivity {

    private static final String EXTRA_USER_ID = "user_id";
    private static final String EXTRA_EMAIL = "email";

    /**
     * Only the id and email travel in the intent, so the page needs no member object once it has
     * started.
     */
    public static void start(Activity activity, BaseMember user) {
        Intent intent = new Intent(activity, EmailVerifiedActivity.class);
        intent.putExtra(EXTRA_USER_ID, user.getUserId());
        intent.putExtra(EXTRA_EMAIL, user.getEmail());
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.Verify_Email);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView email = new TextView(this);
        email.setText(getIntent().getStringExtra(EXTRA_EMAIL));
        root.addView(email);
        Button send = new Button(this);
        send.setText(R.string.Send_Verification_Email);
        send.setOnClickListener(v -> sendVerification());
        root.addView(send);
        setContentView(root);
    }

    private void sendVerification() {
        RelationManager relations = new RelationManager();
        // A new RelationManager is created and subscribed on every tap, before the request is
        // sent.
        relations.subscribe(SdkProvider.getSdk(), null);
        relations.requestEmailVerification(getIntent().getStringExtra(EXTRA_USER_ID), new BaseApi.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                finish();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // The server's message is shown as given, and the page stays open.
                MXAlertDialog.showAlert(EmailVerifiedActivity.this, errorMessage, null);
            }
        });
    }
}
