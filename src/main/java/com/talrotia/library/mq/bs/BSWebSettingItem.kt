/*
 * Holds three string flags from a JSON settings payload and turns them into typed values. The
 * nested adapter lets Gson build the item and falls back to an item made from "Y", "4" and "Y"
 * whenever parsing throws or returns null.
 */
package com.talrotia.library.mq.bs

import androidx.core.text.isDigitsOnly
import com.talrotia.library.android.util.GsonUtil
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Type

internal class BSWebSettingItem(
    //region Declaration
    @SerializedName("EnableGameApplication")
    @Expose
    private val _enableGameApplication: String?,
    @SerializedName("OnStartAdvCountDownSecond")
    @Expose
    private val _onStartAdvCountDownSecond: String?,
    @SerializedName("EnableOnStartAdv")
    @Expose
    private val _enableOnStartAdv: String?
    //endregion Declaration
) {
    /**
     * True only for "Y" in either case; null or any other text gives false.
     */
    val enableOnStartAdv get() = _enableOnStartAdv.equals("Y", ignoreCase = true)

    /**
     * Example: "5" gives 6. Null, "", "-3", "1.5" or digits too long for an Int give -999.
     */
    val onStartAdvCountDownSecond: Int
        get() =
            _onStartAdvCountDownSecond?.takeIf { it.isNotEmpty() && it.isDigitsOnly() }
                ?.toIntOrNull()?.plus(1) ?: -999


    //region other override fun
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BSWebSettingItem) return false

        if (_enableGameApplication != other._enableGameApplication) return false
        if (_onStartAdvCountDownSecond != other._onStartAdvCountDownSecond) return false
        if (_enableOnStartAdv != other._enableOnStartAdv) return false

        return true
    }

    override fun hashCode(): Int {
        var result = _enableGameApplication?.hashCode() ?: 0
        result = 31 * result + (_onStartAdvCountDownSecond?.hashCode() ?: 0)
        result = 31 * result + (_enableOnStartAdv?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "BSWebSettingItem(_enableGameApplication=$_enableGameApplication, _onStartAdvCountDownSecond=$_onStartAdvCountDownSecond, _enableOnStartAdv=$_enableOnStartAdv)"
    }
    //endregion


    class BSWebSettingAdapter : JsonDeserializer<BSWebSettingItem> {
        private val gson: Gson = GsonUtil.gson
        override fun deserialize(
            json: JsonElement?,
            type: Type?,
            context: JsonDeserializationContext?
        ): BSWebSettingItem {
            // A non-object element makes asJsonObject throw, and a null element makes fromJson
            // return null; either way the fallback item is returned.
            return kotlin.runCatching {
                gson.fromJson(json?.asJsonObject, BSWebSettingItem::class.java)
            }.getOrNull() ?: BSWebSettingItem("Y", "4", "Y")
        }
    }
}
