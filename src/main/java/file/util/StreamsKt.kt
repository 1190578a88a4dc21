package file.util

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream

/**
 * Copies this stream to the given output stream, returning the number of bytes copied
 *
 * **Note** It is the caller's responsibility to close both of these resources.
 */
fun InputStream.copyTo(out: OutputStream, bufferSize: Int = 8192): Long {
    var bytesCopied: Long = 0
    val buffer = ByteArray(bufferSize)

    var bytes = read(buffer)
    // read returns -1 only at end of stream, and a zero-byte read keeps the loop going.
    while (bytes >= 0) {
        out.write(buffer, 0, bytes)
        bytesCopied += bytes
        bytes = read(buffer)
    }

    return bytesCopied
}

fun InputStream.readBytes(): ByteArray {
    // The size comes from available(), which is only an estimate, and is never below 8192.
    val buffer = ByteArrayOutputStream(maxOf(8192, available()))
    copyTo(buffer)
    return buffer.toByteArray()
}
