package logging;

import timber.log.Timber;

/**
 * The app's logger (printf-style messages, an optional leading throwable, {@code tag(..)}): Timber's calls under the name the library code uses.
 */
public final class Logger {

    private Logger() {
    }

    public static Timber.Tree tag(String tag) { return Timber.tag(tag); }

    public static void d(String message, Object... args) { Timber.d(message, args); }

    public static void i(String message, Object... args) { Timber.i(message, args); }

    public static void w(String message, Object... args) { Timber.w(message, args); }

    public static void w(Throwable t, String message, Object... args) { Timber.w(t, message, args); }

    public static void e(String message, Object... args) { Timber.e(message, args); }

    public static void e(Throwable t, String message, Object... args) { Timber.e(t, message, args); }
}
