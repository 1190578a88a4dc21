/*
 * Provides main-thread, serial and task-thread executors, plus a coroutine dispatcher, for running
 * tasks.
 */
package app.task;

import java.util.concurrent.Executor;

import rh.m0_2;

public interface TaskExecutorProvider {
    Executor getMainThreadExecutor();
    m0_2 getTaskCoroutineDispatcher();
    SerialExecutor getSerialTaskExecutor();
    void executeOnTaskThread(Runnable task);
}
