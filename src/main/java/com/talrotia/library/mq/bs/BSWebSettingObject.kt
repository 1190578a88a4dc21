/*
 * Wraps the "settings" member of a JSON payload. The member is parsed through BSWebSettingAdapter,
 * so a settings value that fails to parse becomes the default item, and equality and hash follow
 * that item.
 */
package com.talrotia.library.mq.bs

import com.google.gson.annotations.Expose
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

internal class BSWebSettingObject {

    @SerializedName("settings")
    @Expose
    @JsonAdapter(BSWebSettingItem.BSWebSettingAdapter::class)
    var settings: BSWebSettingItem? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BSWebSettingObject) return false

        if (settings != other.settings) return false

        return true
    }

    override fun hashCode(): Int {
        return settings?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "BSWebSettingObject(settings=$settings)"
    }
}
