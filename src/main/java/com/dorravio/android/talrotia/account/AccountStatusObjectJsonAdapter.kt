/*
 * Converts AccountStatusObject to and from JSON for Moshi. fromJson matches each key to an index
 * in options, reads the value through the one shared string adapter, and clears one mask bit for
 * each key it finds. If all seven keys were seen, it calls the normal constructor. Otherwise it
 * uses reflection to call the Kotlin default-argument constructor, passing the mask so that
 * missing properties fall back to their declared defaults. toJson writes all seven keys in a fixed
 * order. The init block must set options and the adapter before either method runs.
 */
package com.dorravio.android.talrotia.account

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import com.squareup.moshi.JsonWriter as i_2
import com.squareup.moshi.internal.Util

class AccountStatusObjectJsonAdapter(moshi: Moshi) :
    JsonAdapter < AccountStatusObject > () {
    private val options: JsonReader.Options
    private val nullableStringAdapter: JsonAdapter<String?>
    /**
     * Caches the reflected constructor. If two threads race, each looks it up and stores an equal
     * Constructor, so the only cost is a repeated lookup.
     */
    @Volatile private var constructorRef: Constructor<AccountStatusObject>? = null
    override fun toString(): String {
        // The capacity of 41 is exactly the result length: 21 characters for the prefix, 19 for
        // the class name and 1 for the closing parenthesis.
        return buildString(41) {
            append("GeneratedJsonAdapter(").append("AccountStatusObject")
            append(')')
        }
    }

    override fun fromJson(reader: JsonReader): AccountStatusObject? {
        var constructorRef = constructorRef
        // Starts with all 32 bits set. Bit i stays set while the property at index i is missing,
        // which tells the default constructor to use its default for it.
        var _mask0 = -1
        var _clientAccCode: String? = null
        var _status: String? = null
        var _bannerMsg: String? = null
        var _popupHeader: String? = null
        var _popupMsg: String? = null
        var _disableKnownButton: String? = null
        var _url: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are dropped together with their values, so extra fields in the
                    // payload do no harm.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    _clientAccCode = nullableStringAdapter.fromJson(reader)
                    // The bit is cleared even when the JSON value is null, so an explicit null
                    // counts as present and overrides the default.
                    _mask0 = _mask0 and (1 shl 0).inv()
                }
                1 -> {
                    _status = nullableStringAdapter.fromJson(reader)
                    _mask0 = _mask0 and (1 shl 1).inv()
                }
                2 -> {
                    _bannerMsg = nullableStringAdapter.fromJson(reader)
                    _mask0 = _mask0 and (1 shl 2).inv()
                }
                3 -> {
                    _popupHeader = nullableStringAdapter.fromJson(reader)
                    _mask0 = _mask0 and (1 shl 3).inv()
                }
                4 -> {
                    _popupMsg = nullableStringAdapter.fromJson(reader)
                    _mask0 = _mask0 and (1 shl 4).inv()
                }
                5 -> {
                    _disableKnownButton = nullableStringAdapter.fromJson(reader)
                    _mask0 = _mask0 and (1 shl 5).inv()
                }
                6 -> {
                    _url = nullableStringAdapter.fromJson(reader)
                    _mask0 = _mask0 and (1 shl 6).inv()
                }
            }
        }
        reader.endObject()
        // Clearing bits 0 to 6 of -1 leaves -128. If only "url" is missing, bit 6 stays set and
        // the mask is -64, which takes the reflective path.
        if (_mask0 == -128) {
            return AccountStatusObject(_clientAccCode, _status, _bannerMsg, _popupHeader, _popupMsg,
                _disableKnownButton, _url)
        }
        if (constructorRef == null) {
            // The parameter types are the seven Strings, an int mask and the marker type, which
            // together form the signature of the synthetic default-argument constructor.
            constructorRef = AccountStatusObject::class.java.getDeclaredConstructor(
                String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            this.constructorRef = constructorRef
        }
    // The mask tells the constructor which arguments to replace with defaults; null fills the
    // marker slot.
    return constructorRef.newInstance(
            _clientAccCode, _status,_bannerMsg, _popupHeader,_popupMsg,_disableKnownButton,_url,
            _mask0, null
            )
    }

    override fun toJson(writer: i_2,  value_: AccountStatusObject?) {
        if (value_ == null) {
            // A null root value is rejected here; a caller that needs to write null has to wrap
            // this adapter with nullSafe.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("client_acc_code")
        nullableStringAdapter.toJson(writer, value_._clientAccCode)
        writer.name("status")
        nullableStringAdapter.toJson(writer, value_._status)
        writer.name("banner_msg")
        nullableStringAdapter.toJson(writer, value_._bannerMsg)
        writer.name("popup_header")
        nullableStringAdapter.toJson(writer, value_._popupHeader)
        writer.name("popup_msg")
        nullableStringAdapter.toJson(writer, value_._popupMsg)
        writer.name("disable_known_button")
        nullableStringAdapter.toJson(writer, value_._disableKnownButton)
        writer.name("url")
        nullableStringAdapter.toJson(writer, value_._url)
        writer.endObject()
    }

    init {
        // This order sets the indices 0 to 6 that selectName returns in fromJson, and with them
        // the mask bit for each property.
        options = JsonReader.Options.of("client_acc_code","status", "banner_msg",
            "popup_header", "popup_msg",
            "disable_known_button", "url")
        // A single nullable string adapter serves all seven properties, both for reading and for
        // writing.
        nullableStringAdapter = moshi.adapter(String::class.java, emptySet(), "_clientAccCode")
    }
}
