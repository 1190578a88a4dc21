/*
 * Converts DefaultResponse to and from JSON with Moshi. fromJson walks the object once, matches
 * each key against a fixed name list by index, fills local variables and then builds the response.
 * toJson writes all six keys in the same fixed order. Both directions share one String adapter for
 * every field.
 */
package com.dorravio.android.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class DefaultResponseJsonAdapter(moshi: Moshi) : JsonAdapter<DefaultResponse>() {

  /**
   * The order of these names sets the indices 0 to 5 that selectName returns in fromJson, so
   * reordering them without changing the when branches would put values in the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("returnCode", "returnMessage",
      "errorCode", "errorMessage", "statusCode", "displayMessage")
  /**
   * One String adapter is shared by all six fields; the last argument is only the property name
   * Moshi uses in its error messages.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "_returnCode")

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("DefaultResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): DefaultResponse {
      var _returnCode: String? = null
      var _returnMessage: String? = null
      var _errorCode: String? = null
      var _errorMessage: String? = null
      var _statusCode: String? = null
      var _displayMessage: String? = null
      reader.beginObject()
      while (reader.hasNext()) {
        // A key missing from the JSON leaves its variable null, and a key that appears twice keeps
        // the last value read.
        when(reader.selectName(options)) {
          0 -> _returnCode = stringAdapter.fromJson(reader)
          1 -> _returnMessage = stringAdapter.fromJson(reader)
          2 -> _errorCode = stringAdapter.fromJson(reader)
          3 -> _errorMessage = stringAdapter.fromJson(reader)
          4 -> _statusCode = stringAdapter.fromJson(reader)
          5 -> _displayMessage = stringAdapter.fromJson(reader)
          -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            reader.skipValue()
          }
        }
      }
      reader.endObject()
      // The response is built only after endObject, so a truncated object throws before any
      // DefaultResponse is returned.
      return DefaultResponse(
          _returnCode = _returnCode,
          _returnMessage = _returnMessage,
          _errorCode = _errorCode,
          _errorMessage = _errorMessage,
          _statusCode = _statusCode,
          _displayMessage = _displayMessage,
      )
  }

  override fun toJson(writer: JsonWriter, value_: DefaultResponse?) {
      if (value_ == null) {
        // A null response is rejected instead of being written as JSON null; wrapping the adapter
        // with nullSafe() is what allows null.
        throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }

      writer.beginObject()
      writer.name("returnCode")
      stringAdapter.toJson(writer, value_._returnCode)
      writer.name("returnMessage")
      stringAdapter.toJson(writer, value_._returnMessage)
      writer.name("errorCode")
      stringAdapter.toJson(writer, value_._errorCode)
      writer.name("errorMessage")
      stringAdapter.toJson(writer, value_._errorMessage)
      writer.name("statusCode")
      stringAdapter.toJson(writer, value_._statusCode)
      writer.name("displayMessage")
      stringAdapter.toJson(writer, value_._displayMessage)
      writer.endObject()
  }
}
