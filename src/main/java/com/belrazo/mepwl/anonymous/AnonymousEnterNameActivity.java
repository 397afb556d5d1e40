/*
 * Started with extras taken from a meeting binder (domain, session key, topic). It shows the
 * topic, and the join button sends the trimmed name and e-mail to MEPClient.joinMeetAnonymously.
 * Success closes the screen; an error keeps it open with a generic message.
 */
package com.belrazo.mepwl.anonymous;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepwl.R;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

/**
 * Joins a meeting in progress without an account: the guest types a name (and optionally an
 * e-mail) and joins the meet of the binder (MEPClient.joinMeetAnonymously).
 */
public class AnonymousEnterNameActivity extends AppCompatActivity {

    public static void start(Context context, String domain, Binder3 meet) {
        Intent intent = new Intent(context, AnonymousEnterNameActivity.class);
        intent.putExtra("domain", domain);
        intent.putExtra("meet_id", meet.getSessionKey());
        intent.putExtra("topic", meet.getTopic());
        // A context that is not an activity, such as an Application, needs FLAG_ACTIVITY_NEW_TASK
        // or startActivity fails.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private EditText nameEdit;
    private EditText emailEdit;
    private TextView errorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anonymous_enter_name);
        ((TextView) findViewById(R.id.tv_meet_topic)).setText(getIntent().getStringExtra("topic"));
        nameEdit = findViewById(R.id.et_anonymous_name);
        emailEdit = findViewById(R.id.et_anonymous_email);
        errorText = findViewById(R.id.tv_anonymous_error);
        findViewById(R.id.btn_anonymous_join).setOnClickListener(v -> join());
    }

    private void join() {
        String name = nameEdit.getText().toString().trim();
        // A blank or whitespace-only name does nothing and shows no error; the e-mail may be
        // empty.
        if (TextUtils.isEmpty(name)) {
            return;
        }
        String meetId = getIntent().getStringExtra("meet_id");
        // The meet id is the session key that start put in the intent.
        MEPClient.joinMeetAnonymously(meetId, name, emailEdit.getText().toString().trim(), new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                finish();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // The error code and message are only logged; the user sees the same generic text
                // for every failure.
                Log.w("AnonymousEnterName", "join: errorCode={}, msg={}", errorCode, errorMsg);
                errorText.setText(R.string.Something_went_wrong);
            }
        });
    }
}
