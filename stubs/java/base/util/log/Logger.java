// Stand-in for the logging library's per-class logger (no registry serves it).
package base.util.log;

/** A logger bound to one class; the class's simple name is its tag. */
public final class Logger {
    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger forClass(Class<?> cls) {
        return new Logger(cls.getSimpleName());
    }
}
