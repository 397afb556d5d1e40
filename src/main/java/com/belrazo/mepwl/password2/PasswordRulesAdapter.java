/*
 * Shows a list of password rules, each row with an icon and a localized "at least N ..." text, and
 * checks a password against the same rule objects. checkPassword writes each rule's satisfied flag
 * in place and then refreshes the list, so getView recolors every row from those flags on the next
 * draw. Rules arrive through setItems, and until then the list is empty and every check fails. The
 * recognized types are character, lowercase, uppercase, digit and special. Any other type gets
 * empty text and keeps whatever flag it already had.
 */
package com.belrazo.mepwl.password2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.vo.PasswordRule;
import com.belrazo.mepwl.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PasswordRulesAdapter extends BaseAdapter {

    /**
     * Starts empty so getCount works before setItems. setItems stores the caller's list reference,
     * so later changes to that list show up here.
     */
    private List<PasswordRule> items = new ArrayList<>();
    /**
     * Used only to inflate rows in getView.
     */
    private Context context;

    public PasswordRulesAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<PasswordRule> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids follow list order and change when setItems swaps
        // the list.
        return i;
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        // Rows are recycled. A new row is inflated and its two children are cached in a ViewHolder
        // tag. A reused row gets its holder back from the tag, so every child property below must
        // be set again for each position.
        ViewHolder vh = null;
        PasswordRule item = items.get(i);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_password_rule_item, null);
            vh = new ViewHolder();
            vh.text = (TextView) convertView.findViewById(R.id.password_rule_text);
            vh.icon = (ImageView) convertView.findViewById(R.id.password_rule_indicator);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // Both color and icon are set in each branch because a recycled row still shows the
        // previous rule's state.
        if (item.isSatisfied()) {
            vh.text.setTextColor(AppEnvironment.getColor(R.color.password_rule_right));
            vh.icon.setImageResource(R.drawable.ic_checkmark_green);
        } else {
            vh.text.setTextColor(AppEnvironment.getColor(R.color.transaction_neutral_border));
            vh.icon.setImageResource(R.drawable.ic_password_rule_error);
        }

        // Stays empty for an unknown type, which also clears the old text of a recycled row.
        String desc = "";
        if (item.getType().equals("character")) {
            // A count above one picks the plural string. A count of 1, 0 or less picks the
            // singular one. For example, count 8 gives the plural text formatted with 8.
            if (item.getCount() > 1) {
                desc = AppEnvironment.getString(R.string.At_least_x_characters, item.getCount());
            } else {
                desc = AppEnvironment.getString(R.string.At_least_x_character, item.getCount());
            }
        } else if (item.getType().equals("lowercase")) {
            if (item.getCount() > 1) {
                desc = AppEnvironment.getString(R.string.At_least_x_lower_cases, item.getCount());
            } else {
                desc = AppEnvironment.getString(R.string.At_least_x_lower_case, item.getCount());
            }
        } else if (item.getType().equals("uppercase")) {
            if (item.getCount() > 1) {
                desc = AppEnvironment.getString(R.string.At_least_x_upper_cases, item.getCount());
            } else {
                desc = AppEnvironment.getString(R.string.At_least_x_upper_case, item.getCount());
            }
        } else if (item.getType().equals("digit")) {
            if (item.getCount() > 1) {
                desc = AppEnvironment.getString(R.string.At_least_x_numeric_characters, item.getCount());
            } else {
                desc = AppEnvironment.getString(R.string.At_least_x_numeric_character, item.getCount());
            }
        } else if (item.getType().equals("special")) {
            if (item.getCount() > 1) {
                desc = AppEnvironment.getString(R.string.At_least_x_special_characters, item.getCount());
            } else {
                desc = AppEnvironment.getString(R.string.At_least_x_special_character, item.getCount());
            }
        }

        vh.text.setText(desc);

        return convertView;
    }

    /**
     * check the password is meets all rules
     *
     * @param password - password
     * @return true if the password is meets all password rules
     */
    public boolean checkPassword(String password) {
        // With no rules the method returns false without touching the list.
        boolean rval = false;
        if (items.size() > 0) {
            int rulesCount = 0;
            for (PasswordRule rule : items) {
                // Length check. With count 8, "abc12345" has 8 characters and passes, while an
                // empty or null password fails.
                if (rule.getType().equals("character")) {
                    if (TextUtils.isEmpty(password)) {
                        rule.setSatisfied(false);
                    } else {
                        rule.setSatisfied(password.length() >= rule.getCount());
                    }
                }
                if (rule.getType().equals("lowercase")) {
                    // Each matching character may be followed by other characters, so with count 2
                    // both "xaby" and "axby" pass. The uppercase, digit and special checks below
                    // work the same way.
                    final String regMatch = "(?:[a-z][^a-z]*){" + rule.getCount() + ",}";
                    // With count 0 the quantifier {0,} lets find() match the empty string, so such
                    // a rule always passes.
                    Pattern p = Pattern.compile(regMatch);
                    Matcher m = p.matcher(password);
                    // find() may start anywhere, so characters outside the class can come first.
                    // With count 2, "12ab" still passes.
                    rule.setSatisfied(m.find());
                }
                if (rule.getType().equals("uppercase")) {
                    final String regMatch = "(?:[A-Z][^A-Z]*){" + rule.getCount() + ",}";
                    Pattern p = Pattern.compile(regMatch);
                    Matcher m = p.matcher(password);
                    rule.setSatisfied(m.find());
                }
                if (rule.getType().equals("digit")) {
                    final String regMatch = "(?:[0-9][^0-9]*){" + rule.getCount() + ",}";
                    Pattern p = Pattern.compile(regMatch);
                    Matcher m = p.matcher(password);
                    rule.setSatisfied(m.find());
                }
                if (rule.getType().equals("special")) {
                    // Class metacharacters in the allowed characters are escaped so they stay
                    // literal inside the class. Empty or missing allowed characters leave the
                    // rule unmet.
                    String regMatch = "(?:[";
                    String specialCharacters = rule.getCharacters();
                    //Escape class metacharacters
                    if(!TextUtils.isEmpty(specialCharacters)) {
                        // The backslash is doubled first so the backslashes added by the later
                        // replacements are not doubled again. For example, "\-" becomes "\\\-", a
                        // literal backslash and a literal dash.
                        specialCharacters = specialCharacters.replace("\\", "\\\\");
                        specialCharacters = specialCharacters.replace("^", "\\^");
                        specialCharacters = specialCharacters.replace("-", "\\-");
                        if(specialCharacters.contains("[")) {
                            specialCharacters = specialCharacters.replace("[", "\\[");
                        }
                        if(specialCharacters.contains("]")) {
                            specialCharacters = specialCharacters.replace("]", "\\]");
                        }
                    }
                    regMatch += specialCharacters;
                    // The same escaped set is reused negated. For example, characters "!#" with
                    // count 2 give (?:[!#][^!#]*){2,}.
                    regMatch += "][^" + specialCharacters + "]*){"+rule.getCount()+",}";

                    // The escaped text is empty only when the configured set is, and then no
                    // pattern is compiled.
                    if (TextUtils.isEmpty(specialCharacters)) {
                        rule.setSatisfied(false);
                    } else {
                        Pattern p = Pattern.compile(regMatch);
                        Matcher m = p.matcher(password);
                        rule.setSatisfied(m.find());
                    }
                }
                // Every rule is counted from its current flag, including rules of an unrecognized
                // type that the checks above never set.
                if (rule.isSatisfied()) {
                    rulesCount++;
                }
            }
            // Redraws the rows so their indicators follow the flags set above.
            this.notifyDataSetChanged();

            // True only when every rule passes, for example 3 satisfied out of 3.
            rval = rulesCount == items.size();
        }
        return rval;
    }

    /**
     * Caches the two row children so recycled rows skip findViewById.
     */
    class ViewHolder {
        ImageView icon;
        TextView text;
    }
}
