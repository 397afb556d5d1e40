// Stand-in for a text-utility library's string checks (obfuscated name; not served).
package c.a.a.a.a;

/**
 * Null-safe text checks under the short name the callers import: a = is empty, b(cs) = is not
 * empty, b(cs1, cs2) = equals.
 */
public final class e_2 {

    private e_2() {
    }

    public static boolean a(CharSequence cs) {
        return e.a(cs);
    }

    public static boolean b(CharSequence cs) {
        return !e.a(cs);
    }

    public static boolean b(CharSequence cs1, CharSequence cs2) {
        return e.b(cs1, cs2);
    }
}
