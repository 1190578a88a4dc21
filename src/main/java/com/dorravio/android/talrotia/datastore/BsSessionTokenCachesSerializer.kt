/*
 * Serializes UserSession protobuf messages for a DataStore and writes the raw message bytes.
 */
package com.dorravio.android.talrotia.datastore

import androidx.datastore.core.Serializer
import java.io.InputStream
import java.io.OutputStream

internal object BsSessionTokenCachesSerializer : Serializer<UserSession> {

  override val defaultValue: UserSession = UserSession.getDefaultInstance()

  override suspend fun readFrom(input: InputStream): UserSession =
      try {
        UserSession.parseFrom(input)
      } catch (exception: Throwable) {
        defaultValue
      }

  override suspend fun writeTo(t: UserSession, output: OutputStream) {
    t.writeTo(output)
  }
}
