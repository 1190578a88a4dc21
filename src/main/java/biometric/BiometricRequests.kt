/*
 * Builds and sends the biometric login, registration and unregistration requests to the trade API.
 * Each method creates a BiometricAuthenticationAPI from the trade Retrofit instance and packs its
 * arguments into one positional list. encodeParams turns that list into a single string, and
 * APIUtil.defaultEnqueue sends the call and reports the result to the given callback. Each value's
 * position is its meaning, so inserting, removing or reordering entries changes what the server
 * receives.
 */
package biometric

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import app.network.ResultCallback
import com.dorravio.android.request.RetrofitProvider
import app.request.APIUtil
import com.dorravio.android.request.login.biometric_login.BiometricAuthenticationAPI
import com.dorravio.android.request.login.biometric_login.model.BiometricRegistrationResponseObject
import com.dorravio.android.request.login.biometric_login.model.BiometricUnRegistrationResponseObject
import crypto.TextCipher
import timber.log.Timber

object BiometricRequests {

    @SuppressLint("HardwareIds")
    @JvmStatic
    fun requestBiometricLogin(
        context: Context,
        requestListener: ResultCallback<String>,
        loginToken: String?,
        serviceUserId: String?,
        biometricToken: String?,
        language: String?,
        deviceToken: String?,
        isRooted: Boolean?,
        timestamp: String?,
        ipAddress: String?,
        versionName: String?
    ) {
        // Sends sixteen fields. A null or false isRooted gives "(ANDROID)" and a final "N"; only
        // true gives "(ANDROID)[X]" and "Y".
        APIUtil.defaultEnqueue(
            call = RetrofitProvider.getTradeRetrofit(context).create(BiometricAuthenticationAPI::class.java).requestBiometricLogin(
                encodeParams(
                    listOf(
                        loginToken,
                        "BAOBAO",
                        serviceUserId,
                        biometricToken,
                        language,
                        deviceToken,
                        if (isRooted == true) "(ANDROID)[X]" else "(ANDROID)",
                        timestamp,
                        ipAddress,
                        versionName,
                        "",
                        "ANP",
                        Build.VERSION.SDK_INT.toString(),
                        Build.MANUFACTURER,
                        Build.MODEL,
                        if (isRooted == true) "Y" else "N"
                    )
                )
            ),
            requestListener = requestListener
        )
    }

    @JvmStatic
    fun requestBiometricRegistration(
        context: Context,
        requestListener: ResultCallback<BiometricRegistrationResponseObject>,
        sessionID: String?,
        serviceUserId: String?,
        ipAddress: String?,
        clientVersion: String?,
        isRooted: Boolean?,
        apiVersion: String
    ) {
        // Sends thirteen fields in an order unlike login: the OS and device entries come before
        // ipAddress and clientVersion. apiVersion is the only non-null argument and is always
        // last.
        APIUtil.defaultEnqueue(
            call = RetrofitProvider.getTradeRetrofit(context).create(BiometricAuthenticationAPI::class.java).requestBiometricRegistration(
                encodeParams(
                    listOf(
                        sessionID,
                        "BAOBAO",
                        serviceUserId,
                        "",
                        "ANP",
                        Build.VERSION.SDK_INT.toString(),
                        Build.MANUFACTURER,
                        Build.MODEL,
                        ipAddress,
                        clientVersion,
                        if (isRooted == true) "Y" else "N",
                        "ANDROID",
                        apiVersion
                    )
                )
            ),
            requestListener = requestListener
        )
    }

    @JvmStatic
    fun requestBiometricUnRegistration(
        context: Context,
        requestListener: ResultCallback<BiometricUnRegistrationResponseObject>,
        sessionID: String?,
        serviceUserId: String?,
        biometricToken: String?,
    ) {
        // Sends four fields. Example before encoding: sessionID "s1", a null serviceUserId and
        // biometricToken "t9" give "s1|BAOBAO||t9", with the null left as an empty slot.
        APIUtil.defaultEnqueue(
            call = RetrofitProvider.getTradeRetrofit(context).create(BiometricAuthenticationAPI::class.java).requestBiometricUnRegistration(
                encodeParams(
                    listOf(
                        sessionID,
                        "BAOBAO",
                        serviceUserId,
                        biometricToken,
                    )
                )
            ),
            requestListener = requestListener
        )
    }

    // Joins the parameters with '|' (nulls as empty) and encrypts the result.
    private fun encodeParams(paramList: List<String?>): String {
        // An empty list joins to an empty string before encoding. Timber.d writes the encoded
        // output only when a Timber tree is planted.
        return paramList.joinToString("|", transform = { it ?: "" })
            .let { TextCipher.instance.encode(it) }
            .also { Timber.d("formatParams encrypted: %s", it) }
    }
}
