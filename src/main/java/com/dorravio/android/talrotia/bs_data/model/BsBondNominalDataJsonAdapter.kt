/*
 * Converts BsBondNominalData to and from JSON for Moshi. fromJson reads keys in any order into
 * locals and records which ones appeared in a bitmask. It then builds the object either through
 * the plain constructor or through Kotlin's default-arguments constructor. toJson writes the three
 * keys in a fixed order.
 */
package com.dorravio.android.talrotia.bs_data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException
import java.lang.reflect.Constructor
import kotlin.collections.emptySet

class BsBondNominalDataJsonAdapter(moshi: Moshi) : JsonAdapter<BsBondNominalData>() {
    /**
     * Index order here (0, 1, 2) must match the when branches in fromJson and the mask bits 0x1,
     * 0x2 and 0x4.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("exchangeCode", "productCode",
            "defaultNominal")

    /**
     * One shared adapter serves all three fields because every field is String?.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "exchangeCode")

    @Volatile
    private var cachedConstructor: Constructor<BsBondNominalData>? = null

    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("BsBondNominalData").append(')')
    }

    override fun fromJson(reader: JsonReader): BsBondNominalData {
        var exchangeCode: String? = null
        var productCode: String? = null
        var defaultNominal: String? = null
        // All bits start set, and each key read clears its bit. A set bit later tells the
        // default-arguments constructor to use that parameter's default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    exchangeCode = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    productCode = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    defaultNominal = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
                -1 -> {
                    // Unknown name, skip.
                    reader.skipName()
                    // Unknown keys are skipped in both name and value, so extra server fields
                    // don't break parsing.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffff8 is -1 with bits 0 to 2 cleared, meaning all three keys were present. Keys
        // given as JSON null still clear their bit and pass null.
        if (mask0 == 0xfffffff8.toInt()) {
            return BsBondNominalData(
                    exchangeCode = exchangeCode,
                    productCode = productCode,
                    defaultNominal = defaultNominal
            )
        } else {
            // The lookup needs the three String parameters, then an Int mask, then the marker
            // type, to match Kotlin's synthetic defaults constructor.
            val localConstructor: Constructor<BsBondNominalData> = this.cachedConstructor ?:
                    BsBondNominalData::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.cachedConstructor = it }
            // Example: only productCode present gives mask 0xfffffffd. Bits 0 and 2 stay set, so
            // exchangeCode and defaultNominal take their null defaults. The trailing null fills
            // the marker slot.
            return localConstructor.newInstance(
                    exchangeCode,
                    productCode,
                    defaultNominal,
                    mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: BsBondNominalData?) {
        if (value_ == null) {
            // A null value throws instead of writing JSON null; callers need nullSafe() for
            // nullable values.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("exchangeCode")
        stringAdapter.toJson(writer, value_.exchangeCode)
        writer.name("productCode")
        stringAdapter.toJson(writer, value_.productCode)
        writer.name("defaultNominal")
        stringAdapter.toJson(writer, value_.defaultNominal)
        writer.endObject()
    }
}
