package workmanager;

/**
 * Logging abstraction with a single global instance.
 * <p>
 * The global instance can be set once; otherwise a {@link LogcatLogger} is used.
 */
public abstract class Logger {

    /**
     * Longest worker name kept in a tag. The final tag is at most 3 + 20 = 23 characters.
     */
    private static final int MAX_TAG_LENGTH = 20;

    private static volatile Logger instance = null;
    private static final Object LOCK = new Object();

    /**
     * Gets the global logger object.
     *
     * @return a global {@link Logger}.
     */
    public static Logger get() {
        // The default logger is created lazily under the lock. It prints DEBUG and above, so
        // VERBOSE messages are dropped.
        synchronized (LOCK) {
            if (instance == null) {
                instance = new LogcatLogger(android.util.Log.DEBUG);
            }
            return instance;
        }
    }

    /**
     * Sets the global logger object, unless one is already set.
     *
     * @param logger a {@link Logger} to set.
     */
    public static void setLogger(Logger logger) {
        // The first logger set wins. Once get() has run, the default is installed and later calls
        // are ignored. Passing null leaves no logger, so get() falls back to the default.
        synchronized (LOCK) {
            if (instance == null) {
                instance = logger;
            }
        }
    }

    /**
     * @param workerClassName the name to prefix.
     * @return A tag prefixed with "WM-".
     */
    public static String tagWithPrefix(String workerClassName) {
        // Prefix with "WM-" and truncate names longer than the max tag length.
        int length = workerClassName.length();
        // Capacity is 3 for the prefix plus 20 for the name.
        StringBuilder str = new StringBuilder(23);
        str.append("WM-");
        // A name of exactly 20 characters takes the substring branch and stays whole. A
        // 25-character name keeps its first 20 characters. A null name throws
        // NullPointerException.
        if (length < MAX_TAG_LENGTH) {
            str.append(workerClassName);
        } else {
            str.append(workerClassName.substring(0, MAX_TAG_LENGTH));
        }
        return str.toString();
    }

    /**
     * @param loggingLevel a log level; not used by this class.
     */
    public Logger(int loggingLevel) {
    }

    /**
     * Sends a {@link android.util.Log#DEBUG} log message.
     *
     * @param tag     The component that produced the log statement.
     * @param message The log message.
     */
    public abstract void debug(String tag, String message);

    /**
     * Sends a {@link android.util.Log#ERROR} log message.
     *
     * @param tag     The component that produced the log statement.
     * @param message The log message.
     */
    public abstract void error(String tag, String message);

    /**
     * Sends a {@link android.util.Log#INFO} log message.
     *
     * @param tag     The component that produced the log statement.
     * @param message The log message.
     */
    public abstract void info(String tag, String message);

    /**
     * Sends a {@link android.util.Log#VERBOSE} log message.
     *
     * @param tag     The component that produced the log statement.
     * @param message The log message.
     */
    public abstract void verbose(String tag, String message);

    /**
     * Sends a {@link android.util.Log#WARN} log message.
     *
     * @param tag     The component that produced the log statement.
     * @param message The log message.
     */
    public abstract void warning(String tag, String message);

    /**
     * Sends a {@link android.util.Log#DEBUG} log message.
     *
     * @param tag       The component that produced the log statement.
     * @param message   The log message.
     * @param throwable An exception.
     */
    public abstract void debug(String tag, String message, Throwable throwable);

    /**
     * Sends a {@link android.util.Log#ERROR} log message.
     *
     * @param tag       The component that produced the log statement.
     * @param message   The log message.
     * @param throwable An exception.
     */
    public abstract void error(String tag, String message, Throwable throwable);

    /**
     * Sends a {@link android.util.Log#INFO} log message.
     *
     * @param tag       The component that produced the log statement.
     * @param message   The log message.
     * @param throwable An exception.
     */
    public abstract void info(String tag, String message, Throwable throwable);

    /**
     * Sends a {@link android.util.Log#WARN} log message.
     *
     * @param tag       The component that produced the log statement.
     * @param message   The log message.
     * @param throwable An exception.
     */
    public abstract void warning(String tag, String message, Throwable throwable);

    /**
     * A {@link Logger} implementation that logs to {@code logcat}.
     */
    public static class LogcatLogger extends Logger {

        /**
         * Minimum level that is printed. Messages below it are silently dropped.
         */
        private final int level;

        /**
         * Creates a new {@link Logger} for a given log level.
         *
         * @param loggingLevel a log level.
         */
        public LogcatLogger(int loggingLevel) {
            super(loggingLevel);
            level = loggingLevel;
        }

        @Override
        public void debug(String tag, String message) {
            // Android log levels rise from VERBOSE to ERROR, so a message prints only when its
            // level is at or above the configured one. For example, a logger at WARN drops debug
            // and info messages but prints warnings and errors.
            if (level <= android.util.Log.DEBUG) {
                android.util.Log.d(tag, message);
            }
        }

        @Override
        public void error(String tag, String message) {
            if (level <= android.util.Log.ERROR) {
                android.util.Log.e(tag, message);
            }
        }

        @Override
        public void info(String tag, String message) {
            if (level <= android.util.Log.INFO) {
                android.util.Log.i(tag, message);
            }
        }

        @Override
        public void verbose(String tag, String message) {
            if (level <= android.util.Log.VERBOSE) {
                android.util.Log.v(tag, message);
            }
        }

        @Override
        public void warning(String tag, String message) {
            if (level <= android.util.Log.WARN) {
                android.util.Log.w(tag, message);
            }
        }

        @Override
        public void debug(String tag, String message, Throwable throwable) {
            if (level <= android.util.Log.DEBUG) {
                android.util.Log.d(tag, message, throwable);
            }
        }

        @Override
        public void error(String tag, String message, Throwable throwable) {
            if (level <= android.util.Log.ERROR) {
                android.util.Log.e(tag, message, throwable);
            }
        }

        @Override
        public void info(String tag, String message, Throwable throwable) {
            if (level <= android.util.Log.INFO) {
                android.util.Log.i(tag, message, throwable);
            }
        }

        @Override
        public void warning(String tag, String message, Throwable throwable) {
            if (level <= android.util.Log.WARN) {
                android.util.Log.w(tag, message, throwable);
            }
        }
    }
}
