/*
 * Serializes LockedAccountsCache protobuf messages for a DataStore: reads go through the generated
 * parser and writes put the message bytes straight into the output stream.
 */
package com.dorravio.android.talrotia.datastore

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.Serializer
import com.google.protobuf.InvalidProtocolBufferException
import java.io.InputStream
import java.io.OutputStream

internal object BiometricLockedAccountsSerializer : Serializer<LockedAccountsCache> {

  override val defaultValue: LockedAccountsCache = LockedAccountsCache.getDefaultInstance()

  override suspend fun readFrom(input: InputStream): LockedAccountsCache =
      try {
        LockedAccountsCache.parseFrom(input)
      } catch (exception: InvalidProtocolBufferException) {
        throw CorruptionException("Cannot read proto", exception)
      }

  override suspend fun writeTo(t: LockedAccountsCache, output: OutputStream) {
    t.writeTo(output)
  }
}
