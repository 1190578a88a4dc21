/*
 * Builds and sends requests for streaming-server IP addresses in the HK and US markets, and sorts
 * the string replies into states. Each request method builds a query map and joins it into a
 * "?key=value&..." suffix. It appends that suffix to a URL made from string resources and passes
 * the URL with the caller's listeners to RequestCommand.send4StringCommon. A reply can then be
 * classified with checkValidIPResponse.
 */
package com.talrotia.library.android.util

import android.content.Context

import androidx.annotation.Keep

import com.talrotia.library.android.request.RequestCommand
import com.android.volley.Response

import m3.StringRes

@Keep
object StreamingIPAPI {

    @JvmStatic
    var hkStreamingIP: String? = null
    @JvmStatic
    var usStreamingIP: String? = null

    enum class IPResponseState {
        Valid,
        Invalid,
        MaxConnectionReached
    }

    @JvmStatic
    fun checkValidIPResponse(ipResponse: String?) = when {
        // The "-1" check runs before the IP format check.
        ipResponse == "-1" -> IPResponseState.MaxConnectionReached
        ipResponse.checkValidIP() -> IPResponseState.Valid
        else -> IPResponseState.Invalid
    }


    private fun formatParams(params: Map<String, String?>): String {
        if (params.isEmpty()) return ""
        // Null values become empty, so {"a" to null, "b" to "x"} gives "a=&b=x"; keys and values
        // are not URL-encoded.
        return params.entries.joinToString(separator = "&") { "${it.key}=${it.value ?: ""}" }
    }

    @JvmStatic
    fun requestHKStreamingIP(context: Context, responseListener: Response.Listener<String>, errorListener: Response.ErrorListener?, serverRegion: String, enableSupportGroup: Boolean) {
        // When enableSupportGroup is true, serverGroup is the region's group code; otherwise it is
        // "aws_nss".
        val map = mapOf("format" to "ip",
                "serverGroup" to if (enableSupportGroup) IPServerGroup.getGroup(selectedServerRegion = serverRegion).code else "aws_nss",
                "market" to "hk",
                "company" to context.getString(StringRes.com_talrotia_company_trade))
        // An empty map adds no "?" at all.
        val params = formatParams(map).takeIf { it.isNotEmpty() }?.let { "?$it" } ?: ""
        val url = context.getURL(StringRes.url_ip_ss_wsip_corp)
        RequestCommand.send4StringCommon(responseListener, errorListener, "$url$params", "")
    }

    @JvmStatic
    fun requestUSStreamingIP(context: Context, responseListener: Response.Listener<String>, errorListener: Response.ErrorListener?) {
        val map = mapOf("serverGroup" to "nasdaq-basic")
        val params = formatParams(map).takeIf { it.isNotEmpty() }?.let { "?$it" } ?: ""
        val url = context.getURL(StringRes.url_ip_ss_wsip_us)
        RequestCommand.send4StringCommon(responseListener, errorListener, "$url$params", "")
    }

    private fun String?.checkValidIP(): Boolean {
        if (this == null) return false
        return Regex("^(?:[0-9]{1,3}\\.){3}[0-9]{1,3}\$").matches(this)
    }

    private fun Context.getURL(url: Int): String {
        // The shared domain and the endpoint are joined with no separator added.
        return getString(StringRes.url_talrotia_ip_domain) + getString(url)
    }

    enum class IPServerGroup(val code: String) {
        GROUP_HK(code = "mq_hk"),
        GROUP_GZ(code = "mq_gz"),
        GROUP_SH(code = "mq_sh");

        companion object {
            /**
             * Unknown regions fall back to GROUP_HK, the same as "HK".
             */
            fun getGroup(selectedServerRegion: String) = when (selectedServerRegion) {
                "GZ" -> GROUP_GZ
                "HK" -> GROUP_HK
                "SH" -> GROUP_SH
                else -> GROUP_HK
            }
        }
    }
}
