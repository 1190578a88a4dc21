/*
 * Reads and writes BsSideBarContent as a JSON object with the short keys dispPage, cnt, hAlign,
 * vMarginPct and dispItm, passing each value to an adapter obtained from the given Moshi instance.
 * Parsing gathers each value into a local and skips unknown keys. It also tracks in a bit mask
 * whether vMarginPct appeared, and that mask chooses between the plain constructor and a cached
 * synthetic one. Writing emits all five keys in a fixed order.
 */
package com.dorravio.android.request.login.enterprise.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BsSideBarContentJsonAdapter(moshi: Moshi) : JsonAdapter<BsSideBarContent>() {
    /**
     * The position of each key is the index selectName returns, and the branches in fromJson
     * depend on it; inserting a key shifts every later branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("dispPage",
        "cnt",
        "hAlign",
        "vMarginPct",
        "dispItm")

    private val displayPageAdapter: JsonAdapter<BsSideBarDisplayPage> =
            moshi.adapter<BsSideBarDisplayPage>(BsSideBarDisplayPage::class.java, emptySet(),
        "displayPage")

    /**
     * The boxed Integer type lets the value be null, matching the nullable locals in fromJson; one
     * adapter serves both cnt and vMarginPct.
     */
    private val integerAdapter: JsonAdapter<Int> =
            moshi.adapter<Int>(Int::class.javaObjectType, emptySet(), "_iconCount")

    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter<String>(String::class.java, emptySet(), "_horizontalAlign")

    private val listAdapter: JsonAdapter<List<BsSideBarDisplayItem>> =
            moshi.adapter<List<BsSideBarDisplayItem>>(Types.newParameterizedType(List::class.java,
                    BsSideBarDisplayItem::class.java), emptySet(), "_displayItems")

    @Volatile
    private var constructorRef: Constructor<BsSideBarContent>? = null

    /**
     * A capacity of 38 equals the length of GeneratedJsonAdapter(BsSideBarContent), which is 21 +
     * 16 + 1.
     */
    override fun toString(): String = buildString(38) {
            append("GeneratedJsonAdapter(").append("BsSideBarContent")
                    .append(')')
        }

    override fun fromJson(reader: JsonReader): BsSideBarContent {
        var displayPage: BsSideBarDisplayPage? = null
        var _iconCount: Int? = null
        var _horizontalAlign: String? = null
        var _verticalBias: Int? = null
        var _displayItems: List<BsSideBarDisplayItem>? = null
        // Starts with every bit set, and only bit 3 (0x8, the fourth constructor parameter) is
        // ever cleared, when vMarginPct is read, even if its value is null.
        var mask0: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are dropped along with their values, so extra fields do not
                    // fail the parse.
                    reader.skipName()
                    reader.skipValue()
                }
                // A repeated key overwrites the earlier value, and a missing key leaves its local
                // null.
                0 -> displayPage = displayPageAdapter.fromJson(reader)
                1 -> _iconCount = integerAdapter.fromJson(reader)
                2 -> _horizontalAlign = stringAdapter.fromJson(reader)
                3 -> {
                    _verticalBias = integerAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> _displayItems = listAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // This holds only when vMarginPct was read; an object with just cnt = 3 leaves mask0 at
        // -1, so the else branch runs and the bit still set for vMarginPct lets its declared
        // default apply.
        if (mask0 == 0xfffffff7.toInt()) {
            return BsSideBarContent(
                    displayPage,
                    _iconCount,
                    _horizontalAlign,
                    _verticalBias,
                    _displayItems
            )
        } else {
            // Defaults are applied through the synthetic constructor that takes the mask
            val localConstructor: Constructor<BsSideBarContent> = this.constructorRef ?:
                    BsSideBarContent::class.java.getDeclaredConstructor(BsSideBarDisplayPage::class.java,
                                            Int::class.javaObjectType,
                            String::class.java,
                            Int::class.javaObjectType, List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The trailing null fills the DefaultConstructorMarker slot that identifies the
            // synthetic constructor.
            return localConstructor.newInstance(displayPage,
                    _iconCount,
                    _horizontalAlign,
                    _verticalBias,
                    _displayItems,
                    mask0,
                    null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: BsSideBarContent?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("dispPage")
        displayPageAdapter.toJson(writer, value_.displayPage)
        writer.name("cnt")
        integerAdapter.toJson(writer, value_._iconCount)
        writer.name("hAlign")
        stringAdapter.toJson(writer, value_._horizontalAlign)
        writer.name("vMarginPct")
        integerAdapter.toJson(writer, value_._verticalBias)
        writer.name("dispItm")
        listAdapter.toJson(writer, value_._displayItems)
        writer.endObject()
    }
}
