/*
 * Copies a screen object's own mutable String, boolean, int and long fields into a Bundle by
 * reflection, and writes them back later. saveInstanceState stores each kept field under a
 * prefixed key built from the field's name. restoreInstanceState sets only the fields whose key is
 * present and leaves the others as they are. Only fields declared by the object's runtime class
 * are seen, not inherited ones.
 */
package com.belrazo.mepsdk.contacts;

import android.os.Bundle;

import com.belrazo.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** Keeps a screen's simple state (its String, boolean, int and long fields) across recreation. */
final class StateRestorer {
    private StateRestorer() {
    }

    static final class SavedStateHelper {
        private static final String PREFIX = "state_restorer:";

        private SavedStateHelper() {
        }

        static void saveInstanceState(Object target, Bundle outState) {
            // getDeclaredFields includes private fields, hence the setAccessible call below, but
            // not fields declared by a superclass.
            for (Field field : target.getClass().getDeclaredFields()) {
                if (!isKept(field)) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    // Primitive fields come back boxed, so checks such as instanceof Boolean match
                    // boolean fields. A null String matches no branch and is not saved, so on
                    // restore that field keeps whatever value it has.
                    Object value = field.get(target);
                    String key = PREFIX + field.getName();
                    if (value instanceof String) {
                        outState.putString(key, (String) value);
                    } else if (value instanceof Boolean) {
                        outState.putBoolean(key, (Boolean) value);
                    } else if (value instanceof Integer) {
                        outState.putInt(key, (Integer) value);
                    } else if (value instanceof Long) {
                        outState.putLong(key, (Long) value);
                    }
                } catch (IllegalAccessException e) {
                    Log.w("StateRestorer", "save {}: {}", field.getName(), e.getMessage());
                }
            }
        }

        /** Does nothing without a saved state. */
        static void restoreInstanceState(Object target, Bundle savedState) {
            if (savedState == null) {
                return;
            }
            for (Field field : target.getClass().getDeclaredFields()) {
                String key = PREFIX + field.getName();
                if (!isKept(field) || !savedState.containsKey(key)) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    // Bundle.get returns the boxed value, and Field.set unboxes it for primitive
                    // fields.
                    field.set(target, savedState.get(key));
                } catch (IllegalAccessException e) {
                    Log.w("StateRestorer", "restore {}: {}", field.getName(), e.getMessage());
                }
            }
        }

        private static boolean isKept(Field field) {
            int m = field.getModifiers();
            Class<?> t = field.getType();
            // Boxed field types such as Integer are never kept, and neither are static or final
            // fields.
            return !Modifier.isStatic(m) && !Modifier.isFinal(m)
                    && (t == String.class || t == boolean.class || t == int.class || t == long.class);
        }
    }
}
