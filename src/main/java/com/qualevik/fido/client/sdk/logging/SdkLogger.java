package com.qualevik.fido.client.sdk.logging;

/**
 * The SDK's log front: the levels the SDK code writes at, passed to {@link Logger}, which writes
 * nothing until logging is enabled (property com.qualevik.sdk.log).
 */
public final class SdkLogger {

    private SdkLogger() {
    }

    public static void setEnabled(boolean enabled) {
        Logger.setEnabled(enabled);
    }

    public static void debug(String message) {
        Logger.logDebug(message);
    }

    public static void info(String message) {
        Logger.logVerbose(message);
    }

    public static void warn(String message) {
        Logger.logWarn(message);
    }

    public static void error(String message) {
        Logger.logError(message);
    }

    public static String getStackTrace(Throwable t) {
        return Logger.stackTraceOf(t);
    }

    public static String getStackTraceString(Throwable t) {
        return Logger.stackTraceOf(t);
    }

    public static String stackTraceOf(Throwable t) {
        return Logger.stackTraceOf(t);
    }
}
