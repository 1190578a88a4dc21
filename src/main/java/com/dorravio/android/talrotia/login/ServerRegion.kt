/*
 * Defines the selectable server regions and resolves a region from a stored code or list index.
 * Each entry has a lookup code, a display string resource and an HK flag. Any null or unmatched
 * input falls back to HK.
 */
package com.dorravio.android.talrotia.login

import android.content.Context
import androidx.annotation.StringRes
import com.dorravio.android.talrotia.R

enum class ServerRegion ( val code: String, @StringRes val stringRes: Int, val isHKServer: Boolean ){
    HK ("HK", R.string.server_region_hk, true),
    CN_Telecom( "GZ", R.string.server_region_cn_telecom, false ),
    CN_Unicom( "SH", R.string.server_region_cn_unicom, false ),
    CN_Mobile( "SH", R.string.server_region_cn_mobile, false );

    fun getTitle(context: Context): String {
        return context.getString(this.stringRes)
    }

    val position: Int
        get() = entries.indexOf(this)

    companion object{

        @JvmStatic
        val availableRegions: List<ServerRegion> by lazy {
            entries.toList()
        }

        // CN_Unicom and CN_Mobile share the code "SH". associateBy keeps the last entry for a
        // repeated key, so "SH" maps to CN_Mobile.
        val keyToInstance: Map<String, ServerRegion> by lazy {
            availableRegions.associateBy { sRegion -> sRegion.code }
        }

        @JvmStatic
        fun fromKey(key: String?): ServerRegion{
            // The key is uppercased before lookup, so "gz" gives CN_Telecom. A null or unknown key
            // gives HK.
            return keyToInstance[key?.uppercase()] ?: HK
        }

        @JvmStatic
        fun getServerRegion(index: Int?): ServerRegion {
            if ( index == null ){
                return HK;
            }

            // An out-of-range index such as -1 or 4 gives HK.
            return ServerRegion.entries.getOrNull(index) ?: HK;
        }
    }

}
