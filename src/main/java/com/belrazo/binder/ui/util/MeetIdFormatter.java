package com.belrazo.binder.ui.util;

/**
 * A meet id as it is read out: its digits in groups of three ("123456789" becomes
 * "123 456 789"); other ids are left as they are.
 */
public class MeetIdFormatter {

    public static String format(String meetId) {
        if (meetId == null || !meetId.matches("\\d+")) {
            return meetId;
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < meetId.length(); i++) {
            if (i > 0 && i % 3 == 0) {
                out.append(' ');
            }
            out.append(meetId.charAt(i));
        }
        return out.toString();
    }
}
