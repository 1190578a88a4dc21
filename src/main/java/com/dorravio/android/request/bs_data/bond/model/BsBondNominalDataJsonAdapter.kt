/*
 * Reads and writes BsBondNominalData as a JSON object with exchangeCode, productCode and
 * defaultNominal, each handled by one Moshi String adapter. During fromJson, each key that is
 * found clears a bit in an int mask. A fully cleared low three bits selects the ordinary
 * constructor. Any other mask goes to the reflective constructor with default parameters. That
 * reflective constructor is looked up on first need and kept in a volatile field for later calls.
 */
package com.dorravio.android.request.bs_data.bond.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker

@Suppress("unused", "DEPRECATION", "UNCHECKED_CAST", "RedundantNullableReturnType",
    "ReplaceGetOrSet", "LocalVariableName", "RedundantSuppression", "ClassName")
class BsBondNominalDataJsonAdapter(moshi: Moshi) : JsonAdapter<BsBondNominalData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("exchangeCode", "productCode",
        "defaultNominal")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "exchangeCode")

    @Volatile
    private var constructorRef: Constructor<BsBondNominalData>? = null

    override fun toString(): String = buildString(39) { append("GeneratedJsonAdapter(").append("BsBondNominalData").append(')') }

    override fun fromJson(reader: JsonReader): BsBondNominalData {
        // The mask begins at -1, all ones. Clearing bit 0, 1 or 2 records exchangeCode,
        // productCode or defaultNominal in turn.
        var mask = -1
        reader.beginObject()

        var _exchangeCode: String? = null
        var _productCode: String? = null
        var _defaultNominal: String? = null
        while (reader.hasNext()) {
            // The indices 0 to 2 follow the key order given to options. Reordering one side
            // without the other would store values in the wrong properties.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    _exchangeCode = stringAdapter.fromJson(reader)
                    // Clearing bit 0 happens whatever the value is, so "exchangeCode": null counts
                    // as present and overrides a default.
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    _productCode = stringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    _defaultNominal = stringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffb.toInt()
                }
            }
        }
        reader.endObject()

        // Only the case where all three keys were read is handled without reflection. With
        // productCode missing, for instance, mask ends as 0xfffffffa, not 0xfffffff8.
        return if (mask == 0xfffffff8.toInt()) {
            BsBondNominalData(
                _exchangeCode,
                _productCode,
                _defaultNominal,
            )
        } else {
            // Some fields were absent: use the synthetic defaults constructor
            val localConstructor = constructorRef
            // Only the first call that needs the fallback pays for getDeclaredConstructor; later
            // calls reuse the cached reference.
            val constructorRef =
                localConstructor
                    ?: BsBondNominalData::class.java
                        .getDeclaredConstructor(String::class.java, String::class.java,
                            String::class.java, Int::class.javaPrimitiveType,
                            DefaultConstructorMarker::class.java)
                        .also {
                            this.constructorRef = it
                        }
            // The mask's set bits mark the parameters that receive their declared defaults. The
            // last argument, null, fills the marker parameter.
            constructorRef.newInstance(
                _exchangeCode,
                _productCode,
                _defaultNominal,
                mask,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: BsBondNominalData?) {
        // Null properties are not rejected here; they are passed on to stringAdapter.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("exchangeCode")
        stringAdapter.toJson(writer, value.exchangeCode)
        writer.name("productCode")
        stringAdapter.toJson(writer, value.productCode)
        writer.name("defaultNominal")
        stringAdapter.toJson(writer, value.defaultNominal)
        writer.endObject()
    }
}
