/*
 * Collects name, e-mail and message, checks that the e-mail passes InputValidator and the message
 * is not empty, then sends all three through AccountApiImpl.contactUs. Success returns RESULT_OK
 * to the caller and closes the screen; failure keeps the form and shows a generic error.
 */
package com.belrazo.mepwl.contactus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.service.AccountApiImpl;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.ui.util.InputValidator;
import com.belrazo.mepwl.R;
import com.belrazo.util.Log;

/**
 * Contact us before login: name, e-mail and message go to the server (CONTACT_US). A sent
 * message ends the screen with RESULT_OK.
 */
public class ContactUsActivity extends AppCompatActivity {

    /**
     * Callers that need to know a message was sent should start this for a result, since success
     * sets RESULT_OK.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, ContactUsActivity.class);
    }

    private EditText nameEdit;
    private EditText emailEdit;
    private EditText messageEdit;
    private TextView errorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        nameEdit = findViewById(R.id.et_contact_name);
        emailEdit = findViewById(R.id.et_contact_email);
        messageEdit = findViewById(R.id.et_contact_message);
        errorText = findViewById(R.id.tv_contact_error);
        findViewById(R.id.btn_contact_send).setOnClickListener(v -> send());
    }

    private void send() {
        String email = emailEdit.getText().toString().trim();
        String message = messageEdit.getText().toString().trim();
        // The e-mail is checked before the message, so a bad e-mail shows its error even when the
        // message is empty; nothing clears that error on later taps.
        if (!InputValidator.isValidEmail(email)) {
            errorText.setText(R.string.Incorrect_email);
            return;
        }
        // An empty message does nothing and shows no error; the name may be empty.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // The argument order is e-mail, name, message, which differs from the order of the fields
        // on the form.
        new AccountApiImpl().contactUs(email, nameEdit.getText().toString().trim(), message,
                new BaseApi.Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        // The error code and message are only logged; every failure shows the same
                        // generic text.
                        Log.w("ContactUsActivity", "contactUs: errorCode={}, msg={}", errorCode, errorMessage);
                        errorText.setText(R.string.Something_went_wrong);
                    }
                });
    }
}
