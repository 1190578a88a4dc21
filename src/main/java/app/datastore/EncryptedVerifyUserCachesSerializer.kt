/*
 * Stores a UserVerifyCache protobuf for a DataStore in encrypted form, using CryptoManager to wrap
 * both directions of the stream. readFrom decrypts and then parses the input. writeTo serializes
 * into an encrypting wrapper around the output on the IO dispatcher, then closes that wrapper.
 */
package app.datastore

import androidx.datastore.core.Serializer
import app.crypto.CryptoManager
import com.dorravio.android.talrotia.datastore.UserVerifyCache
import java.io.InputStream
import java.io.OutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EncryptedVerifyUserCachesSerializer(
    private val cryptoManager: CryptoManager
) : Serializer<UserVerifyCache> {
    override val defaultValue: UserVerifyCache = UserVerifyCache.getDefaultInstance()

    override suspend fun readFrom(input: InputStream): UserVerifyCache {
        // Any exception from decryption or parsing, such as unreadable bytes, gives defaultValue
        // instead of failing the read.
        return runCatching {
            UserVerifyCache.parseFrom(cryptoManager.decrypt(input))
        }.getOrNull() ?: defaultValue
    }

    override suspend fun writeTo(
        value: UserVerifyCache,
        output: OutputStream
    ) = withContext(Dispatchers.IO) {
        val outputStream = cryptoManager.encrypt(output)
        value.writeTo(outputStream)
        outputStream.close()
    }
}
