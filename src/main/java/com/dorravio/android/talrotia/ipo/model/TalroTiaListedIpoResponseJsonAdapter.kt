/*
 * Converts between the IPO response JSON and TalroTiaListedIpoResponse. The "listed" array is
 * delegated to a list adapter that Moshi resolves for TalroTiaListedIpoData, while "remark" and
 * "timestamp" share one String adapter. fromJson records the keys it saw in one bitmask. When any
 * key is absent, it calls the cached synthetic defaults constructor so the data class's defaults
 * apply.
 */
package com.dorravio.android.talrotia.ipo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker

@SuppressWarnings("magicnumber", "complexity")
class TalroTiaListedIpoResponseJsonAdapter(moshi: Moshi) : JsonAdapter<TalroTiaListedIpoResponse>() {
	private val options = JsonReader.Options.of("listed", "remark", "timestamp")
	private val listedAdapter = moshi.adapter<List<TalroTiaListedIpoData>>(
		Types.newParameterizedType(
			List::class.java, TalroTiaListedIpoData::class.java
		), emptySet(), "_listed"
	)

	@Suppress("LongMethod")
	override fun fromJson(reader: JsonReader): TalroTiaListedIpoResponse? {
		var mask0 = -1
		var listed: List<TalroTiaListedIpoData>? = null
		var remark: String? = null
		var timestamp: String? = null

		reader.beginObject()
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				0 -> {
					listed = listedAdapter.fromJson(reader)
					mask0 = mask0 and 0xfffffffe.toInt()
				}
				1 -> {
					remark = remarkAdapter.fromJson(reader)
					mask0 = mask0 and 2.inv()
				}
				2 -> {
					// timestamp reuses the String adapter declared for remark, since both are
					// plain strings.
					timestamp = remarkAdapter.fromJson(reader)
					mask0 = mask0 and 4.inv()
				}
				-1 -> {
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		reader.endObject()

		// All three keys present leaves only the low three bits cleared, 0xfffffff8. A body with
		// only "listed" and "timestamp" gives 0xfffffffa, so bit 1 stays set and _remark takes its
		// default.
		return if (mask0 == 0xfffffff8.toInt()) TalroTiaListedIpoResponse(
			listed, remark, timestamp
		) else {
			// Reflectively invoke the synthetic defaults constructor.
			@Suppress("unchecked_cast")
			val objectConstructor = class_TalroTiaResponse_constructor
				?: TalroTiaListedIpoResponse::class.java.getDeclaredConstructor(
					List::class.java, String::class.java, String::class.java,
					Int::class.javaPrimitiveType!!, DefaultConstructorMarker::class.java
				).apply { class_TalroTiaResponse_constructor = this }
			// Arguments follow the declared parameter order, then the mask and a null for the
			// marker.
			objectConstructor.newInstance(listed, remark, timestamp, mask0, null)
		}
	}

	@Suppress("LongMethod")
	override fun toJson(writer: JsonWriter, value_: TalroTiaListedIpoResponse?) {
		if (value_ == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}

		writer.beginObject()
		writer.name("listed")
		listedAdapter.toJson(writer, value_._listed)
		writer.name("remark")
		remarkAdapter.toJson(writer, value_._remark)
		writer.name("timestamp")
		remarkAdapter.toJson(writer, value_._timestamp)
		writer.endObject()
	}

	override fun toString(): String {
		return (
			"GeneratedJsonAdapter(" + "TalroTiaListedIpoResponse" + ")"
			)
	}

	private val remarkAdapter = moshi.adapter<String>(String::class.java, emptySet(), "_remark")

	/**
	 * Filled by the first response missing a key and reused by later calls.
	 */
	@Volatile
	private var class_TalroTiaResponse_constructor: Constructor<TalroTiaListedIpoResponse>? = null
}
