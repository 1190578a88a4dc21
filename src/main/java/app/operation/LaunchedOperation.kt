/*
 * Pairs an operation's LiveData state with a future that completes on its success.
 */
package app.operation

import androidx.lifecycle.LiveData
import com.google.common.util.concurrent.ListenableFuture

class LaunchedOperation(
    val state: LiveData<Operation2.OperationState>,
    val future: ListenableFuture<Operation2.OperationState.Success>,
) : Operation2
