/*
 * Serializes the passkey user caches DataStore as one OrderBookEntry protobuf message, read from
 * and written to the store's file stream.
 */
package com.dorravio.android.talrotia.datastore

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.Serializer
import com.google.protobuf.InvalidProtocolBufferException
import java.io.InputStream
import java.io.OutputStream

internal object BsPasskeyUserCachesSerializer : Serializer<OrderBookEntry> {

  /**
   * DataStore uses this empty message while no file exists.
   */
  override val defaultValue: OrderBookEntry = OrderBookEntry.getDefaultInstance()

  /**
   * Unparseable data is reported as a [CorruptionException]; other read errors propagate to the
   * caller.
   */
  override suspend fun readFrom(input: InputStream): OrderBookEntry =
      try {
        OrderBookEntry.parseFrom(input)
      } catch (exception: InvalidProtocolBufferException) {
        // CorruptionException lets a configured DataStore corruption handler replace the data.
        throw CorruptionException("Cannot read passkey user caches.", exception)
      }

  override suspend fun writeTo(t: OrderBookEntry, output: OutputStream) {
    t.writeTo(output)
  }
}
