/*
 * Routes all logging through static methods that drop messages when enabled is false or logger is
 * null, and otherwise pass the matching Log level constant to the ILogger held in logger. The
 * default SystemLogger writes to logcat; assigning logger redirects every call in the process.
 */
package com.dorrotro.android.client.utils;

import android.util.Log;

public final class Logger {
	public static boolean enabled = true;
	public static ILogger logger = new SystemLogger();

	public interface ILogger {
		void println(int level, String tag, String msg);

		void println(int level, String tag, String msg, Throwable th);
	}

	private static class SystemLogger implements ILogger {

		@Override
		public void println(int level, String tag, String msg) {
			int maxLogSize = 4000;
			// Logcat truncates long entries, so longer messages are split into 4000-character
			// chunks; a 9000-character message prints as 4000, 4000 and 1000 characters.
			if (msg.length() > maxLogSize) {
				int i = 0;
				int charsLeft = msg.length();
				while (true) {
					int len = Math.min(charsLeft, maxLogSize);
					Log.println(level, tag, msg.substring(i, i + len));
					charsLeft -= len;
					if (charsLeft <= 0) {
						break;
					} else {
						i += len;
					}
				}
			} else {
				Log.println(level, tag, msg);
			}
		}

		@Override
		public void println(int level, String tag, String msg, Throwable th) {
			// Only ERROR keeps the stack trace through Log.e; other levels append the Throwable's
			// toString to the message and go through the chunking path.
			if (level == Log.ERROR) {
				Log.e(tag, msg, th);
			} else {
				println(level, tag, msg + ": " + th);
			}
		}
	}

	public static void v(String tag, String msg) {
		if (!enabled || logger == null) {
			return;
		}
		logger.println(Log.VERBOSE, tag, msg);
	}

	public static void d(String tag, String msg) {
		if (!enabled || logger == null) {
			return;
		}
		logger.println(Log.DEBUG, tag, msg);
	}

	public static void i(String tag, String msg) {
		if (!enabled || logger == null) {
			return;
		}
		logger.println(Log.INFO, tag, msg);
	}

	public static void w(String tag, String msg) {
		if (!enabled || logger == null) {
			return;
		}
		logger.println(Log.WARN, tag, msg);
	}

	public static void e(String tag, String msg) {
		if (!enabled || logger == null) {
			return;
		}
		logger.println(Log.ERROR, tag, msg);
	}

	public static void d(String tag, String msg, Throwable th) {
		if (!enabled || logger == null) {
			return;
		}
		logger.println(Log.DEBUG, tag, msg, th);
	}

	public static void i(String tag, String msg, Throwable th) {
		if (!enabled || logger == null) {
			return;
		}
		logger.println(Log.INFO, tag, msg, th);
	}

	public static void w(String tag, String msg, Throwable th) {
		if (!enabled || logger == null) {
			return;
		}
		logger.println(Log.WARN, tag, msg, th);
	}

	public static void e(String tag, String msg, Throwable th) {
		if (!enabled || logger == null) {
			return;
		}
		logger.println(Log.ERROR, tag, msg, th);
	}
}
