/*
 * Converts BsSideBarDisplayItem to and from a JSON object with nine short keys. One String adapter
 * serves all six text fields, and Moshi-provided adapters handle the status, action and dialog
 * type enums. fromJson reads values into locals, skips unknown keys and clears one mask bit per
 * key it meets. The final mask decides between the primary constructor and a synthetic one, found
 * by reflection, that applies the data class defaults for keys that never appeared. An explicit
 * null for dispStatus or actDlgType fails the parse, and toJson writes all nine keys in a fixed
 * order.
 */
package com.dorravio.android.request.login.enterprise.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BsSideBarDisplayItemJsonAdapter(moshi: Moshi) : JsonAdapter<BsSideBarDisplayItem>() {
    /**
     * Each key's position is both the index selectName returns and the mask bit fromJson clears:
     * index n clears bit 1 shl n, so actDlgType at index 6 clears 0x40.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("img",
        "dispStatus",
        "initAct",
        "act",
        "actDtl",
        "actDlgHeader",
        "actDlgType",
        "actDlgBtnTxt",
        "actDlgBtnUrl")

    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter<String>(String::class.java, emptySet(), "_img")

    private val displayStatusAdapter: JsonAdapter<BsSideBarDisplayStatus> =
            moshi.adapter<BsSideBarDisplayStatus>(BsSideBarDisplayStatus::class.java, emptySet(),
        "displayStatus")

    /**
     * This adapter is typed nullable because action is optional, unlike displayStatus and
     * dialogType, whose null results are rejected in fromJson.
     */
    private val actionAdapter: JsonAdapter<BsSideBarDisplayAction?> =
            moshi.adapter<BsSideBarDisplayAction?>(BsSideBarDisplayAction::class.java, emptySet(),
        "action")

    private val dialogTypeAdapter: JsonAdapter<BsSideBarDisplayDialogType> =
            moshi.adapter<BsSideBarDisplayDialogType>(BsSideBarDisplayDialogType::class.java, emptySet(), "dialogType")

    @Volatile
    private var constructorRef: Constructor<BsSideBarDisplayItem>? = null

    /**
     * A capacity of 42 equals the length of GeneratedJsonAdapter(BsSideBarDisplayItem), which is
     * 21 + 20 + 1.
     */
    override fun toString(): String = buildString(42) {
            append("GeneratedJsonAdapter(").append("BsSideBarDisplayItem").append(')')
        }

    override fun fromJson(reader: JsonReader): BsSideBarDisplayItem {
        var _img: String? = null
        var displayStatus: BsSideBarDisplayStatus? = null
        var _initialAction: String? = null
        var action: BsSideBarDisplayAction? = null
        var _actionDetail: String? = null
        var _dialogHeaderText: String? = null
        var dialogType: BsSideBarDisplayDialogType? = null
        var _dialogCustomButtonText: String? = null
        var _dialogCustomButtonUrl: String? = null
        // All bits set means every parameter still needs its default; reading a key, even one
        // holding null, clears its bit so the value read is used instead.
        var mask0: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unrecognised keys are skipped together with their values.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    _img = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    // An explicit null here throws through Util.unexpectedNull, naming the
                    // property displayStatus and the key dispStatus, rather than falling back to
                    // the default.
                    displayStatus =
                            displayStatusAdapter.fromJson(reader) ?: throw Util.unexpectedNull("displayStatus",
                            "dispStatus", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    _initialAction = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    action = actionAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    _actionDetail = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    _dialogHeaderText = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    dialogType =
                            dialogTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dialogType",
                            "actDlgType", reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    _dialogCustomButtonText = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    _dialogCustomButtonUrl = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
            }
        }
        reader.endObject()
        // The value 0xfffffe00 has its low nine bits clear, which happens only when all nine keys
        // were read, so displayStatus and dialogType were set non-null and the !! below cannot
        // fail.
        if (mask0 == 0xfffffe00.toInt()) {
            return BsSideBarDisplayItem(
                    _img,
                    displayStatus!!,
                    _initialAction,
                    action,
                    _actionDetail,
                    _dialogHeaderText,
                    dialogType!!,
                    _dialogCustomButtonText,
                    _dialogCustomButtonUrl
            )
        } else {
            // Defaults are applied through the synthetic constructor that takes the mask
            val localConstructor: Constructor<BsSideBarDisplayItem> = this.constructorRef ?:
                    BsSideBarDisplayItem::class.java.getDeclaredConstructor(String::class.java,
                                            BsSideBarDisplayStatus::class.java,
                            String::class.java,
                            BsSideBarDisplayAction::class.java,
                            String::class.java,
                            String::class.java,
                            BsSideBarDisplayDialogType::class.java,
                            String::class.java,
                            String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // For example, an object with only img and act leaves mask0 at 0xfffffff6, with bits
            // 0x1 and 0x8 cleared. The constructor keeps img and action and supplies defaults,
            // such as BsSideBarDisplayStatus.Default for the still-null displayStatus; the final
            // null fills the marker slot.
            return localConstructor.newInstance(_img,
                    displayStatus,
                    _initialAction,
                    action,
                    _actionDetail,
                    _dialogHeaderText,
                    dialogType,
                    _dialogCustomButtonText,
                    _dialogCustomButtonUrl,
                    mask0,
                    null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: BsSideBarDisplayItem?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("img")
        stringAdapter.toJson(writer, value_._img)
        writer.name("dispStatus")
        displayStatusAdapter.toJson(writer, value_.displayStatus)
        writer.name("initAct")
        stringAdapter.toJson(writer, value_._initialAction)
        writer.name("act")
        actionAdapter.toJson(writer, value_.action)
        writer.name("actDtl")
        stringAdapter.toJson(writer, value_._actionDetail)
        writer.name("actDlgHeader")
        stringAdapter.toJson(writer, value_._dialogHeaderText)
        writer.name("actDlgType")
        dialogTypeAdapter.toJson(writer, value_.dialogType)
        writer.name("actDlgBtnTxt")
        stringAdapter.toJson(writer, value_._dialogCustomButtonText)
        writer.name("actDlgBtnUrl")
        stringAdapter.toJson(writer, value_._dialogCustomButtonUrl)
        writer.endObject()
    }
}
