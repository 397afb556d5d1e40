package com.belrazo.isdk.data;

/** One rule of the server's password policy: a kind of character and how many are needed. */
public class PasswordRuleVO {
    private final String type;
    private final int count;
    private final String characters;

    public PasswordRuleVO(String type, int count) {
        this(type, count, null);
    }

    public PasswordRuleVO(String type, int count, String characters) {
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
}
