package com.belrazo.binder.logic.util;

/**
 * A person's display name from what is known of them.
 */
public class NameFormatter {

    /**
     * The display name if given, else first and last name, else the email.
     */
    public static String format(String firstName, String lastName, String email, String name) {
        if (name != null && !name.trim().isEmpty()) {
            return name.trim();
        }
        String full = ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
        if (!full.isEmpty()) {
            return full;
        }
        return email == null ? "" : email;
    }
}
