package b.f.c;

/**
 * Log levels a host passes to MEPClient.setLogConfig. Each level carries its android.util.Log
 * priority: messages below it are not logged.
 */
public enum LogLevel {
    VERBOSE(android.util.Log.VERBOSE),
    DEBUG(android.util.Log.DEBUG),
    INFO(android.util.Log.INFO),
    WARN(android.util.Log.WARN),
    ERROR(android.util.Log.ERROR);

    private final int priority;

    LogLevel(int priority) {
        this.priority = priority;
    }

    /**
     * The android.util.Log priority of this level.
     */
    public int getPriority() {
        return priority;
    }
}
