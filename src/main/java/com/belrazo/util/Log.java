/*
 * Every level method funnels into log. log drops lines below the current level, fills the
 * placeholders and adds any leftover Throwable's trace. It then sends the line to the installed
 * Logger at the matching level, or to android.util.Log.println when none is set. Both settings are
 * static volatile fields shared by all callers.
 */
package com.belrazo.util;

/**
 * The app's logger: android.util.Log with "{}" placeholders, filled in order from the arguments.
 * A Throwable left over after the placeholders is logged with its stack trace.
 */
public final class Log {

    private static volatile com.belrazo.sdk.Logger logger;
    /**
     * VERBOSE is Android's lowest priority, so by default nothing is dropped.
     */
    private static volatile int level = android.util.Log.VERBOSE;

    private Log() {
    }

    /** Where the lines go from now on; null sends them to android.util.Log. */
    public static void setLogger(com.belrazo.sdk.Logger l) {
        logger = l;
    }

    /** Lines below this android.util.Log priority are dropped. */
    public static void setLogLevel(int priority) {
        level = priority;
    }

    public static void v(String tag, String format, Object... args) {
        log(android.util.Log.VERBOSE, tag, format, args);
    }

    public static void d(String tag, String format, Object... args) {
        log(android.util.Log.DEBUG, tag, format, args);
    }

    public static void i(String tag, String format, Object... args) {
        log(android.util.Log.INFO, tag, format, args);
    }

    public static void w(String tag, String format, Object... args) {
        log(android.util.Log.WARN, tag, format, args);
    }

    public static void e(String tag, String format, Object... args) {
        log(android.util.Log.ERROR, tag, format, args);
    }

    private static void log(int priority, String tag, String format, Object... args) {
        // With level WARN (5), an INFO (4) line returns here.
        if (priority < level) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        int used = 0;
        int from = 0;
        String text = String.valueOf(format);
        int at;
        // Stops when either the arguments or the "{}" marks run out. For "a {} b {}" with one arg
        // 1, the result is "a 1 b {}".
        while (args != null && used < args.length && (at = text.indexOf("{}", from)) >= 0) {
            sb.append(text, from, at).append(args[used++]);
            from = at + 2;
        }
        sb.append(text.substring(from));
        // Only the last argument is checked, and only if no placeholder used it. In MD5's "cannot
        // read {}" with (file, e), e is left over and its trace is added.
        if (args != null && used < args.length && args[args.length - 1] instanceof Throwable) {
            sb.append('\n').append(android.util.Log.getStackTraceString((Throwable) args[args.length - 1]));
        }
        // Read once into a local, so a concurrent setLogger cannot switch loggers mid-dispatch.
        com.belrazo.sdk.Logger l = logger;
        if (l == null) {
            android.util.Log.println(priority, tag, sb.toString());
        } else if (priority == android.util.Log.VERBOSE) {
            l.v(tag, sb.toString());
        } else if (priority == android.util.Log.DEBUG) {
            l.d(tag, sb.toString());
        } else if (priority == android.util.Log.INFO) {
            l.i(tag, sb.toString());
        } else if (priority == android.util.Log.WARN) {
            l.w(tag, sb.toString());
        } else {
            l.e(tag, sb.toString());
        }
    }
}
