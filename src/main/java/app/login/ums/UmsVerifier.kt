/*
 * Sends verification calls to the UMS login API through Retrofit, passing each response to the
 * caller's ResponseCallback via APIUtil.defaultEnqueue. The company check sends the channel and
 * uuid as they are. Session and user checks join their fields into a query string, AES-encrypt it
 * with a key chosen by isRelease, and send the ciphertext. If building or encrypting that string
 * throws, the same fields are sent as plain parameters instead. The channel always comes from the
 * company_trade string resource.
 */
package app.login.ums

import android.content.Context
import app.crypto2.AesCrypto
import app.crypto2.KeyDecryptor
import logging.Logger
import app.request.util.APIUtil
import com.dorravio.android.request.R
import com.dorravio.android.request.ResponseCallback
import com.dorravio.android.request.RetrofitProvider
import com.dorravio.android.request.login.ums.UMSLoginAPI
import com.dorravio.android.request.login.ums.model.VerifyCompanyObject
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

object UmsVerifier {
    /**
     * Formats instants as a 14-digit year-to-second string in the fixed GMT+08:00 zone, whatever
     * the device's own zone is.
     */
    private val timestampFormat = SimpleDateFormat(
        "yyyyMMddHHmmss",
        Locale.CHINA
    ).apply { timeZone = TimeZone.getTimeZone("GMT+08:00") }

    /**
     * Joins entries with "&" in map iteration order, which for mapOf is insertion order, and turns
     * a null value into an empty one. For example, a=1 and b=null give "a=1&b=". Values are not
     * URL-encoded.
     */
    private fun buildQueryString(params: Map<String, String?>): String {
        return params.entries.joinToString("&") { "${it.key}=${it.value ?: ""}" }
    }

    /**
     * Hands one of two fixed encoded strings to KeyDecryptor, depending on isRelease, and the
     * result becomes the AES key.
     */
    private fun selectKey(isRelease: Boolean) = KeyDecryptor.getKey(
        if (isRelease)
            "5zRZP9JIXREONwWtHsqra4EGRjd9AJgW3bF60y2AJE9AmTUKACpics3kYclwSv9b7pQtgPTh6kG4DCSSIf5M8t/6ka31CpWN9WsyObvJFbFxzsvXMatM+gCLIYiSeVu1rssQcU4j"
        else
            "pDAZOdtIUTU9HRGiAPHOZYgERnNZVeQW3IIdhyjdAkcAnS0MQTQwMcTkDo9tEu9j7uIm3/GWyHetcSSSfc1W89nWhLTfBMmZwVUOJbvyAKB22tvXMauIlw5nofQZWCnt5feHe2Zt"
    )

    @JvmStatic
    fun requestVerifyCompany(
        context: Context, requestListener: ResponseCallback<VerifyCompanyObject>,
        uuid: String, isRelease: Boolean
    ) {
        val api: UMSLoginAPI = RetrofitProvider.getUMSRetrofit(context, isRelease)
            .create(UMSLoginAPI::class.java)
        val channel = context.getString(R.string.company_trade)
        APIUtil.defaultEnqueue(api.requestVerifyCompany(channel, uuid), requestListener)
    }

    @JvmStatic
    fun requestVerifySession(
        context: Context, requestListener: ResponseCallback<String>,
        userId: String, timestamp: String, sessionTimeout: Int, isRelease: Boolean
    ) {
        val channel = context.getString(R.string.company_trade)
        val param = mapOf(
            "Userid" to userId,
            "LOGIN_TIMESTAMP" to timestamp,
            "sessionTimeout" to sessionTimeout.toString()
        )
        // Captures any exception from key lookup, query building or encryption, so a failure
        // reroutes the request instead of propagating.
        val generateParams = runCatching {
            AesCrypto.encrypt(
                selectKey(isRelease),
                buildQueryString(param).also { Logger.d("requestVerifySession generateParams b4 -> %s", it) }
            )
        }
        // A Result is either a success or a failure, so exactly one of this branch and the next
        // one enqueues a request.
        if (generateParams.isSuccess) {
            APIUtil.defaultEnqueue(
                RetrofitProvider.getUMSRetrofit(context, isRelease).create(UMSLoginAPI::class.java)
                    .requestVerifySession(channel, generateParams.getOrThrow()),
                requestListener
            )
        }
        if (generateParams.isFailure) {
            APIUtil.defaultEnqueue(
                RetrofitProvider.getUMSRetrofit(context, isRelease).create(UMSLoginAPI::class.java)
                    .requestVerifySession(channel, userId, timestamp, sessionTimeout.toString()),
                requestListener
            )
        }
    }

    @JvmStatic
    fun requestVerifyUser(
        context: Context, requestListener: ResponseCallback<String>,
        userId: String, uuid: String, sessionTimeout: Int,
        isRelease: Boolean, isBackup: Boolean
    ) {
        val channel = context.getString(R.string.company_trade)
        // Taken up front for the unencrypted fallback request
        val timestamp = timestampFormat.format(System.currentTimeMillis())
        val generateParams = runCatching {
            // The keys and the fixed "WEB" and "MOBILE" values differ from those of
            // requestVerifySession, so this string must match what the user endpoint expects.
            val param = mapOf(
                "userId" to userId,
                "channel" to "WEB",
                "services" to "MOBILE",
                "timestamp" to timestampFormat.format(System.currentTimeMillis()),
                "sessionTimeout" to sessionTimeout.toString()
            )
            AesCrypto.encrypt(
                selectKey(isRelease),
                buildQueryString(param).also { Logger.d("requestVerifyUser generateParams b4 -> %s", it) }
            )
        }
        if (generateParams.isSuccess) {
            // isBackup is passed to getUMSRetrofit here but not in the other two requests.
            APIUtil.defaultEnqueue(
                RetrofitProvider.getUMSRetrofit(context, isRelease, isBackup)
                    .create(UMSLoginAPI::class.java)
                    .requestVerifyUser(channel, uuid, generateParams.getOrThrow()),
                requestListener
            )
        }
        if (generateParams.isFailure) {
            // The plain fallback sends the same fields as positional arguments, using the
            // timestamp taken before encryption.
            APIUtil.defaultEnqueue(
                RetrofitProvider.getUMSRetrofit(context, isRelease, isBackup)
                    .create(UMSLoginAPI::class.java)
                    .requestVerifyUser(
                        channel, uuid, userId, "WEB", "MOBILE",
                        timestamp,
                        sessionTimeout.toString()
                    ),
                requestListener
            )
        }
    }
}
