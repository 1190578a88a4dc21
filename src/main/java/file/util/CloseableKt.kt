package file.util

import java.io.Closeable

/**
 * Closes a given [Closeable] after use.
 * Ensures that a [cause] exception is handled properly.
 *
 * @param cause an exception thrown by the code that used this resource, if any.
 */
public inline fun Closeable?.closeFinally(cause: Throwable?) {
    when {
        this == null -> {}
        cause == null -> close()
        else ->
            try {
                close()
            } catch (closeException: Throwable) {
                // The exception that cause holds stays primary, and a failure in close is attached
                // to it as suppressed.
                cause.addSuppressed(closeException)
            }
    }
}
