/*
 * A password EditText with a text under it listing the server's minimum counts, rechecked on every
 * edit and whenever a new rule set arrives. setPasswordRuleVos turns the response into
 * PasswordRuleVO entries plus the allowed special characters, and verify counts matching
 * characters for each rule and reports valid or invalid to the listener. verify does nothing
 * without a listener, so it should be set before rules arrive or the user types.
 */
package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.isdk.protocol.ResponseData;
import com.belrazo.isdk.data.PasswordRuleVO;

import java.util.ArrayList;
import java.util.List;

/**
 * A new-password field with the server's password rules under it. It tells its listener whether
 * the text meets every rule (any non-empty text before the rules arrive).
 */
public class MXPasswordView extends LinearLayout implements TextWatcher {

    public interface OnPasswordVerifyListener {
        void onPasswordValid();

        void onPasswordInvalid();
    }

    private final EditText editText;
    private final TextView rulesView;
    /**
     * Holds only rules with a positive count, in the order character, lowercase, uppercase, digit,
     * special.
     */
    private final List<PasswordRuleVO> rules = new ArrayList<>();
    /**
     * Characters that count toward the special rule; until the server sends special_characters
     * nothing matches, so a special rule cannot pass.
     */
    private String specialCharacters = "";
    private OnPasswordVerifyListener listener;

    public MXPasswordView(Context context) {
        this(context, null);
    }

    public MXPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.addTextChangedListener(this);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        rulesView = new TextView(context);
        addView(rulesView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public String getPassword() {
        return editText.getText().toString();
    }

    public void setHintText(String hint) {
        editText.setHint(hint);
    }

    public void setOnPasswordVerifyListener(OnPasswordVerifyListener listener) {
        this.listener = listener;
    }

    /**
     * The server's rule set (GET_PASSWORD_RULE "rule": character, lowercase, uppercase, digit,
     * special counts and special_characters); a rule with a count of 0 is not shown.
     */
    public void setPasswordRuleVos(ResponseData ruleSet) {
        // Clearing first means a null rule set removes every rule and leaves only the non-empty
        // check; specialCharacters keeps its earlier value when the key is absent.
        rules.clear();
        if (ruleSet != null) {
            // Only these five keys are read; a missing key or a count of 0 or less adds no rule.
            for (String type : new String[]{"character", "lowercase", "uppercase", "digit", "special"}) {
                if (ruleSet.has(type) && ruleSet.getInt(type) > 0) {
                    rules.add(new PasswordRuleVO(type, ruleSet.getInt(type)));
                }
            }
            if (ruleSet.has("special_characters")) {
                specialCharacters = ruleSet.getString("special_characters");
            }
        }
        StringBuilder text = new StringBuilder();
        for (PasswordRuleVO rule : rules) {
            // Each rule becomes one line such as "8 character" or "1 digit"; trim then drops the
            // final newline.
            text.append(rule.getCount()).append(' ').append(rule.getType()).append('\n');
        }
        rulesView.setText(text.toString().trim());
        // Checks the current text at once, so a password typed before the rules arrived is judged
        // against them.
        verify();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        verify();
    }

    /**
     * Valid means non-empty and, for every rule, at least getCount matching characters. With rules
     * character 8 and digit 1, "abcdefg1" passes with 8 characters and 1 digit, while "abcdefgh"
     * fails the digit rule.
     */
    private void verify() {
        if (listener == null) {
            return;
        }
        String password = getPassword();
        boolean valid = !password.isEmpty();
        for (PasswordRuleVO rule : rules) {
            // &= still checks every rule, but one failing rule leaves valid false.
            valid &= count(password, rule.getType()) >= rule.getCount();
        }
        if (valid) {
            listener.onPasswordValid();
        } else {
            listener.onPasswordInvalid();
        }
    }

    private int count(String password, String type) {
        // The character rule counts every char, so it works as a minimum length.
        if ("character".equals(type)) {
            return password.length();
        }
        int n = 0;
        for (char c : password.toCharArray()) {
            // Uses Character's classification, so letters and digits of any script count; a
            // special character is one listed in specialCharacters.
            if (("lowercase".equals(type) && Character.isLowerCase(c))
                    || ("uppercase".equals(type) && Character.isUpperCase(c))
                    || ("digit".equals(type) && Character.isDigit(c))
                    || ("special".equals(type) && specialCharacters.indexOf(c) >= 0)) {
                n++;
            }
        }
        return n;
    }
}
