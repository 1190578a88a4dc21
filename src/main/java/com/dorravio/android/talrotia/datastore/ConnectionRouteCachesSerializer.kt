/*
 * Serializes RouteCacheState protobuf messages for a DataStore and writes the raw message bytes.
 */
package com.dorravio.android.talrotia.datastore

import androidx.datastore.core.Serializer
import java.io.InputStream
import java.io.OutputStream

internal object ConnectionRouteCachesSerializer : Serializer<RouteCacheState> {

  override val defaultValue: RouteCacheState = RouteCacheState.getDefaultInstance()

  override suspend fun readFrom(input: InputStream): RouteCacheState =
      try {
        RouteCacheState.parseFrom(input)
      } catch (exception: Throwable) {
        defaultValue
      }

  override suspend fun writeTo(t: RouteCacheState, output: OutputStream) {
    t.writeTo(output)
  }
}
