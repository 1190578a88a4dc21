package logging;

import timber.log.Timber;

/**
 * The logger name of the network, TCP and login code: the same calls as {@link Logger} (Timber).
 */
public final class Logger2 {

    private Logger2() {
    }

    /** Timber's tree-planting front, under the names the biometric, screenshot and HTTP-timing code use. */
    public static final Timber.Forest AppLogger = Timber.Forest;

    public static final Timber.Forest appLogger = Timber.Forest;

    public static Timber.Tree tag(String tag) { return Timber.tag(tag); }

    public static void v(String message, Object... args) { Timber.v(message, args); }

    public static void d(String message, Object... args) { Timber.d(message, args); }

    public static void d(Throwable t, String message, Object... args) { Timber.d(t, message, args); }

    public static void d(Throwable t) { Timber.d(t); }

    public static void i(String message, Object... args) { Timber.i(message, args); }

    public static void i(Throwable t, String message, Object... args) { Timber.i(t, message, args); }

    public static void i(Throwable t) { Timber.i(t); }

    public static void w(String message, Object... args) { Timber.w(message, args); }

    public static void w(Throwable t, String message, Object... args) { Timber.w(t, message, args); }

    public static void w(Throwable t) { Timber.w(t); }

    public static void e(String message, Object... args) { Timber.e(message, args); }

    public static void e(Throwable t, String message, Object... args) { Timber.e(t, message, args); }

    public static void e(Throwable t) { Timber.e(t); }
}
