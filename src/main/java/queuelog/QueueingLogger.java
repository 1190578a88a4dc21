/*
 * Turns log calls into LoggingEvent records and appends them to a caller-supplied queue instead of
 * writing them out, so they can be processed later. Each event captures the time, level, logger
 * and its name, marker, message, arguments, throwable and the calling thread's name.
 */
package queuelog;

import java.util.Queue;

import org.slf4j.Marker;
import org.slf4j.event.Level;

import bo.BasicLogger;

public class QueueingLogger implements BasicLogger {

    public org.slf4j.helpers.c_2 logger;

    public String loggerName;

    public Queue<LoggingEvent> queue;

    public QueueingLogger(org.slf4j.helpers.c_2 super_Logger, Queue<LoggingEvent> queue) {
        this.logger = super_Logger;
        // The name is read once here and reused for each event.
        this.loggerName = super_Logger.getName();
        this.queue = queue;
    }

    public final void logEvent(Level level, Marker marker, String msg, Object[] arguments, Throwable throwable) {
        LoggingEvent loggingEvent = new LoggingEvent();

        loggingEvent.setTimeStamp(System.currentTimeMillis());
        loggingEvent.setLevel(level);
        loggingEvent.setLogger(logger);
        loggingEvent.setLoggerName(loggerName);
        loggingEvent.setMarker(marker);
        loggingEvent.setMessage(msg);
        loggingEvent.setThreadName(Thread.currentThread().getName());
        loggingEvent.setArgumentArray(arguments);
        loggingEvent.setThrowable(throwable);

        // Queue.add throws if a capacity-bounded queue is full.
        queue.add(loggingEvent);
    }

    public final void logThrowableOnly(Level level, Marker marker, String msg, Throwable throwable) {
        logEvent(level, marker, msg, null, throwable);
    }

    @Override
    public String getName() {
        return loggerName;
    }

    @Override
    public void warn(String msg, Throwable throwable) {
        logThrowableOnly(Level.WARN, null, msg, throwable);
    }
}
