/*
 * Executor that can also report whether it still has tasks waiting.
 */
package app.task;

import java.util.concurrent.Executor;

public interface SerialExecutor extends Executor {

    boolean hasPendingTasks();
}
