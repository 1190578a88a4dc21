/*
 * Converts PasskeyRegistrationResponseObject to and from a JSON object of seven string fields
 * using Moshi's streaming reader and writer. fromJson accepts the keys in any order, looks each
 * one up in options by index and reads its value through one shared String adapter. The object is
 * built only after the closing brace, so a key missing from the input leaves its field null.
 * toJson writes all seven keys in a fixed order, handing even null fields to the same String
 * adapter.
 */
package com.dorravio.android.request.login.passkey_login.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PasskeyRegistrationResponseObjectJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PasskeyRegistrationResponseObject>() {
  /**
   * The position of each name here is the index that the when branches in fromJson match on, so
   * adding or reordering a name means changing those branches to match.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("returnCode", "returnMessage",
      "errorCode", "errorMessage", "statusCode", "displayMessage", "passkeyToken")

  /**
   * A single String adapter is shared by all seven fields, since every one of them is a nullable
   * string.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "_returnCode")

  override fun toString(): String = buildString(55) {
      append("GeneratedJsonAdapter(").append("PasskeyRegistrationResponseObject").append(')') }

  override fun fromJson(reader: JsonReader): PasskeyRegistrationResponseObject {
    var _returnCode: String? = null
    var _returnMessage: String? = null
    var _errorCode: String? = null
    var _errorMessage: String? = null
    var _statusCode: String? = null
    var _displayMessage: String? = null
    var _passkeyToken: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName gives the key's index in options, for example 2 for "errorCode", or -1 for a
      // name not listed; if a key appears twice, the later value overwrites the earlier one.
      when (reader.selectName(options)) {
        0 -> _returnCode = stringAdapter.fromJson(reader)
        1 -> _returnMessage = stringAdapter.fromJson(reader)
        2 -> _errorCode = stringAdapter.fromJson(reader)
        3 -> _errorMessage = stringAdapter.fromJson(reader)
        4 -> _statusCode = stringAdapter.fromJson(reader)
        5 -> _displayMessage = stringAdapter.fromJson(reader)
        6 -> _passkeyToken = stringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The value must be skipped along with the name, or the next loop pass would start on
          // the unread value instead of the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return PasskeyRegistrationResponseObject(
        _returnCode = _returnCode,
        _returnMessage = _returnMessage,
        _errorCode = _errorCode,
        _errorMessage = _errorMessage,
        _statusCode = _statusCode,
        _displayMessage = _displayMessage,
        _passkeyToken = _passkeyToken
    )
  }

  override fun toJson(writer: JsonWriter, value_: PasskeyRegistrationResponseObject?) {
    // A null object is rejected rather than written as JSON null.
    if (value_ == null) {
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
    writer.name("passkeyToken")
    stringAdapter.toJson(writer, value_._passkeyToken)
    writer.endObject()
  }
}
