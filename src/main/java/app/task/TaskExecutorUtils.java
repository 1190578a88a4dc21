/*
 * Static helper that runs a task on the provider's serial executor.
 */
package app.task;

public final class TaskExecutorUtils {

    public static void executeSerial(final TaskExecutorProvider provider, final Runnable task) {
        provider.getSerialTaskExecutor().execute(task);
    }
}
