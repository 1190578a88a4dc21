package app.fileutil

import java.io.File

/**
 * Builds a file exception message from [file], an optional [other] file and an optional [reason].
 */
fun buildExceptionMessage(file: File, other: File?, reason: String?): String {
    // For example, "a.txt", "b.txt" and "exists" give "a.txt -> b.txt: exists".
    val sb = StringBuilder(file.toString())
    if (other != null) {
        sb.append(" -> ").append(other)
    }
    if (reason != null) {
        sb.append(": ").append(reason)
    }
    return sb.toString()
}
