/*
 * Converts between the JSON object of one listed IPO and TalroTiaListedIpoData, reading and
 * writing 32 string values, a string-to-string fee map and a list of string maps under fixed JSON
 * names. fromJson matches each key against the options list, stores the value in a local and
 * clears that field's bit in one of two masks. When every key was seen it calls the primary
 * constructor; otherwise it passes the masks to the class's synthetic defaults constructor, which
 * is looked up by reflection once and cached in a volatile field. toJson writes all 34 names back
 * in the order of the options list, using the same three adapters.
 */
package com.dorravio.android.talrotia.ipo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker

/**
 * JSON adapter mapping 32 String fields, the subscription fee map and the related news list
 * to their JSON names.
 */
@SuppressWarnings("magicnumber", "complexity")
class TalroTiaListedIpoDataJsonAdapter(moshi: Moshi) : JsonAdapter<TalroTiaListedIpoData>() {
	/**
	 * selectName returns the index of the matched name in this list, or -1 for an unknown one. The
	 * order here must therefore stay in step with the when branches in fromJson and the bit each
	 * branch clears: index 6, "1mhigh", fills oneMonthHigh and clears bit 6 (value 64).
	 */
	private val options = JsonReader.Options.of(
		"code", "namechi", "nameeng", "ipotype", "listmethod", "nominal", "1mhigh",
		"1mlow", "52wkhigh", "52wklow", "eventremindar", "suspend", "industry", "listdate",
		"listprice", "change", "changepct", "high", "low", "offerprice", "accchg",
		"openlistdate", "oversubscribtionrate", "onelotsuccessrate", "appstart", "append", "resdate",
		"guaranteeonelotsize", "liststatus", "lockUpPeriod", "listingCurrency", "tradeCurrency", "subscriptionfee",
		"relatednews")

	/**
	 * One nullable String adapter serves all 32 string fields on both read and write. A JSON null
	 * is read as null and still counts as present, because its bit is cleared.
	 */
	private val stringAdapter = moshi.adapter<String?>(String::class.java, emptySet(), "_code")

	@Suppress("LongMethod")
	override fun fromJson(reader: JsonReader): TalroTiaListedIpoData? {
		var mask0 = -1 // one bit per String field
		var mask1 = -1 // subscription fee and related news
		// Locals start as null. A field whose key never appears keeps null here, but its mask bit
		// stays set, so the defaults constructor substitutes the property's default.
		var code: String? = null
		var nameTc: String? = null
		var nameEn: String? = null
		var ipoType: String? = null
		var listMethod: String? = null
		var nominal: String? = null
		var oneMonthHigh: String? = null
		var oneMonthLow: String? = null
		var week52High: String? = null
		var week52Low: String? = null
		var eventReminder: String? = null
		var suspend: String? = null
		var industry: String? = null
		var listDate: String? = null
		var listPrice: String? = null
		var change: String? = null
		var changePct: String? = null
		var high: String? = null
		var low: String? = null
		var offerPrice: String? = null
		var accChg: String? = null
		var openListDate: String? = null
		var overSubRate: String? = null
		var oneLotSuccessRate: String? = null
		var appStart: String? = null
		var appEnd: String? = null
		var resDate: String? = null
		var guaranteeOneLotSize: String? = null
		var listStatus: String? = null
		var lockUpPeriod: String? = null
		var listingCurrency: String? = null
		var tradeCurrency: String? = null
		var subscriptionFee: Map<String, String>? = null
		var relatedNews: List<Map<String, String>>? = null

		reader.beginObject()
		// Keys may come in any order. A repeated key overwrites the earlier value, and clearing
		// its bit again has no further effect.
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				0 -> {
					code = stringAdapter.fromJson(reader)
					// 0xfffffffe is a Long literal, so toInt() is needed to get the Int with only
					// bit 0 cleared, the same value as 1.inv().
					mask0 = mask0 and 0xfffffffe.toInt()
				}
				1 -> {
					nameTc = stringAdapter.fromJson(reader)
					mask0 = mask0 and 2.inv()
				}
				2 -> {
					nameEn = stringAdapter.fromJson(reader)
					mask0 = mask0 and 4.inv()
				}
				3 -> {
					ipoType = stringAdapter.fromJson(reader)
					mask0 = mask0 and 8.inv()
				}
				4 -> {
					listMethod = stringAdapter.fromJson(reader)
					mask0 = mask0 and 16.inv()
				}
				5 -> {
					nominal = stringAdapter.fromJson(reader)
					mask0 = mask0 and 32.inv()
				}
				6 -> {
					oneMonthHigh = stringAdapter.fromJson(reader)
					mask0 = mask0 and 64.inv()
				}
				7 -> {
					oneMonthLow = stringAdapter.fromJson(reader)
					mask0 = mask0 and 128.inv()
				}
				8 -> {
					week52High = stringAdapter.fromJson(reader)
					mask0 = mask0 and 256.inv()
				}
				9 -> {
					week52Low = stringAdapter.fromJson(reader)
					mask0 = mask0 and 512.inv()
				}
				10 -> {
					eventReminder = stringAdapter.fromJson(reader)
					mask0 = mask0 and 1024.inv()
				}
				11 -> {
					suspend = stringAdapter.fromJson(reader)
					mask0 = mask0 and 2048.inv()
				}
				12 -> {
					industry = stringAdapter.fromJson(reader)
					mask0 = mask0 and 4096.inv()
				}
				13 -> {
					listDate = stringAdapter.fromJson(reader)
					mask0 = mask0 and 8192.inv()
				}
				14 -> {
					listPrice = stringAdapter.fromJson(reader)
					mask0 = mask0 and 16384.inv()
				}
				15 -> {
					change = stringAdapter.fromJson(reader)
					mask0 = mask0 and 32768.inv()
				}
				16 -> {
					changePct = stringAdapter.fromJson(reader)
					mask0 = mask0 and 65536.inv()
				}
				17 -> {
					high = stringAdapter.fromJson(reader)
					mask0 = mask0 and 131072.inv()
				}
				18 -> {
					low = stringAdapter.fromJson(reader)
					mask0 = mask0 and 262144.inv()
				}
				19 -> {
					offerPrice = stringAdapter.fromJson(reader)
					mask0 = mask0 and 524288.inv()
				}
				20 -> {
					accChg = stringAdapter.fromJson(reader)
					mask0 = mask0 and 1048576.inv()
				}
				21 -> {
					openListDate = stringAdapter.fromJson(reader)
					mask0 = mask0 and 2097152.inv()
				}
				22 -> {
					overSubRate = stringAdapter.fromJson(reader)
					mask0 = mask0 and 4194304.inv()
				}
				23 -> {
					oneLotSuccessRate = stringAdapter.fromJson(reader)
					mask0 = mask0 and 8388608.inv()
				}
				24 -> {
					appStart = stringAdapter.fromJson(reader)
					mask0 = mask0 and 16777216.inv()
				}
				25 -> {
					appEnd = stringAdapter.fromJson(reader)
					mask0 = mask0 and 33554432.inv()
				}
				26 -> {
					resDate = stringAdapter.fromJson(reader)
					mask0 = mask0 and 67108864.inv()
				}
				27 -> {
					guaranteeOneLotSize = stringAdapter.fromJson(reader)
					mask0 = mask0 and 134217728.inv()
				}
				28 -> {
					listStatus = stringAdapter.fromJson(reader)
					mask0 = mask0 and 268435456.inv()
				}
				29 -> {
					lockUpPeriod = stringAdapter.fromJson(reader)
					mask0 = mask0 and 536870912.inv()
				}
				30 -> {
					listingCurrency = stringAdapter.fromJson(reader)
					mask0 = mask0 and 1073741824.inv()
				}
				31 -> {
					tradeCurrency = stringAdapter.fromJson(reader)
					// 0x7fffffff clears bit 31, the sign bit; once all 32 string keys have been
					// read, mask0 is exactly 0.
					mask0 = mask0 and 0x7fffffff
				}
				32 -> {
					subscriptionFee = subscriptionFeeAdapter.fromJson(reader)
					// mask1 continues the numbering: its bit 0 is the fee map and bit 1 is the
					// news list.
					mask1 = mask1 and 0xfffffffe.toInt()
				}
				33 -> {
					relatedNews = relatedNewsAdapter.fromJson(reader)
					mask1 = mask1 and 0xfffffffd.toInt()
				}
				-1 -> {
					// Unknown names come back as -1. Skipping both the name and its value, nested
					// content included, leaves the reader at the next key.
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		// endObject consumes the closing brace so an enclosing adapter, such as one reading a list
		// of these objects, can continue.
		reader.endObject()

		// The direct path needs every key present: mask0 all zero and mask1 with only its two low
		// bits cleared. For example, a body with just "code" and "namechi" leaves mask0 as -1 and
		// not 1 and not 2, which is 0xfffffffc, so it falls through to the defaults constructor.
		return if (mask0 == 0 && mask1 == 0xfffffffc.toInt()) TalroTiaListedIpoData(
			code, nameTc, nameEn, ipoType, listMethod, nominal, oneMonthHigh, oneMonthLow,
			week52High, week52Low, eventReminder, suspend, industry, listDate, listPrice,
			change, changePct, high, low, offerPrice, accChg, openListDate, overSubRate,
			oneLotSuccessRate, appStart, appEnd, resDate, guaranteeOneLotSize, listStatus,
			lockUpPeriod, listingCurrency, tradeCurrency, subscriptionFee, relatedNews
		) else {
			// The synthetic constructor takes the 34 values, two Int masks and a
			// DefaultConstructorMarker. The types listed here must match the data class's
			// parameters in declared order, or getDeclaredConstructor throws NoSuchMethodException
			// on the first object with a missing key.
			@Suppress("unchecked_cast")
			val objectConstructor = class_TalroTiaResponse_constructor
				?: TalroTiaListedIpoData::class.java.getDeclaredConstructor(
					String::class.java, String::class.java, String::class.java,
					String::class.java, String::class.java, String::class.java,
					String::class.java, String::class.java, String::class.java,
					String::class.java, String::class.java, String::class.java,
					String::class.java, String::class.java, String::class.java,
					String::class.java, String::class.java, String::class.java,
					String::class.java, String::class.java, String::class.java,
					String::class.java, String::class.java, String::class.java,
					String::class.java, String::class.java, String::class.java,
					String::class.java, String::class.java, String::class.java,
					String::class.java, String::class.java,
					MutableMap::class.java, MutableList::class.java,
					Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!,
					DefaultConstructorMarker::class.java
				).apply {
					// Storing the result lets later objects with missing keys reuse it instead of
					// repeating the reflective lookup.
					class_TalroTiaResponse_constructor = this
				}
			// Each set bit in mask0 and mask1 tells the constructor to ignore the null passed in
			// that position and use the property's default. The trailing null fills the marker
			// parameter.
			objectConstructor.newInstance(
				code, nameTc, nameEn, ipoType, listMethod, nominal,
				oneMonthHigh, oneMonthLow, week52High, week52Low, eventReminder,
				suspend, industry, listDate, listPrice, change, changePct,
				high, low, offerPrice, accChg, openListDate, overSubRate,
				oneLotSuccessRate, appStart, appEnd, resDate, guaranteeOneLotSize,
				listStatus, lockUpPeriod, listingCurrency, tradeCurrency,
				subscriptionFee, relatedNews,
				mask0, mask1, null
			)
		}
	}

	@Suppress("LongMethod")
	override fun toJson(writer: JsonWriter, value_: TalroTiaListedIpoData?) {
		// Unlike fromJson, this method refuses a null object; wrapping the adapter with nullSafe()
		// writes a JSON null instead.
		if (value_ == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}
		// All 34 names are written every time, null or not. Whether a name with a null value
		// appears in the output depends on the writer's serializeNulls setting.
		writer.beginObject()
		writer.name("code")
		stringAdapter.toJson(writer, value_._code)
		writer.name("namechi")
		stringAdapter.toJson(writer, value_._nameTc)
		writer.name("nameeng")
		stringAdapter.toJson(writer, value_._nameEng)
		writer.name("ipotype")
		stringAdapter.toJson(writer, value_._ipoType)
		writer.name("listmethod")
		stringAdapter.toJson(writer, value_._listMethod)
		writer.name("nominal")
		stringAdapter.toJson(writer, value_._nominal)
		writer.name("1mhigh")
		stringAdapter.toJson(writer, value_._monthHigh)
		writer.name("1mlow")
		stringAdapter.toJson(writer, value_._monthLow)
		writer.name("52wkhigh")
		stringAdapter.toJson(writer, value_._week52High)
		writer.name("52wklow")
		stringAdapter.toJson(writer, value_._week52Low)
		writer.name("eventremindar")
		stringAdapter.toJson(writer, value_._eventReminder)
		writer.name("suspend")
		stringAdapter.toJson(writer, value_._suspend)
		writer.name("industry")
		stringAdapter.toJson(writer, value_._industry)
		writer.name("listdate")
		stringAdapter.toJson(writer, value_._listDate)
		writer.name("listprice")
		stringAdapter.toJson(writer, value_._listPrice)
		writer.name("change")
		stringAdapter.toJson(writer, value_._change)
		writer.name("changepct")
		stringAdapter.toJson(writer, value_._changePercent)
		writer.name("high")
		stringAdapter.toJson(writer, value_._high)
		writer.name("low")
		stringAdapter.toJson(writer, value_._low)
		writer.name("offerprice")
		stringAdapter.toJson(writer, value_._offerPrice)
		writer.name("accchg")
		stringAdapter.toJson(writer, value_._accChg)
		writer.name("openlistdate")
		stringAdapter.toJson(writer, value_._openListDate)
		writer.name("oversubscribtionrate")
		stringAdapter.toJson(writer, value_._overSubscriptionRate)
		writer.name("onelotsuccessrate")
		stringAdapter.toJson(writer, value_._oneLotSuccessRate)
		writer.name("appstart")
		stringAdapter.toJson(writer, value_._applicationStart)
		writer.name("append")
		stringAdapter.toJson(writer, value_._applicationEnd)
		writer.name("resdate")
		stringAdapter.toJson(writer, value_._resDate)
		writer.name("guaranteeonelotsize")
		stringAdapter.toJson(writer, value_._guaranteeOneLotSize)
		writer.name("liststatus")
		stringAdapter.toJson(writer, value_._listStatus)
		// These names must match the options list exactly, camel case included, or a written
		// object would not read back into the same fields.
		writer.name("lockUpPeriod")
		stringAdapter.toJson(writer, value_._lockUpPeriod)
		writer.name("listingCurrency")
		stringAdapter.toJson(writer, value_._listingCurrency)
		writer.name("tradeCurrency")
		stringAdapter.toJson(writer, value_._tradeCurrency)
		writer.name("subscriptionfee")
		subscriptionFeeAdapter.toJson(writer, value_._subscriptionFee)
		writer.name("relatednews")
		relatedNewsAdapter.toJson(writer, value_._relatedNews)
		writer.endObject()
	}

	/**
	 * Declared after the methods, but as a property initializer it still runs during construction,
	 * before fromJson or toJson can be called on this instance.
	 */
	private val subscriptionFeeAdapter = moshi.adapter<Map<String, String>>(
		Types.newParameterizedType(
			MutableMap::class.java, String::class.java,
			String::class.java
		), emptySet(), "_subscriptionFee"
	)

	/**
	 * Resolves an adapter for a list whose elements are string-to-string maps, described as a
	 * nested parameterized type.
	 */
	private val relatedNewsAdapter = moshi.adapter<List<Map<String, String>>>(
		Types.newParameterizedType(
			MutableList::class.java,
			Types.newParameterizedType(
				Map::class.java, String::class.java,
				String::class.java
			)
		), emptySet(), "_relatedNews"
	)

	/**
	 * Returns a fixed label naming the target class.
	 */
	override fun toString(): String {
		return (
			"GeneratedJsonAdapter(" + "TalroTiaListedIpoData" + ")"
			)
	}

	/**
	 * Volatile, so a constructor stored by one thread is seen by others. It stays null until the
	 * first object that lacks any key.
	 */
	@Volatile
	private var class_TalroTiaResponse_constructor: Constructor<TalroTiaListedIpoData>? = null
}
