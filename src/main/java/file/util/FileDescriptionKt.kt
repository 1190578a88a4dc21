/*
 * Builds a path message, e.g. file a, other b, reason "denied" gives "a -> b: denied"; a null part
 * is left out.
 */
package file.util

import java.io.File

fun formatPathMessage(file: File, other: File?, reason: String?): String {
    val sb = StringBuilder(file.toString())
    if (other != null) {
        sb.append(" -> $other")
    }

    if (reason != null) {
        sb.append(": $reason")
    }

    return sb.toString()
}
