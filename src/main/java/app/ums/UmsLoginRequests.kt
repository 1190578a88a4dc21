/*
 * Builds and enqueues UMS login verification calls through Retrofit: company verification, session
 * verification and user verification. The session and user calls join their parameters into a
 * key=value&... string and AES-encrypt it with a key chosen by isUAT. If building or encrypting
 * throws, the same call is sent with the fields as separate plain arguments instead. All results
 * go to the caller's ResultCallback through APIUtil.defaultEnqueue.
 */
package app.ums

import android.content.Context
import app.crypto2.AesDecryptor
import app.crypto2.AesUtil
import logging.AppLogger
import com.dorravio.android.request.R
import app.network.ResultCallback
import com.dorravio.android.request.RetrofitProvider
import app.request.APIUtil
import com.dorravio.android.request.login.ums.UMSLoginAPI
import com.dorravio.android.request.login.ums.model.VerifyCompanyObject
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

object UmsLoginRequests {
    /**
     * Produces 14-digit timestamps (year through seconds) in the fixed GMT+08:00 zone, regardless
     * of the device time zone.
     */
    val timestampFormat: SimpleDateFormat = SimpleDateFormat(
        "yyyyMMddHHmmss",
        Locale.CHINA
    ).apply {
        timeZone = TimeZone.getTimeZone("GMT+08:00")
    }

    @JvmStatic
    fun requestVerifyCompany(
        context: Context,
        requestListener: ResultCallback<VerifyCompanyObject>,
        uuid: String,
        isUAT: Boolean,
    ) {
        // Sends the company_trade string resource and the uuid as they are, with no encryption
        // step.
        APIUtil.defaultEnqueue(
            RetrofitProvider.getUMSRetrofit(context, isUAT)
                .create(UMSLoginAPI::class.java)
                .requestVerifyCompany(
                    context.getString(R.string.company_trade),
                    uuid
                ),
            requestListener
        )
    }

    // Sends encrypted params; falls back to plain params if encryption fails
    @JvmStatic
    fun requestVerifySession(
        context: Context, requestListener: ResultCallback<String>,
        userId: String, timestamp: String, sessionTimeout: Int, isUAT: Boolean,
    ) {
        val companyTrade = context.getString(R.string.company_trade)
        // The key spellings here ("Userid", "LOGIN_TIMESTAMP") differ from those used in
        // requestVerifyUser.
        val paramMap: Map<String, String?> = mapOf(
            "Userid" to userId,
            "LOGIN_TIMESTAMP" to timestamp,
            "sessionTimeout" to sessionTimeout.toString(),
        )

        // Only key lookup, string building, logging and encryption are guarded. An exception
        // thrown while enqueuing in onSuccess propagates and does not trigger the fallback.
        runCatching {
            val key = getEncryptionKey(isUAT)
            val data = buildQueryString(paramMap)
            AppLogger.d("requestVerifySession generateParams b4 -> %s", data)
            AesUtil.encrypt(key, data)
        }.onSuccess { params ->
            APIUtil.defaultEnqueue(
                RetrofitProvider.getUMSRetrofit(context, isUAT)
                    .create(UMSLoginAPI::class.java)
                    .requestVerifySession(
                        companyTrade,
                        params,
                    ),
                requestListener
            )
        }.onFailure {
            // Fallback path: the same endpoint is called with userId, timestamp and timeout as
            // separate unencrypted arguments.
            APIUtil.defaultEnqueue(
                RetrofitProvider.getUMSRetrofit(context, isUAT)
                    .create(UMSLoginAPI::class.java)
                    .requestVerifySession(
                        companyTrade,
                        userId,
                        timestamp,
                        sessionTimeout.toString()
                    ),
                requestListener
            )
        }
    }

    // Sends encrypted params; falls back to plain params if encryption fails
    @JvmStatic
    fun requestVerifyUser(
        context: Context,
        requestListener: ResultCallback<String>,
        userId: String, uuid: String,
        sessionTimeout: Int, isUAT: Boolean, isCNServer: Boolean,
    ) {
        val companyTrade = context.getString(R.string.company_trade)
        // This timestamp is used only by the fallback call. The encrypted map formats its own
        // timestamp again below.
        val timestamp = timestampFormat.format(System.currentTimeMillis())

        runCatching {
            val paramMap: Map<String, String?> = mapOf(
                "userId" to userId,
                "channel" to "WEB",
                "services" to "MOBILE",
                "timestamp" to timestampFormat.format(System.currentTimeMillis()),
                "sessionTimeout" to sessionTimeout.toString(),
            )

            val key = getEncryptionKey(isUAT)
            val data = buildQueryString(paramMap)
            AppLogger.d("requestVerifyUser generateParams b4 -> %s", data)
            AesUtil.encrypt(key, data)
        }.onSuccess { params ->
            APIUtil.defaultEnqueue(
                RetrofitProvider.getUMSRetrofit(context, isUAT, isCNServer)
                    .create(UMSLoginAPI::class.java)
                    .requestVerifyUser(
                        companyTrade,
                        uuid,
                        params
                    ),
                requestListener
            )
        }.onFailure {
            APIUtil.defaultEnqueue(
                RetrofitProvider.getUMSRetrofit(context, isUAT, isCNServer)
                    .create(UMSLoginAPI::class.java)
                    .requestVerifyUser(
                        companyTrade,
                        uuid, userId, "WEB", "MOBILE", timestamp, sessionTimeout.toString()
                    ),
                requestListener
            )
        }
    }

    /**
     * Entries are joined in map insertion order. For example, Userid "u1", LOGIN_TIMESTAMP "t" and
     * timeout 30 give "Userid=u1&LOGIN_TIMESTAMP=t&sessionTimeout=30".
     */
    private fun buildQueryString(paramMap: Map<String, String?>): String {
        if (paramMap.isEmpty()) return ""
        return paramMap.entries.joinToString(separator = "&", transform = ::formatQueryEntry)
    }

    private fun formatQueryEntry(entry: Map.Entry<String, String?>): CharSequence {
        val key = entry.key
        // A null value becomes an empty string, giving "key=". Values are inserted as given, with
        // no percent-encoding.
        val value = entry.value ?: ""
        return "$key=$value"
    }

    private fun getEncryptionKey(isUAT: Boolean): String {
        // Picks one of two fixed encoded strings by environment. The usable key comes only from
        // AesDecryptor.getKey.
        val key = if (isUAT) {
            "5zRZP9JIXREONwWtHsqra4EGRjd9AJgW3bF60y2AJE9AmTUKACpics3kYclwSv9b7pQtgPTh6kG4DCSSIf5M8t/6ka31CpWN9WsyObvJFbFxzsvXMatM+gCLIYiSeVu1rssQcU4j"
        } else {
            "pDAZOdtIUTU9HRGiAPHOZYgERnNZVeQW3IIdhyjdAkcAnS0MQTQwMcTkDo9tEu9j7uIm3/GWyHetcSSSfc1W89nWhLTfBMmZwVUOJbvyAKB22tvXMauIlw5nofQZWCnt5feHe2Zt"
        }
        return AesDecryptor.getKey(key)
    }
}
