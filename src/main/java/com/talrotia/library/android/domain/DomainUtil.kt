/*
 * Rewrites a URL by replacing strings listed in a private map; outside debug builds the map is
 * emptied on every call, so URLs pass through unchanged.
 */
package com.talrotia.library.android.domain

import androidx.annotation.Keep
import com.dorravio.android.talrotia.BuildConfig

@Keep
object DomainUtil {

    private val switchDomainMap = HashMap<String, String>()

    @JvmStatic
    fun switchUrlDomain(url: String?): String {
        // Domain switching is only kept for debug builds
        if (!BuildConfig.BUILD_TYPE.equals("debug", ignoreCase = true)) {
            switchDomainMap.clear()
        }

        // Null becomes an empty string, so callers never receive null; empty input returns early.
        var finalUrl = url ?: ""
        if (url.isNullOrEmpty()) {
            return finalUrl
        }

        for ((key, value) in switchDomainMap) {
            finalUrl = url.replace(key, value)
        }
        return finalUrl
    }

}
