/*
 * Holds the server's password rules and checks a candidate password against all of them, setting
 * each rule's checked flag as it goes. With no rules or an empty password it defers to
 * PasswordValidator instead. Each count rule becomes a regular expression that needs at least the
 * minimum number of matching characters anywhere in the text, not necessarily side by side.
 */
package com.belrazo.mepsdk.profile.password;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belrazo.binder.ui.util.PasswordValidator;
import com.belrazo.binder.ui.vo.PasswordRule;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PasswordRulesAdapter extends BaseAdapter {

    private static final String logTag = "e";

    private List<PasswordRule> rules = new ArrayList<>();
    private Context context;

    public PasswordRulesAdapter(Context context) {
        this.context = context;
    }

    public void setRules(List<PasswordRule> rules) {
        // The list is stored as given, and isValidPassword writes checked flags into these same
        // rule objects.
        this.rules = rules;
    }

    public int getCount() {
        return rules.size();
    }

    public Object getItem(int position) {
        return rules.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }

    public boolean isValidPassword(String password) {
        boolean result;

        // A null or empty password, or no rules yet, goes to PasswordValidator, and the rule flags
        // keep their earlier values.
        if (null == password || password.length() <= 0 || rules.size() <= 0) {
            result = PasswordValidator.isValidPassword(password);
        } else {
            int checkedCount = 0;
            Pattern p;
            Matcher m;
            for (PasswordRule rule : rules) {
                if (rule.getType().equals("character")) {
                    if (TextUtils.isEmpty(password)) {
                        rule.setChecked(false);
                    } else {
                        // Length only: with a minimum of 8, "abc12345" passes and "abc1234" fails.
                        rule.setChecked(password.length() >= rule.getMinCount());
                    }
                }
                if (rule.getType().equals("lowercase")) {
                    // Each minimum becomes a repeat bound on letters that need not be adjacent. A
                    // minimum of 2 gives (?:[^a-z]*[a-z]){2,}, which a1b matches.
                    p = Pattern.compile("(?:[^a-z]*[a-z]){" + rule.getMinCount() + ",}");
                    m = p.matcher(password);
                    rule.setChecked(m.find());
                }
                if (rule.getType().equals("uppercase")) {
                    p = Pattern.compile("(?:[^A-Z]*[A-Z]){" + rule.getMinCount() + ",}");
                    m = p.matcher(password);
                    rule.setChecked(m.find());
                }
                if (rule.getType().equals("digit")) {
                    p = Pattern.compile("(?:[^0-9]*[0-9]){" + rule.getMinCount() + ",}");
                    m = p.matcher(password);
                    rule.setChecked(m.find());
                }
                if (rule.getType().equals("special")) {
                    String specialStr = rule.getCharacters();
                    if (!TextUtils.isEmpty(specialStr)) {
                        // Backslashes, brackets, carets and hyphens are escaped so they stay
                        // literal inside the character class. For example, []! becomes \[\]!.
                        specialStr = specialStr.replace("\\", "\\\\");
                        if (specialStr.contains("[")) {
                            specialStr = specialStr.replace("[", "\\[");
                        }
                        if (specialStr.contains("]")) {
                            specialStr = specialStr.replace("]", "\\]");
                        }
                        specialStr = specialStr.replace("^", "\\^").replace("-", "\\-");
                    }
                    // With special characters "!@" and a minimum of 1, the pattern is
                    // (?:[^!@]*[!@]){1,}, so "ab!" matches.
                    p = Pattern.compile("(?:[^" + specialStr + "]*[" + specialStr + "]){" + rule.getMinCount() + ",}");
                    m = p.matcher(password);
                    rule.setChecked(m.find());
                }
                if (rule.isChecked()) {
                    checkedCount++;
                }
            }
            // Valid only when every rule is checked; three rules with two checked gives false. A
            // rule of any other type keeps whatever flag it already had.
            if (checkedCount == rules.size()) {
                result = true;
            } else {
                result = false;
            }
        }
        Log.d(logTag, "isValidPassword(), return: {}", result);
        return result;
    }
}
