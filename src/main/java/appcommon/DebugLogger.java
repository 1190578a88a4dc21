/*
 * A second set of static logging helpers, without verbose or a throwable-taking warn, that
 * forwards through AppLog.print so both classes reach Timber the same way.
 */
package appcommon;

import android.util.Log;

/** Android-style debug logger, {@code DebugLogger.d(tag, message)} (network receiver, links). */
public final class DebugLogger {

    private DebugLogger() {
    }

    public static void d(String tag, String msg) { AppLog.print(Log.DEBUG, tag, msg, null); }

    public static void i(String tag, String msg) { AppLog.print(Log.INFO, tag, msg, null); }

    public static void w(String tag, String msg) { AppLog.print(Log.WARN, tag, msg, null); }

    public static void e(String tag, String msg) { AppLog.print(Log.ERROR, tag, msg, null); }

    /**
     * Only error keeps the throwable here.
     */
    public static void e(String tag, String msg, Throwable t) { AppLog.print(Log.ERROR, tag, msg, t); }
}
