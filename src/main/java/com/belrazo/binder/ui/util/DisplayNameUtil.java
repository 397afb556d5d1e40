package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.Relation;

/** The name a list shows for a relation: first and last name, else the e-mail. */
public final class DisplayNameUtil {
    private DisplayNameUtil() {
    }

    public static String getDisplayName(Relation relation) {
        String first = relation.getFirstName();
        String last = relation.getLastName();
        String name = ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim();
        return TextUtils.isEmpty(name) ? relation.getEmail() : name;
    }
}
