// Stand-in for a text-utility library's string checks (obfuscated name; not served).
package c.a.a.a.a;

/**
 * Null-safe text checks under the short name the callers import: a = is empty, b = equals.
 */
public final class e {

    private e() {
    }

    public static boolean a(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    public static boolean b(CharSequence cs1, CharSequence cs2) {
        if (cs1 == cs2) {
            return true;
        }
        if (cs1 == null || cs2 == null) {
            return false;
        }
        return cs1.toString().equals(cs2.toString());
    }
}
