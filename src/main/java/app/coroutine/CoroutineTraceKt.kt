/*
 * Builds a labelled stack frame that reuses the file and line of a throwable's top frame.
 */
package app.coroutine

/**
 * Helpers for providing traceable coroutines
 */

const val COROUTINE_PREFIX = "_COROUTINE"

internal fun Throwable.createFrame(
    name: String
): StackTraceElement {
    // Requires a non-empty stack trace, since index 0 is the innermost frame.
    val reference = stackTrace[0]
    return StackTraceElement(
        COROUTINE_PREFIX + "." + name,
        "_",
        reference.fileName,
        reference.lineNumber
    )
}
