/*
 * Static logging front end over Android's Log class. Each level has a variant that uses defaultTag
 * and a variant that takes a tag, and both go through writeChunked with the sink for that level.
 * Nothing is written until setEnabled(true) is called. Messages longer than maxChunkLength are
 * split into several consecutive Log calls.
 */
package com.qualevik.fido.client.sdk.logging;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Logger {

	/**
	 * Starts false, so every log call is dropped until setEnabled(true) is called.
	 */
	private static boolean enabled;

	public static String defaultTag = "DaonFidoSdk";

	private static int maxChunkLength = 4000;


	public static void setEnabled(boolean newEnabled) {
		enabled = newEnabled;
	}

	public static void logDebug(String message) {
		Logger.logDebug(defaultTag, message);
	}

	public static void logError(String message) {
		Logger.logError(defaultTag, message);
	}

	public static void logWarn(String message) {
		Logger.logWarn(defaultTag, message);
	}

	public static void logVerbose(String message) {
		Logger.logVerbose(defaultTag, message);
	}

	public static void logDebug(String tag, String message) {
		writeChunked(tag, message, debugWriter);
	}

	public static void logError(String tag, String message) {
		writeChunked(tag, message, errorWriter);
	}

	public static void logWarn(String tag, String message) {
		writeChunked(tag, message, warnWriter);
	}

	public static void logVerbose(String tag, String message) {
		writeChunked(tag, message, verboseWriter);
	}

	// Messages longer than maxChunkLength are written in several pieces
	private static void writeChunked(String tag, String message, LogSink sink) {
		// Null messages are ignored. For a long message, begin and end advance by maxChunkLength,
		// and end is clamped to length. For example, 9000 characters with a limit of 4000 are
		// written as [0,4000), [4000,8000) and [8000,9000), and the loop stops once end equals
		// length.
		if (enabled && (message != null)) {
			int length = message.length();
			if (length <= maxChunkLength) {
				sink.write(tag, message);
			} else {
				int begin = 0; int end = maxChunkLength;
				boolean done = false;
				do {
					sink.write(tag, message.substring(begin, end));
					if(end == length) {
						done = true;
					} else {
						begin += maxChunkLength;
						end += maxChunkLength;
						if(end > length) {
							end = length;
						}
					}
				} while (!done);
			}
		}
	}

	// Returns a string of the call stack
	public static String stackTraceOf(Throwable t) {
        StringWriter errors = new StringWriter();
        // The auto-flushing PrintWriter feeds the StringWriter buffer, which collects the whole
        // printed trace, including any cause chain.
        t.printStackTrace(new PrintWriter(errors, true));
        return errors.getBuffer().toString();
	}

	/**
	 * One Log level seen as a sink; writeChunked calls write once per chunk, and each
	 * implementation returns what the matching android.util.Log call returns.
	 */
	public interface LogSink {

		int write(String tag, String message);

	}

	public static class VerboseWriter implements LogSink {

		private VerboseWriter() {}

		@Override
		public int write(String tag, String message) {
			return Log.v(tag, message);
		}

	}

	public static class DebugWriter implements LogSink {

		private DebugWriter() {}

		@Override
		public int write(String tag, String message) {
			return Log.d(tag, message);
		}

	}

	public static class ErrorWriter implements LogSink {

		private ErrorWriter() {}

		@Override
		public int write(String tag, String message) {
			return Log.e(tag, message);
		}

	}

	public static class WarnWriter implements LogSink {

		private WarnWriter() {}

		@Override
		public int write(String tag, String message) {
			return Log.w(tag, message);
		}

	}

	/**
	 * One shared sink per level, chosen by the tag-taking log methods. The private constructors
	 * mean only Logger creates them.
	 */
	private static VerboseWriter verboseWriter = new VerboseWriter();

	private static DebugWriter debugWriter = new DebugWriter();

	private static ErrorWriter errorWriter = new ErrorWriter();

	private static WarnWriter warnWriter = new WarnWriter();

}
