/*
 * Runs a block on an executor and reports its outcome in two ways: a LiveData that starts as
 * InProgress, and a ListenableFuture. launchOperation creates both, submitOperation queues
 * runTraced on the executor, and runTraced runs the block inside an optional trace section.
 * runTraced then posts Success or Failure and completes the future to match.
 */
package app.operation

import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.concurrent.futures.CallbackToFutureAdapter.Completer
import androidx.lifecycle.MutableLiveData
import java.util.concurrent.Executor

fun submitOperation(
    executor: Executor,
    tracer: Tracer,
    label: String,
    block: () -> Unit,
    data: MutableLiveData<Operation2.OperationState>,
    completer: Completer<Operation2.OperationState.Success>,
) {
    // Returns immediately after queuing; the block, the state updates and the future's completion
    // all happen on the executor's thread.
    executor.execute {
        runTraced(tracer, label, block, data, completer)
    }
}

// Runs the block inside a trace section and reports its outcome to both the LiveData and the future
fun runTraced(
    tracer: Tracer,
    label: String,
    block: () -> Unit,
    data: MutableLiveData<Operation2.OperationState>,
    completer: Completer<Operation2.OperationState.Success>,
) {
    // isEnabled is read once, so endSection runs only when beginSection ran, even if tracing is
    // toggled during the block.
    val enabled = tracer.isEnabled
    try {
        if (enabled) {
            tracer.beginSection(label)
        }
        try {
            block()
            // postValue is used because this code runs on the executor's thread rather than the
            // main thread.
            data.postValue(Operation2.Success)
            completer.set(Operation2.Success)
        } catch (t: Throwable) {
            // Every Throwable, Errors included, is caught and reported as Failure and as the
            // future's exception instead of reaching the executor.
            data.postValue(Operation2.OperationState.Failure(t))
            completer.setException(t)
        }
    }
    finally {
        if (enabled) {
            tracer.endSection()
        }
    }
}

fun launchOperation(
    tracer: Tracer,
    label: String,
    executor: Executor,
    block: () -> Unit,
): Operation2 {
    val data = MutableLiveData<Operation2.OperationState>(Operation2.InProgress)
    // getFuture runs this lambda right away, so the block is submitted before launchOperation
    // returns.
    val future = CallbackToFutureAdapter.getFuture { completer ->
        submitOperation(
            executor, tracer, label,
            block,
            data, completer
        )
    }
    return LaunchedOperation(data, future)
}
