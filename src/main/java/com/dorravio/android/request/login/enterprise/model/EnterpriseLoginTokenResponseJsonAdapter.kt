/*
 * Converts EnterpriseLoginTokenResponse to and from a JSON object with the single key "token".
 * fromJson keeps the last "token" value seen and ignores other keys. It builds the response
 * directly, since no parameter has a default.
 */
package com.dorravio.android.request.login.enterprise.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class EnterpriseLoginTokenResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<EnterpriseLoginTokenResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("token")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "_token")

  override fun toString(): String = buildString(50) {
      append("GeneratedJsonAdapter(").append("EnterpriseLoginTokenResponse").append(')') }

  override
      fun fromJson(reader: JsonReader): EnterpriseLoginTokenResponse {
    var _token: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> _token = stringAdapter.fromJson(reader)
        else -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A body without "token" yields a null _token, which the model's token accessor turns into an
    // empty string.
    return EnterpriseLoginTokenResponse(
      _token = _token
    )
  }

  override
      fun toJson(writer: JsonWriter, value_: EnterpriseLoginTokenResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // The key is always written; whether a null value appears depends on the writer's null
    // handling.
    writer.beginObject()
    writer.name("token")
    stringAdapter.toJson(writer, value_._token)
    writer.endObject()
  }
}
