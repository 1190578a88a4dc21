/*
 * Reads and writes PcOnlineResponse as a flat JSON object with eight string keys: ip, pro,
 * proCode, city, cityCode, region, regionCode and addr. All of them go through one Moshi String
 * adapter. fromJson collects each value into a nullable local and then calls the constructor
 * directly, so a missing key simply becomes null. toJson writes the eight keys back in the same
 * fixed order.
 */
package com.dorravio.android.request.general.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress("unused", "DEPRECATION", "UNCHECKED_CAST", "RedundantNullableReturnType",
    "ReplaceGetOrSet", "LocalVariableName", "RedundantSuppression", "ClassName")
class PcOnlineResponseJsonAdapter(moshi: Moshi) : JsonAdapter<PcOnlineResponse>() {
    /**
     * The position of each name here is the index that selectName returns. For example, "region"
     * is 5 and is stored in _region, so the when branches must keep the same order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ip", "pro", "proCode", "city",
        "cityCode", "region", "regionCode", "addr")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "_ip")

    override fun toString(): String = buildString(38) { append("GeneratedJsonAdapter(").append("PcOnlineResponse").append(')') }

    override fun fromJson(reader: JsonReader): PcOnlineResponse {
        reader.beginObject()

        var _ip: String? = null
        var _province: String? = null
        var _provinceCode: String? = null
        var _city: String? = null
        var _cityCode: String? = null
        var _region: String? = null
        var _regionCode: String? = null
        var _addr: String? = null
        // A repeated key overwrites the earlier value, and keys outside the eight listed are
        // skipped name and value alike.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    _ip = stringAdapter.fromJson(reader)
                }
                1 -> {
                    _province = stringAdapter.fromJson(reader)
                }
                2 -> {
                    _provinceCode = stringAdapter.fromJson(reader)
                }
                3 -> {
                    _city = stringAdapter.fromJson(reader)
                }
                4 -> {
                    _cityCode = stringAdapter.fromJson(reader)
                }
                5 -> {
                    _region = stringAdapter.fromJson(reader)
                }
                6 -> {
                    _regionCode = stringAdapter.fromJson(reader)
                }
                7 -> {
                    _addr = stringAdapter.fromJson(reader)
                }
            }
        }
        reader.endObject()

        // All eight constructor parameters are nullable, so the object can be built even from an
        // empty JSON object.
        return PcOnlineResponse(
            _ip,
            _province,
            _provinceCode,
            _city,
            _cityCode,
            _region,
            _regionCode,
            _addr,
        )
    }

    override fun toJson(writer: JsonWriter, value: PcOnlineResponse?) {
        // Only a null object is refused; each nullable property is passed as it is to
        // stringAdapter.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // The keys are written under their JSON names, such as "pro" for _province, so the output
        // uses the same names that fromJson reads.
        writer.beginObject()
        writer.name("ip")
        stringAdapter.toJson(writer, value._ip)
        writer.name("pro")
        stringAdapter.toJson(writer, value._province)
        writer.name("proCode")
        stringAdapter.toJson(writer, value._provinceCode)
        writer.name("city")
        stringAdapter.toJson(writer, value._city)
        writer.name("cityCode")
        stringAdapter.toJson(writer, value._cityCode)
        writer.name("region")
        stringAdapter.toJson(writer, value._region)
        writer.name("regionCode")
        stringAdapter.toJson(writer, value._regionCode)
        writer.name("addr")
        stringAdapter.toJson(writer, value._addr)
        writer.endObject()
    }
}
