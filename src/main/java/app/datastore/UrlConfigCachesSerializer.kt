/*
 * Reads and writes a CacheSnapshot protobuf as plain bytes for a DataStore, with no encryption.
 * Input that fails to parse yields the default instance, and writing passes the message straight
 * to the output.
 */
package app.datastore

import androidx.datastore.core.Serializer
import com.dorravio.android.talrotia.datastore.CacheSnapshot
import java.io.InputStream
import java.io.OutputStream

object UrlConfigCachesSerializer : Serializer<CacheSnapshot> {
    override val defaultValue: CacheSnapshot = CacheSnapshot.getDefaultInstance()

    override suspend fun readFrom(input: InputStream): CacheSnapshot {
        return runCatching {
            CacheSnapshot.parseFrom(input)
        }.getOrNull() ?: defaultValue
    }

    override suspend fun writeTo(
        t: CacheSnapshot,
        output: OutputStream
    ) {
        t.writeTo(output)
    }
}
