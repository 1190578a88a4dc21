/*
 * Builds StreamingIPAPI calls from RetrofitProvider.getIQ6Retrofit(context) and hands each call,
 * with the caller's ResultCallback, to APIUtil.defaultEnqueue. Request values are fixed strings,
 * except that requestHKStreamingIP picks its second value through IPServerGroup when isLevel2 is
 * set.
 */
package com.dorravio.android.request.login.ip_request

import android.content.Context
import androidx.annotation.Keep
import app.network.ResultCallback
import com.dorravio.android.request.RetrofitProvider
import app.request.APIUtil
import java.util.Locale

@Keep
object StreamingIPAPIImpl {

    private const val VALUE_COMPANY_BSFREE = "bsfree"
    private const val VALUE_COMPANY_BSGORUP = "bsgroup"

    @JvmStatic
    var HKStreamingIP: String? = null

    @JvmStatic
    var USStreamingIP: String? = null

    @JvmStatic
    fun isValidIP(ipString: String?): Boolean {
        return try {
            ipString != null && Regex("^(?:[0-9]{1,3}\\.){3}[0-9]{1,3}$").matches(ipString)
        } catch (ex: Throwable) {
            false
        }
    }

    enum class IPServerGroup(val code: String) {
        GROUP_HK("mq_hk"),
        GROUP_GZ("mq_gz"),
        GROUP_SH("mq_sh");

        companion object {
            /**
             * Locale.ROOT keeps the match independent of the device locale; "sh" gives GROUP_SH,
             * and unmatched input such as "SG" falls back to GROUP_HK.
             */
            fun getGroup(selectedServerRegion: String): IPServerGroup {
                return when (selectedServerRegion.uppercase(Locale.ROOT)) {
                    "HK" -> GROUP_HK
                    "GZ" -> GROUP_GZ
                    "SH" -> GROUP_SH
                    else -> GROUP_HK
                }
            }
        }
    }

    @JvmStatic
    fun requestHKLevel1StreamingIP(context: Context, requestListener: ResultCallback<String>) {
        // Values are positional and must follow the parameter order of
        // StreamingIPAPI.requestHKLevel1StreamingIP; both company constants are sent here.
        APIUtil.defaultEnqueue(
            RetrofitProvider.getIQ6Retrofit(context).create(
                StreamingIPAPI::class.java
            ).requestHKLevel1StreamingIP(
                "ip",
                "aws_nss",
                "hk",
                VALUE_COMPANY_BSFREE,
                VALUE_COMPANY_BSGORUP
            ), requestListener
        )
    }

    @JvmStatic
    fun requestHKStreamingIP(
        context: Context,
        requestListener: ResultCallback<String>,
        serverRegion: String,
        isLevel2: Boolean
    ) {
        APIUtil.defaultEnqueue(
            RetrofitProvider.getIQ6Retrofit(context).create(
                StreamingIPAPI::class.java
            ).requestHKStreamingIP(
                "ip",
                when {
                    // With ("GZ", true) this sends "mq_gz"; with isLevel2 false it sends
                    // "aws_nss", whatever serverRegion holds.
                    isLevel2 -> IPServerGroup.getGroup(serverRegion).code
                    else -> "aws_nss"
                },
                "hk",
                VALUE_COMPANY_BSGORUP
            ), requestListener
        )
    }

    @JvmStatic
    fun requestUSStreamingIP(context: Context, requestListener: ResultCallback<String>) {
        APIUtil.defaultEnqueue(
            RetrofitProvider.getIQ6Retrofit(context).create(
                StreamingIPAPI::class.java
            ).requestUSStreamingIP(
                "nasdaq-basic"
            ), requestListener
        )
    }
}
