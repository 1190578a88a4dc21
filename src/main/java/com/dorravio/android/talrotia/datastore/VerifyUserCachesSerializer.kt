/*
 * Serializes VerifyUserResponseCache as plain, unencrypted protobuf bytes for a DataStore.
 */
package com.dorravio.android.talrotia.datastore

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.Serializer
import com.google.protobuf.InvalidProtocolBufferException
import java.io.InputStream
import java.io.OutputStream

internal object VerifyUserCachesSerializer : Serializer<VerifyUserResponseCache> {

  override val defaultValue: VerifyUserResponseCache = VerifyUserResponseCache.getDefaultInstance()

  override suspend fun readFrom(input: InputStream): VerifyUserResponseCache =
      try {
        VerifyUserResponseCache.parseFrom(input)
      } catch (exception: InvalidProtocolBufferException) {
        throw CorruptionException("Cannot read proto", exception)
      }

  override suspend fun writeTo(t: VerifyUserResponseCache, output: OutputStream) {
    t.writeTo(output)
  }
}
