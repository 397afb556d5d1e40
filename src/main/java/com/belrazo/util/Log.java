package com.belrazo.util;

/**
 * The app's logger: android.util.Log with "{}" placeholders, filled in order from the arguments.
 * A Throwable left over after the placeholders is logged with its stack trace.
 */
public final class Log {

    private Log() {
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
        StringBuilder sb = new StringBuilder();
        int used = 0;
        int from = 0;
        String text = String.valueOf(format);
        int at;
        while (args != null && used < args.length && (at = text.indexOf("{}", from)) >= 0) {
            sb.append(text, from, at).append(args[used++]);
            from = at + 2;
        }
        sb.append(text.substring(from));
        if (args != null && used < args.length && args[args.length - 1] instanceof Throwable) {
            sb.append('\n').append(android.util.Log.getStackTraceString((Throwable) args[args.length - 1]));
        }
        android.util.Log.println(priority, tag, sb.toString());
    }
}
