/*
 * Converts `BiometricUnRegistrationResponseObject` to and from JSON. `fromJson` fills six nullable
 * locals by matching key names and then calls the constructor with them. `toJson` emits the same
 * six keys in a fixed order. Both directions share one string adapter, built once when the adapter
 * is created.
 */
package com.dorravio.android.request.login.biometric_login.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class BiometricUnRegistrationResponseObjectJsonAdapter(
  moshi: Moshi
) : JsonAdapter<BiometricUnRegistrationResponseObject>() {
  /**
   * Each index, from 0 to 5, matches one branch in `fromJson`. Adding a key means appending it
   * here and adding a branch with the next index.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("returnCode", "returnMessage",
      "errorCode", "errorMessage", "statusCode", "displayMessage")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "_returnCode")

  /**
   * A capacity of 59 is 21 characters for the prefix, 37 for the class name and 1 for the closing
   * parenthesis.
   */
  override fun toString(): String = buildString(59) {
      append("GeneratedJsonAdapter(").append("BiometricUnRegistrationResponseObject")
        .append(')')
  }

  /**
   * Keys may arrive in any order. Missing keys stay null, and for a repeated key the last value
   * wins.
   */
  override fun fromJson(reader: JsonReader): BiometricUnRegistrationResponseObject {
    var _returnCode: String? = null
    var _returnMessage: String? = null
    var _errorCode: String? = null
    var _errorMessage: String? = null
    var _statusCode: String? = null
    var _displayMessage: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Since the options hold exactly six names, `selectName` can only return 0 to 5 or -1, so
      // the `when` needs no other branch.
      when (reader.selectName(options)) {
        0 -> _returnCode = stringAdapter.fromJson(reader)
        1 -> _returnMessage = stringAdapter.fromJson(reader)
        2 -> _errorCode = stringAdapter.fromJson(reader)
        3 -> _errorMessage = stringAdapter.fromJson(reader)
        4 -> _statusCode = stringAdapter.fromJson(reader)
        5 -> _displayMessage = stringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The unmatched name is still pending after `selectName`, so it is skipped first and
          // then its value. This lets the reply contain extra fields.
          reader.skipValue()
        }
      }
    }
    // Closes the object and checks that the reader is at its end. It must run before the result is
    // built.
    reader.endObject()
    return BiometricUnRegistrationResponseObject(
        _returnCode = _returnCode,
        _returnMessage = _returnMessage,
        _errorCode = _errorCode,
        _errorMessage = _errorMessage,
        _statusCode = _statusCode,
        _displayMessage = _displayMessage
    )
  }

  /**
   * A null root value is refused here with an exception. Nullable output needs the adapter to be
   * wrapped with `nullSafe()`.
   */
  override fun toJson(writer: JsonWriter, value_: BiometricUnRegistrationResponseObject?) {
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
    // This closes the object after all six keys, each written with its wire name.
    writer.endObject()
  }
}
