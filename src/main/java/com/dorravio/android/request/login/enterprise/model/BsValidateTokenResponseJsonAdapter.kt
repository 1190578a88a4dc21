/*
 * Maps BsValidateTokenResponse to and from a JSON object with keys "type" and "status", both
 * handled by one String adapter. Neither parameter has a default, so fromJson always calls the
 * constructor directly, and a missing key leaves that field null.
 */
package com.dorravio.android.request.login.enterprise.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class BsValidateTokenResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<BsValidateTokenResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("type", "status")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "_type")

  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("BsValidateTokenResponse").append(')') }

  override
      fun fromJson(reader: JsonReader): BsValidateTokenResponse {
    var _type: String? = null
    var _status: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> _type = stringAdapter.fromJson(reader)
        // A repeated key overwrites the earlier value, so the last occurrence wins.
        1 -> _status = stringAdapter.fromJson(reader)
        else -> {
          // Unknown keys are skipped together with their values, so extra fields do not stop
          // parsing.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return BsValidateTokenResponse(
      _type = _type,
      _status = _status
    )
  }

  override
      fun toJson(writer: JsonWriter, value_: BsValidateTokenResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    stringAdapter.toJson(writer, value_._type)
    writer.name("status")
    stringAdapter.toJson(writer, value_._status)
    writer.endObject()
  }
}
