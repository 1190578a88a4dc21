/*
 * Maps each selectable server region to a code, a string-resource title and an HK flag. The
 * companion lookups turn a stored code or list position back into a region and fall back to HK on
 * null or unmatched input, and position is the index in entries, so both directions agree.
 */
package com.dorravio.android.login

import android.content.Context
import androidx.annotation.StringRes
import com.dorravio.android.talrotia.R

enum class ServerRegion(val code: String, @StringRes val stringRes: Int, val isHKServer: Boolean) {
    HK("HK", R.string.server_region_hk, true),
    CN_Telecom("GZ", R.string.server_region_cn_telecom, false),
    CN_Unicom("SH", R.string.server_region_cn_unicom, false),
    CN_Mobile("SH", R.string.server_region_cn_mobile, false);

    fun getTitle(context: Context): String = context.getString(stringRes)

    companion object{
        @JvmStatic
        fun getRegions(): List<ServerRegion> = ServerRegion.entries.toList()

        @JvmStatic
        fun getServerRegion(code: String?) = ServerRegion.entries.firstOrNull() { it.code == code } ?: HK
        @JvmStatic
        fun getServerRegion(position: Int?): ServerRegion = if (position == null) HK else ServerRegion.entries.getOrNull(position) ?: HK
    }
    val position: Int get() = ServerRegion.entries.indexOf(this)
}
