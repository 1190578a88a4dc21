package app.datastore2

import androidx.datastore.core.CorruptionException
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * Reads and writes values of type [T] for DataStore and supplies the value used when no data exists yet.
 */
interface Serializer<T> {
    /**
     * Declared for stored bytes that cannot be parsed into a T.
     */
    @Throws(CorruptionException::class)
    suspend fun readFrom(input: InputStream): T
    @Throws(IOException::class)
    suspend fun writeTo(t: T, output: OutputStream)
    fun getDefaultValue(): T
}
