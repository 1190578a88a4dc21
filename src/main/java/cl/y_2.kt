/*
 * Adds completion with a value or an exception, each returning a Boolean result.
 */
package cl

interface y_2<T> : v0_2<T> {
    fun complete(value: T): Boolean

    fun completeExceptionally(exception: Throwable): Boolean
}
