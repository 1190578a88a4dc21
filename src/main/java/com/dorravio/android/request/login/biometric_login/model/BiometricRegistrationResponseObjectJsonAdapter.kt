/*
 * Reads and writes `BiometricRegistrationResponseObject` as JSON. `fromJson` walks the object one
 * key at a time, matching each name against a fixed list and storing its value in a local
 * variable. It then builds the data class from those locals. `toJson` writes the same seven keys
 * back in a fixed order. Both directions share one nullable string adapter, so every field is
 * handled as a plain string or null.
 */
package com.dorravio.android.request.login.biometric_login.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class BiometricRegistrationResponseObjectJsonAdapter(
  moshi: Moshi
) : JsonAdapter<BiometricRegistrationResponseObject>() {
  /**
   * The position of each name in this list is the index that `selectName` returns. The branches in
   * `fromJson` depend on that index, so the order here and the `when` cases must change together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("returnCode", "returnMessage",
      "errorCode", "errorMessage", "statusCode", "displayMessage", "biomToken")

  /**
   * One adapter serves all seven fields, since each is a `String?`. The name given here only
   * labels the adapter; it does not limit which field it decodes.
   */
  private val stringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "_returnCode")

  /**
   * A capacity of 57 is the exact length: 21 characters for the prefix, 35 for the class name and
   * 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(57) {
      append("GeneratedJsonAdapter(").append("BiometricRegistrationResponseObject")
        .append(')')
  }

  /**
   * Any key that is absent leaves its local at null. If a key appears twice, the later value
   * overwrites the earlier one. An explicit JSON null also gives null, and because `token` falls
   * back to an empty string, such a reply never fails.
   */
  override fun fromJson(reader: JsonReader): BiometricRegistrationResponseObject {
    var _returnCode: String? = null
    var _returnMessage: String? = null
    var _errorCode: String? = null
    var _errorMessage: String? = null
    var _statusCode: String? = null
    var _displayMessage: String? = null
    var _token: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> _returnCode = stringAdapter.fromJson(reader)
        1 -> _returnMessage = stringAdapter.fromJson(reader)
        2 -> _errorCode = stringAdapter.fromJson(reader)
        3 -> _errorMessage = stringAdapter.fromJson(reader)
        4 -> _statusCode = stringAdapter.fromJson(reader)
        5 -> _displayMessage = stringAdapter.fromJson(reader)
        6 -> _token = stringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // `selectName` leaves an unmatched name unconsumed, so the name must be skipped before
          // its value. Unknown keys are therefore ignored rather than treated as errors.
          reader.skipValue()
        }
      }
    }
    // Closes the object and checks that the reader is at its end. It must run before the result is
    // built.
    reader.endObject()
    return BiometricRegistrationResponseObject(
        _returnCode = _returnCode,
        _returnMessage = _returnMessage,
        _errorCode = _errorCode,
        _errorMessage = _errorMessage,
        _statusCode = _statusCode,
        _displayMessage = _displayMessage,
        _token = _token
    )
  }

  /**
   * The adapter itself accepts no null root value. A null is rejected with an exception rather
   * than written as JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: BiometricRegistrationResponseObject?) {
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
    // The token goes back out under its wire name, not the property name `token` or `_token`.
    writer.name("biomToken")
    stringAdapter.toJson(writer, value_._token)
    writer.endObject()
  }
}
