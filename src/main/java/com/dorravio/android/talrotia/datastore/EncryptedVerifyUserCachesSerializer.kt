/*
 * Stores VerifyUserResponseCache in encrypted form. Writes pass the protobuf bytes through a
 * StreamCrypto encrypting stream, and reads decrypt the input before parsing.
 */
package com.dorravio.android.talrotia.datastore

import androidx.datastore.core.Serializer
import app.crypto.StreamCrypto
import java.io.InputStream
import java.io.OutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class EncryptedVerifyUserCachesSerializer(
  private val cryptoManager: StreamCrypto
) : Serializer<VerifyUserResponseCache> {

  override val defaultValue: VerifyUserResponseCache = VerifyUserResponseCache.getDefaultInstance()

  override suspend fun readFrom(input: InputStream): VerifyUserResponseCache =
      try {
        // The parser reads from the decrypting view of the input, not from the raw file bytes.
        VerifyUserResponseCache.parseFrom(cryptoManager.decrypt(input))
      } catch (exception: Throwable) {
        defaultValue
      }

  override suspend fun writeTo(t: VerifyUserResponseCache, output: OutputStream) {
    // The encryption and stream writes run on Dispatchers.IO.
    withContext(Dispatchers.IO) {
      val enc = cryptoManager.encrypt(output)
      t.writeTo(enc)
      // The encrypting stream is closed here, inside the IO context, before writeTo returns.
      enc.close()
    }
  }
}
