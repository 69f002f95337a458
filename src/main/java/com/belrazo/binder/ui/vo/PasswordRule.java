/*
 * Holds one password-policy rule with its type, minimum count and optional character set, plus a
 * checked flag that records whether the current password meets the rule.
 */
package com.belrazo.binder.ui.vo;

/**
 * One rule of the password policy: a kind of character ("character" for the length), its minimum
 * count and, for "special", the characters that count. Checking a password marks it checked or not.
 */
public class PasswordRule {
    private final String type;
    private final int minCount;
    private final String characters;
    /**
     * False until setChecked is called; the constructors never set it.
     */
    private boolean checked;

    public PasswordRule(String type, int minCount) {
        // Leaves the character set null, as for rules other than "special".
        this(type, minCount, null);
    }

    public PasswordRule(String type, int minCount, String characters) {
        this.type = type;
        this.minCount = minCount;
        this.characters = characters;
    }

    public String getType() {
        return type;
    }

    public int getMinCount() {
        return minCount;
    }

    public String getCharacters() {
        return characters;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
