/*
 * Collects one email address and returns it to the caller. Done is enabled only while the trimmed
 * text passes InputValidator.isValidEmail, and pressing it returns RESULT_OK with the trimmed text
 * under "email". Back leaves through onBackPressed without that result. newIntent builds the
 * launch intent that ContactSelectFragment starts for a result.
 */
package com.belrazo.mepsdk.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belrazo.binder.common.base.BaseActivity;
import com.belrazo.binder.ui.util.InputValidator;
import com.belrazo.binder.ui.util.MimeTypes;
import com.belrazo.binder.ui.util.UIHelper;
import com.belrazo.mepsdk.R;

public class InviteViaEmailActivity extends BaseActivity implements View.OnClickListener {
    private EditText emailField;
    private ImageButton leftButton;
    private ImageButton rightButton;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left_custom) {
            onBackPressed();
        } else if (id == R.id.btn_right_custom) {
            Intent result = new Intent();
            // The text is trimmed here exactly as in the validation, so the returned address is
            // the one that was checked.
            result.putExtra("email", emailField.getText().toString().trim());
            setResult(Activity.RESULT_OK, result);
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_via_email);

        emailField = (EditText) findViewById(R.id.edit_email);
        leftButton = (ImageButton) findViewById(R.id.btn_left_custom);
        leftButton.setImageResource(R.drawable.mep_btn_back);
        leftButton.setImageDrawable(UIHelper.withWord(this, leftButton.getDrawable(), R.string.Back, Color.WHITE));
        rightButton = (ImageButton) findViewById(R.id.btn_right_custom);
        rightButton.setImageDrawable(UIHelper.withWord(this, rightButton.getDrawable(), R.string.Done, Color.WHITE));

        TextView title = (TextView) findViewById(R.id.tv_title_custom);
        title.setText(R.string.Invite_via_email);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        emailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int
                    after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int
                    count) {
                enableDone(InputValidator.isValidEmail(s.toString().trim()));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Done starts disabled because the field starts empty.
        enableDone(false);

        // Focus and the showSoftInput call are posted to the main looper with a 500 ms delay
        // instead of running inside onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                emailField.requestFocus();
                MimeTypes.showSoftInput(InviteViaEmailActivity.this, emailField);
            }
        }, 500);

    }

    /** A disabled Done looks faded, as disabled toolbar actions do. */
    private void enableDone(boolean enabled) {
        rightButton.setEnabled(enabled);
        rightButton.setAlpha(enabled ? 1f : 0.5f);
    }

    /**
     * The intent carries no extras; the result comes back through the "email" extra.
     */
    public static Intent newIntent(final Context context) {
        return new Intent(context, InviteViaEmailActivity.class);
    }
}
