/*
 * Declares how a value of type T has a default, is read from an input stream and is written to an
 * output stream, with corrupt data reported as CorruptionException.
 */
package app.store

import androidx.datastore.core.CorruptionException
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

interface Serializer<T> {
    val defaultValue: T

    @Throws(CorruptionException::class)
    suspend fun readFrom(input: InputStream): T

    @Throws(IOException::class)
    suspend fun writeTo(t: T, output: OutputStream)
}
