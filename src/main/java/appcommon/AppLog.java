/*
 * Static logging helpers that hand every message, tag and optional throwable to Timber at the
 * matching Android priority.
 */
package appcommon;

import android.util.Log;

import timber.log.Timber;

/** Android-style logger, {@code AppLog.d(tag, message)}, used by login, push and network code (through Timber). */
public final class AppLog {

    private AppLog() {
    }

    public static void v(String tag, String msg) { print(Log.VERBOSE, tag, msg, null); }

    public static void d(String tag, String msg) { print(Log.DEBUG, tag, msg, null); }

    public static void i(String tag, String msg) { print(Log.INFO, tag, msg, null); }

    public static void w(String tag, String msg) { print(Log.WARN, tag, msg, null); }

    public static void w(String tag, String msg, Throwable t) { print(Log.WARN, tag, msg, t); }

    public static void e(String tag, String msg) { print(Log.ERROR, tag, msg, null); }

    public static void e(String tag, String msg, Throwable t) { print(Log.ERROR, tag, msg, t); }

    /**
     * Package-private so DebugLogger shares it.
     */
    static void print(int priority, String tag, String msg, Throwable t) {
        // Passing the message as the argument to "%s" keeps any percent sign in it from being read
        // as a format specifier.
        Timber.tag(tag).log(priority, t, "%s", msg);
    }
}
