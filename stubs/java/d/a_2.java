package d;

import android.os.Bundle;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Stand-in for the instance-state library the app names under an obfuscated name (no registry
 * serves it): b() saves an object's package-visible state fields (String, int, long, boolean) to
 * the bundle under their names, a() restores them from it.
 */
public class a_2 {

    /** Restores the state fields; a null bundle leaves them. */
    public static void a(Object target, Bundle state) {
        if (state == null) {
            return;
        }
        for (Field field : stateFields(target)) {
            String key = key(target, field);
            if (!state.containsKey(key)) {
                continue;
            }
            try {
                field.set(target, state.get(key));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Saves the state fields. */
    public static void b(Object target, Bundle state) {
        for (Field field : stateFields(target)) {
            try {
                Object value = field.get(target);
                String key = key(target, field);
                if (value instanceof String) {
                    state.putString(key, (String) value);
                } else if (value instanceof Integer) {
                    state.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    state.putLong(key, (Long) value);
                } else if (value instanceof Boolean) {
                    state.putBoolean(key, (Boolean) value);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static String key(Object target, Field field) {
        return field.getDeclaringClass().getName() + "." + field.getName();
    }

    private static java.util.List<Field> stateFields(Object target) {
        java.util.List<Field> fields = new java.util.ArrayList<>();
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int m = field.getModifiers();
                boolean packageVisible = !Modifier.isPrivate(m) && !Modifier.isProtected(m) && !Modifier.isPublic(m);
                Class<?> t = field.getType();
                if (packageVisible && !Modifier.isStatic(m) && !Modifier.isFinal(m)
                        && (t == String.class || t == int.class || t == long.class || t == boolean.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}
