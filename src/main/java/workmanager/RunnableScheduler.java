package workmanager;

import androidx.annotation.NonNull;

/**
 * Schedules a runnable to execute at a particular time.
 */
public interface RunnableScheduler {
    /**
     * Schedules a callback to execute in delayMs
     *
     * @param runnable command containing the delayed task
     * @param delayMs  milliseconds from now to execute the runnable
     */
    void scheduleWithDelay(long delayMs, @NonNull Runnable runnable);

    /**
     * Cancels any operations for the specified runnable
     *
     * @param runnable command containing the delayed task
     */
    void cancel(@NonNull Runnable runnable);
}
