/*
 * Sends three passkey calls to the trade server: fetching a JWT, logging in and registering a
 * passkey. Each call builds a positional list of strings, joins it with pipes and encodes it with
 * TextCipher. The result is passed as the single jsonString argument of a PasskeyAuthenticationAPI
 * call, which APIUtil.defaultEnqueue runs and reports to the given ResultCallback. The fields
 * carry no names, so a field's position in its list is its only meaning, and inserting or removing
 * one shifts every later field.
 */
package app.passkey

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import app.network.ResultCallback
import com.dorravio.android.request.RetrofitProvider
import app.request.APIUtil
import com.dorravio.android.request.login.passkey_login.PasskeyAuthenticationAPI
import com.dorravio.android.request.login.passkey_login.model.PasskeyJwtTokenResponseObject
import com.dorravio.android.request.login.passkey_login.model.PasskeyRegistrationResponseObject
import crypto.TextCipher

object PasskeyRequests {
    @JvmStatic
    @SuppressLint("HardwareIds")
    fun requestPasskeyJwtToken(
        context: Context,
        requestListener: ResultCallback<PasskeyJwtTokenResponseObject>,
        sessionId: String?,
        serviceUserId: String?,
        ipAddress: String?,
        apiVersion: String?
    ) {
        // Only five fields are sent here. The second is the same fixed literal that holds the
        // second slot in the other two requests.
        APIUtil.defaultEnqueue(
            call = RetrofitProvider.getTradeRetrofit(context).create(PasskeyAuthenticationAPI::class.java).requestPasskeyJwtToken(
                jsonString = encryptParams(listOf(sessionId, "BAOBAO", serviceUserId, ipAddress, apiVersion)),
            ),
            requestListener = requestListener,
        )
    }

    @JvmStatic
    @SuppressLint("HardwareIds")
    fun requestPasskeyLogin(
        context: Context,
        requestListener: ResultCallback<String>,
        loginToken: String?,
        serviceUserId: String?,
        passkeyToken: String?,
        jwtToken: String?,
        language: String?,
        deviceToken: String?,
        isRooted: Boolean?,
        timestamp: String?,
        ipAddress: String?,
        versionName: String?,
    ) {
        APIUtil.defaultEnqueue(
            call = RetrofitProvider.getTradeRetrofit(context).create(PasskeyAuthenticationAPI::class.java).requestPasskeyLogin(
                jsonString = encryptParams(
                    listOf(
                        loginToken,
                        "BAOBAO",
                        serviceUserId,
                        passkeyToken,
                        jwtToken,
                        language,
                        deviceToken,
                        if (isRooted == true) "(ANDROID)[X]" else "(ANDROID)",
                        timestamp,
                        ipAddress,
                        versionName,
                        "ANP",
                        Build.VERSION.SDK_INT.toString(),
                        Build.MANUFACTURER,
                        Build.MODEL,
                        if (isRooted == true) "Y" else "N",
                    ),
                ),
            ),
            requestListener = requestListener,
        )
    }

    @JvmStatic
    @SuppressLint("HardwareIds")
    fun requestPasskeyRegistration(
        context: Context,
        requestListener: ResultCallback<PasskeyRegistrationResponseObject>,
        sessionId: String?,
        serviceUserId: String?,
        passkeyHandle: String?,
        ipAddress: String?,
        clientVersion: String?,
        isRooted: Boolean?,
        apiVersion: String
    ) {
        // Registration uses a different field order from login. The fixed code and the device
        // fields come right after the passkey handle, and the two root markers appear in the
        // opposite order.
        APIUtil.defaultEnqueue(
            call = RetrofitProvider.getTradeRetrofit(context).create(PasskeyAuthenticationAPI::class.java).requestPasskeyRegistration(
                jsonString = encryptParams(
                    listOf(
                        sessionId,
                        "BAOBAO",
                        serviceUserId,
                        passkeyHandle,
                        "ANP",
                        Build.VERSION.SDK_INT.toString(),
                        Build.MANUFACTURER,
                        Build.MODEL,
                        ipAddress,
                        clientVersion,
                        if (isRooted == true) "Y" else "N",
                        if (isRooted == true) "(ANDROID)[X]" else "(ANDROID)",
                        apiVersion,
                    ),
                )
            ),
            requestListener = requestListener,
        )
    }

    /**
     * Turns a null into an empty string, so a null field still keeps its slot.
     */
    private fun String?.nullToEmpty() = if (this == null) "" else this

    private fun encryptParams(paramList: List<String?>): String {
        // For example, listOf("a", null, "c") joins to a||c, which keeps every later field at its
        // position.
        val plainText = paramList.joinToString(separator = "|") { it.nullToEmpty() }

        // Encoding goes through the shared TextCipher.instance, and the encoded text is what the
        // API call receives.
        val result = TextCipher.instance.encode(plainText)

        return result
    }
}
