/*
 * Reads and writes VerifyCompanyObject as a JSON object of ten string fields with Moshi's
 * streaming API. fromJson walks the object's keys in any order, maps each one to an index through
 * options and reads its value with one shared String adapter. Unlisted keys are skipped, and any
 * listed key that is absent stays null. The object is constructed only after endObject, so the
 * whole input object must be consumed first. toJson emits all ten keys in the same order as
 * options.
 */
package com.dorravio.android.request.login.ums.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class VerifyCompanyObjectJsonAdapter(
        moshi: Moshi
): JsonAdapter<VerifyCompanyObject>() {
    /**
     * Indexes 0 to 5 are the shared response fields and 6 to 9 are web, status, mobile and
     * company; the when in fromJson depends on this exact order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("returnCode",
        "returnMessage", "errorCode", "errorMessage", "statusCode", "displayMessage",
        "web", "status", "mobile", "company")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "_returnCode")

    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("VerifyCompanyObject").append(')') }

    override fun fromJson(reader: JsonReader): VerifyCompanyObject {
        var _returnCode: String? = null
        var _returnMessage: String? = null
        var _errorCode: String? = null
        var _errorMessage: String? = null
        var _statusCode: String? = null
        var _displayMessage: String? = null
        var _web: String? = null
        var _status: String? = null
        var _mobile: String? = null
        var _company: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A key listed twice in the input keeps only its last value, because each branch
            // simply reassigns its local variable.
            when (reader.selectName(options)) {
                0 -> _returnCode = stringAdapter.fromJson(reader)
                1 -> _returnMessage = stringAdapter.fromJson(reader)
                2 -> _errorCode = stringAdapter.fromJson(reader)
                3 -> _errorMessage = stringAdapter.fromJson(reader)
                4 -> _statusCode = stringAdapter.fromJson(reader)
                5 -> _displayMessage = stringAdapter.fromJson(reader)
                6 -> _web = stringAdapter.fromJson(reader)
                7 -> _status = stringAdapter.fromJson(reader)
                8 -> _mobile = stringAdapter.fromJson(reader)
                9 -> _company = stringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the value as well as the name keeps the reader aligned on the next
                    // key for hasNext and selectName.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // status and mobile go in exactly as read, possibly null; the getters on
        // VerifyCompanyObject turn a null into an empty string only when isTerminated is
        // evaluated.
        return VerifyCompanyObject(
            _returnCode = _returnCode,
            _returnMessage = _returnMessage,
            _errorCode = _errorCode,
            _errorMessage = _errorMessage,
            _statusCode = _statusCode,
            _displayMessage = _displayMessage,
            _web = _web,
                _status = _status,
                _mobile = _mobile,
                _company = _company
        )
    }

    override fun toJson(writer: JsonWriter, value_: VerifyCompanyObject?) {
        if (value_ == null) {
            // Writing a null object throws instead of producing JSON null.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every field is passed to the String adapter even when it is null, so this method never
        // drops a key on its own.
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
        writer.name("web")
        stringAdapter.toJson(writer, value_._web)
        writer.name("status")
        stringAdapter.toJson(writer, value_._status)
        writer.name("mobile")
        stringAdapter.toJson(writer, value_._mobile)
        writer.name("company")
        stringAdapter.toJson(writer, value_._company)
        writer.endObject()
    }
}
