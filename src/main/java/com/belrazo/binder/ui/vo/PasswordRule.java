package com.belrazo.binder.ui.vo;

/**
 * One rule of the password policy as a form shows it: the kind of character, how many are
 * needed (with the allowed special characters), and whether the typed password meets it.
 */
public class PasswordRule {
    private final String type;
    private final int count;
    private final String characters;
    private boolean satisfied;

    public PasswordRule(String type, int count) {
        this(type, count, null);
    }

    public PasswordRule(String type, int count, String characters) {
        this.type = type;
        this.count = count;
        this.characters = characters;
    }

    public String getType() {
        return type;
    }

    public int getCount() {
        return count;
    }

    public String getCharacters() {
        return characters;
    }

    public boolean isSatisfied() {
        return satisfied;
    }

    public void setSatisfied(boolean satisfied) {
        this.satisfied = satisfied;
    }
}
