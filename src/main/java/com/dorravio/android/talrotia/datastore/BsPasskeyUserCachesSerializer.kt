package com.dorravio.android.talrotia.datastore

import androidx.datastore.core.Serializer
import java.io.InputStream
import java.io.OutputStream

internal object BsPasskeyUserCachesSerializer : Serializer<OrderBookEntry> {

  override val defaultValue: OrderBookEntry = OrderBookEntry.getDefaultInstance()

  /**
   * Any read error falls back to an empty store, so every passkey lookup then reads as not
   * registered.
   */
  override suspend fun readFrom(input: InputStream): OrderBookEntry =
      try {
        OrderBookEntry.parseFrom(input)
      } catch (exception: Throwable) {
        defaultValue
      }

  override suspend fun writeTo(t: OrderBookEntry, output: OutputStream) {
    t.writeTo(output)
  }
}
