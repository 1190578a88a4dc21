/*
 * Converts BmpChartTokenResponse to and from a JSON object with the keys valid and token through
 * one Moshi String adapter. It keeps no field mask and no cached constructor: fromJson always
 * calls the primary constructor directly. toJson writes both keys and refuses a null object.
 */
package com.dorravio.android.request.general.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress("unused", "DEPRECATION", "UNCHECKED_CAST", "RedundantNullableReturnType",
    "ReplaceGetOrSet", "LocalVariableName", "RedundantSuppression", "ClassName")
class BmpChartTokenResponseJsonAdapter(moshi: Moshi) : JsonAdapter<BmpChartTokenResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("valid", "token")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "_valid")

    override fun toString(): String = buildString(43) { append("GeneratedJsonAdapter(").append("BmpChartTokenResponse").append(')') }

    override fun fromJson(reader: JsonReader): BmpChartTokenResponse {
        reader.beginObject()

        var _valid: String? = null
        var _token: String? = null
        // A key that is missing just leaves its local as null, and that null is passed to the
        // constructor because both parameters are nullable. Unknown keys are skipped.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    _valid = stringAdapter.fromJson(reader)
                }
                1 -> {
                    _token = stringAdapter.fromJson(reader)
                }
            }
        }
        reader.endObject()

        // Both nullable values are passed straight through. The model's isValid and token getters
        // then decide how null is read.
        return BmpChartTokenResponse(
            _valid,
            _token,
        )
    }

    override fun toJson(writer: JsonWriter, value: BmpChartTokenResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("valid")
        stringAdapter.toJson(writer, value._valid)
        writer.name("token")
        stringAdapter.toJson(writer, value._token)
        writer.endObject()
    }
}
