/*
 * Moshi adapter that reads and writes PasskeyJwtTokenResponseObject as a flat JSON object of seven
 * nullable strings. fromJson matches keys against options by index and gathers the values in
 * locals before it builds the object. toJson writes every field back under the same names.
 */
package com.dorravio.android.request.login.passkey_login.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PasskeyJwtTokenResponseObjectJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PasskeyJwtTokenResponseObject>() {
    /**
     * selectName returns the position in this list, so index 0 is returnCode and index 6 is
     * jwtToken; the when branches in fromJson depend on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "returnCode", "returnMessage", "errorCode", "errorMessage", "statusCode",
        "displayMessage", "jwtToken"
    )
    /**
     * One String? adapter serves all seven fields, since each field has the same type.
     */
    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "_returnCode")

    override fun toString(): String {
        return "GeneratedJsonAdapter(PasskeyJwtTokenResponseObject)"
    }

    override fun fromJson(reader: JsonReader): PasskeyJwtTokenResponseObject {
        // Each local starts null, so a key absent from the JSON stays null, and a repeated key
        // overwrites the earlier value. For {"jwtToken":"t","x":1}, only jwtToken is set and "x"
        // is skipped.
        var returnCode: String? = null
        var returnMessage: String? = null
        var errorCode: String? = null
        var errorMessage: String? = null
        var statusCode: String? = null
        var displayMessage: String? = null
        var jwtToken: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> returnCode = stringAdapter.fromJson(reader)

                1 -> returnMessage = stringAdapter.fromJson(reader)

                2 -> errorCode = stringAdapter.fromJson(reader)

                3 -> errorMessage = stringAdapter.fromJson(reader)

                4 -> statusCode = stringAdapter.fromJson(reader)

                5 -> displayMessage = stringAdapter.fromJson(reader)

                6 -> jwtToken = stringAdapter.fromJson(reader)

                -1 -> {
                    // selectName leaves an unmatched name unread, so both the name and its value
                    // must be skipped, or the loop would not move forward.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        val returnObject =
            PasskeyJwtTokenResponseObject(
                returnCode, returnMessage, errorCode, errorMessage, statusCode,
                displayMessage, jwtToken
            )
        return returnObject
    }

    /**
     * Every key is written, in the same order as options, whatever its value.
     */
    override fun toJson(writer: JsonWriter, value_: PasskeyJwtTokenResponseObject?) {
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
        writer.name("jwtToken")
        stringAdapter.toJson(writer, value_._jwtToken)
        writer.endObject()
    }
}
