/*
 * Serializes CacheStore protobuf messages for a DataStore and writes the raw message bytes.
 */
package com.dorravio.android.talrotia.datastore

import androidx.datastore.core.Serializer
import java.io.InputStream
import java.io.OutputStream

internal object UrlConfigCachesSerializer : Serializer<CacheStore> {

  override val defaultValue: CacheStore = CacheStore.getDefaultInstance()

  override suspend fun readFrom(input: InputStream): CacheStore =
      try {
        CacheStore.parseFrom(input)
      } catch (exception: Throwable) {
        defaultValue
      }

  override suspend fun writeTo(t: CacheStore, output: OutputStream) {
    t.writeTo(output)
  }
}
