package logging;

import timber.log.Timber;

/**
 * The app-level logger (push, landing, module switching). Takes Timber's form ({@code i("x %s", y)},
 * {@code e(throwable, "msg")}) and the android form ({@code d(tag, message)}, {@code e(tag, message, throwable)}):
 * a first string without a format specifier followed by one more string is a tag.
 */
public final class AppLogger {

    private AppLogger() {
    }

    public static void d(String message, Object... args) { log(android.util.Log.DEBUG, message, args); }

    public static void i(String message, Object... args) { log(android.util.Log.INFO, message, args); }

    public static void w(String message, Object... args) { log(android.util.Log.WARN, message, args); }

    public static void w(Throwable t, String message, Object... args) { Timber.w(t, message, args); }

    public static void e(String message, Object... args) { log(android.util.Log.ERROR, message, args); }

    public static void e(Throwable t, String message, Object... args) { Timber.e(t, message, args); }

    private static void log(int priority, String message, Object... args) {
        if (message != null && message.indexOf('%') < 0 && args.length > 0 && args[0] instanceof String) {
            Throwable t = args.length > 1 && args[1] instanceof Throwable ? (Throwable) args[1] : null;
            Timber.tag(message).log(priority, t, (String) args[0]);
        } else {
            Timber.log(priority, message, args);
        }
    }
}
