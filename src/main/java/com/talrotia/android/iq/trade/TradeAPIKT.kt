/*
 * Builds and sends the trade server's account requests and turns server error maps into display
 * text. The requests cover login, password change, 2FA, device binding, the master device passcode
 * and pending device actions. Each request method puts its arguments into a fixed positional list,
 * joins them with formatParams, adds an ApiPaths endpoint to a domain, and passes the string to
 * RequestCommand through postRequest or postRequestWithSnackBar; formatParams encrypts every body
 * except the two 2FA ones. Results reach the caller only through the Volley listeners it passes
 * in, and these methods return nothing. The nested objects hold no state beyond the two constants
 * shared by the device payloads.
 */
package com.talrotia.android.iq.trade

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import androidx.annotation.Keep
import logging.AppLog
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.util.DeviceUtils
import com.dorravio.android.talrotia.util.StringUtils
import com.talrotia.library.android.request.RequestCommand
import com.talrotia.library.android.util.RootUtils.isDeviceRooted
import com.android.volley.Response
import config.AppConfig
import api.ApiPaths
import unicode.UnicodeUtils
import crypto.CryptoHelper

/**
 * Trade API - Wrapper for making API requests on each function
 * use RequestCommand to send request, formatParams for building the parameter string
 */
@Keep
object TradeAPIKT {

    /**
     * Sent as a fixed slot in every device-binding and pending-action payload. It sits right after
     * loginId, except in clientDeviceBind, where it follows clientVersion.
     */
    private const val APP_ID = "BAOBAO"
    /**
     * Appears twice in clientDeviceBind, in the fourth and ninth slots, and once after srvUserId
     * in the other twelve-slot device payloads. clientDeviceBindValMasterDevicePasscode and
     * clientDevicePendingActionApproval do not include it.
     */
    private const val OS = "ANP"

    /* -------------------------------------------------------------------
     *  Shared Internal Utilities
     * ------------------------------------------------------------------- */

    /**
     * Format request parameters into a pipe(|) separated string.
     * Null values become empty strings; the result is encrypted unless [isEncrypt] is false.
     */
    private fun formatParams(paramList: List<String?>, isEncrypt: Boolean = true): String {
        // Nulls become empty slots so every field keeps its position: listOf("a", null, "b") joins
        // to "a||b". A value that itself contains "|" would add a slot and shift every later
        // field. When encrypting, apply logs the encoded text at debug level and still returns
        // that same text as the result.
        return paramList.joinToString(separator = "|") { it ?: "" }
            .let { if (isEncrypt) CryptoHelper.instance.encode(it).apply { AppLog.logger.d("formatParams encrypted: $this") } else it }
    }

    /* -------------------------------------------------------------------
     *  Error Handling
     * ------------------------------------------------------------------- */

    /**
     * Builds the display message from the first error in a response map,
     * falling back to [defaultErrorMessage], and appends [displayErrorCode].
     *
     * @param errHashMap HashMap of error keys/values from server
     * @param defaultErrorMessage Message used when the map yields none
     */
    @JvmStatic
    fun getDisplayErrorMsgFirstFromHashMap(
        context: Context,
        errHashMap: Map<String, String>?,
        defaultErrorMessage: String,
        displayErrorCode: String,
    ): String {
        // A null or empty map skips all lookups and goes straight to the default branch.
        return if (!errHashMap.isNullOrEmpty()) {
            // Only the keys "errorCode" and "errorMessage" are read; any other entries in the map
            // are ignored.
            val firstErrCode = errHashMap["errorCode"]
            val firstErrMsg = errHashMap["errorMessage"]
            // Stays the default unless one of the branches below finds a non-empty replacement.
            var errMsg = defaultErrorMessage

            // The branches are exclusive: a non-empty errorMessage wins, and errorCode is
            // consulted only when the message is null or empty.
            when {
                !firstErrMsg.isNullOrEmpty() -> {
                    // The server message goes through turnUnicode. If that yields null or empty
                    // text, the default is kept; the code branch is not tried instead.
                    val strErrMsg = StringUtils.turnUnicode(firstErrMsg)
                    if (!strErrMsg.isNullOrEmpty()) {
                        errMsg = strErrMsg
                    }
                }
                !firstErrCode.isNullOrEmpty() -> {
                    // Matched ignoring case, so "rtn00100" also selects the invalid username or
                    // password string.
                    if ("RTN00100".equals(firstErrCode, true) ||
                        "RTN00102".equals(firstErrCode, true)
                    ) {
                        errMsg = context.getString(R.string.error_message_pwd_auth_invalid_username_or_password)
                    } else if (ErrorMessages.errorCodeMap.containsKey(firstErrCode)) {
                        // Codes found in ErrorMessages.errorCodeMap get their mapped resource
                        // text. This key lookup is case-sensitive, unlike the two checks above.
                        errMsg = ErrorMessages.getRespString(context, firstErrCode)
                    } else if (!firstErrCode.startsWith("RTN")) {
                        // Codes not starting with "RTN" are URL-decoded and shown as the message.
                        // An unlisted code that does start with "RTN" keeps the default message.
                        val strErrMsg = StringUtils.urlDecode(firstErrCode)
                        if (!strErrMsg.isNullOrEmpty()) {
                            errMsg = strErrMsg
                        }
                    }
                }
            }
            // No separator is inserted, so any spacing or brackets must already be in
            // displayErrorCode; for example "Failed" + " (E1)" gives "Failed (E1)".
            errMsg + displayErrorCode
        } else {
            // Same concatenation as above, used when the map has nothing to read.
            defaultErrorMessage + displayErrorCode
        }
    }

    /* -------------------------------------------------------------------
     *  Generic Network Calls
     * ------------------------------------------------------------------- */
    private fun getTradeURL(path: String): String =
        AppConfig.getTradeDomain() + path

    /**
     * Plain send, used by the master-passcode and pending-action calls.
     */
    private fun postRequest(
        responseListener: Response.Listener<String>?,
        errorListener: Response.ErrorListener?,
        url: String,
        params: String
    ) {
        RequestCommand.send4StringRetrofit(responseListener, errorListener, url, params)
    }

    /**
     * Differs from postRequest only in calling RequestCommand's WithSnackBar variant. It is used
     * by login, password change, both 2FA calls and clientDeviceBind.
     */
    private fun postRequestWithSnackBar(
        responseListener: Response.Listener<String>?,
        errorListener: Response.ErrorListener?,
        url: String,
        params: String
    ) {
        RequestCommand.send4StringRetrofitWithSnackBar(responseListener, errorListener, url, params)
    }

    /* -------------------------------------------------------------------
     *  Account Authentication & Session
     * ------------------------------------------------------------------- */
    object AccountAuth {

        /* ------------------------------- User Login ------------------------------- */
        @SuppressLint("HardwareIds")
        @JvmStatic
        fun postUserLogin(
            context: Context,
            responseListener: Response.Listener<String>,
            errorListener: Response.ErrorListener?,
            loginToken: String?,
            password: String?,
            language: String?,
            secondPwdQuestionCode: String?,
            secondPwd: String?,
            timestamp: String?,
            ipAddress: String?,
            versionName: String?
        ) {
            // Ten positional slots: token, password, language, device secure UUID, second-password
            // question, second password, client label, timestamp, IP and version. When
            // AppConfig.is2FA() is true, the question slot carries "NO_SECOND_PWD" instead of the
            // Unicode-converted question code, while secondPwd is still sent as given. The client
            // label is one of two fixed strings, chosen by isDeviceRooted().
            postRequestWithSnackBar(
                responseListener,
                errorListener,
                getTradeURL(ApiPaths.userLogin.endpoint.url),
                formatParams(
                    listOf(
                        loginToken,
                        password,
                        language,
                        DeviceUtils.getDeviceSecureUUID(context),
                        if (AppConfig.is2FA()) "NO_SECOND_PWD" else UnicodeUtils.turnUnicode(secondPwdQuestionCode),
                        secondPwd,
                        if (isDeviceRooted()) "ETNET(ANDROID)[X]" else "TALROTIA(ANDROID)",
                        timestamp,
                        ipAddress,
                        versionName
                    )
                )
            )
        }

        /* ------------------------------- Change Password ------------------------------- */
        @JvmStatic
        fun postChangePassword(
            context: Context,
            responseListener: Response.Listener<String>?,
            errorListener: Response.ErrorListener?,
            sessionID: String?,
            oldPassword: String?,
            newPassword: String?
        ) {
            // Three encrypted slots, in the order session ID, old password, new password. The
            // context parameter is accepted but not used to build the request.
            postRequestWithSnackBar(
                responseListener,
                errorListener,
                getTradeURL(ApiPaths.changePassword.endpoint.url),
                formatParams(listOf(sessionID, oldPassword, newPassword))
            )
        }

    }   // end AccountAuth


    /* -------------------------------------------------------------------
     *  Two-Factor Authentication (2FA)
     * ------------------------------------------------------------------- */
    object TwoFactorAuth {

        /* ------------------------------- Client 2FA ------------------------------- */
        @JvmStatic
        fun client2FA(
            responseListener: Response.Listener<String>,
            errorListener: Response.ErrorListener,
            sessionId: String?,
            refNum2Fa: String?
        ) {
            // isEncrypt = false, so the body is the raw joined string. For example, session "S1"
            // and reference "R9" send "S1|R9", and a null reference leaves an empty slot, giving
            // "S1|".
            postRequestWithSnackBar(
                responseListener,
                errorListener,
                getTradeURL(ApiPaths.twoFa.endpoint.url),
                formatParams(listOf(sessionId ?: "", refNum2Fa ?: ""), isEncrypt = false)
            )
        }

        /* ------------------------------- Client 2FA for Portfolio ------------------------------- */
        @JvmStatic
        fun client2FAPortfolio(
            responseListener: Response.Listener<String>,
            errorListener: Response.ErrorListener,
            sessionId: String?,
            refNum2Fa: String?
        ) {
            // Same two-slot unencrypted body as client2FA; only the endpoint path differs.
            postRequestWithSnackBar(
                responseListener,
                errorListener,
                getTradeURL(ApiPaths.twoFaPortfolio.endpoint.url),
                formatParams(listOf(sessionId ?: "", refNum2Fa ?: ""), isEncrypt = false)
            )
        }
    }   // end TwoFactorAuth


    /* -------------------------------------------------------------------
     *  Device Binding & Master Passcode
     * ------------------------------------------------------------------- */
    object DeviceBinding {

        /* ------------------------------- Client Device Bind ------------------------------- */
        @JvmStatic
        fun clientDeviceBind(
            responseListener: Response.Listener<String>?,
            errorListener: Response.ErrorListener?,
            loginId: String,
            pwd: String,
            phone: String,
            timestamp: String,
            ip: String,
            clientVersion: String,
            isRooted: Boolean,
            fcmToken: String,
            deviceToken: String,
            apiVersion: String
        ) {
            // Sixteen encrypted slots. SDK level, manufacturer and model are read from
            // android.os.Build at call time, and isRooted is rendered as "Y" or "N". This call
            // always uses the configured trade domain through getTradeURL, which joins domain and
            // path with nothing added between them.
            postRequestWithSnackBar(
                responseListener,
                errorListener,
                getTradeURL(ApiPaths.clientDeviceBind.endpoint.url),
                formatParams(
                    listOf(
                        loginId,
                        pwd,
                        phone,
                        OS,
                        timestamp,
                        ip,
                        clientVersion,
                        APP_ID,
                        OS,
                        Build.VERSION.SDK_INT.toString(),
                        Build.MANUFACTURER,
                        Build.MODEL,
                        if (isRooted) "Y" else "N",
                        fcmToken,
                        deviceToken,
                        apiVersion
                    )
                )
            )
        }

        /* ------------------------------- Client Device Bind Generate Master Device Passcode ------------------------------- */
        @JvmStatic
        fun clientDeviceBindGenMasterDevicePasscode(
            responseListener: Response.Listener<String>?,
            errorListener: Response.ErrorListener?,
            domain: String,
            loginId: String?,
            srvUserId: String?,
            ip: String,
            clientVersion: String,
            isRooted: Boolean,
            lang: String,
            apiVersion: String
        ) {
            // An empty domain falls back to AppConfig.getTradeDomain(); any other value replaces
            // the configured domain and is joined directly to the endpoint path. The body has
            // twelve slots, in the same layout as clientDevicePendingActionRetrieval.
            postRequest(
                responseListener,
                errorListener,
                (if (domain.isEmpty()) AppConfig.getTradeDomain() else domain) +
                        ApiPaths.bindGenMasterDevicePasscode.endpoint.url,
                formatParams(
                    listOf(
                        loginId,
                        APP_ID,
                        srvUserId,
                        OS,
                        Build.VERSION.SDK_INT.toString(),
                        Build.MANUFACTURER,
                        Build.MODEL,
                        ip,
                        clientVersion,
                        if (isRooted) "Y" else "N",
                        lang,
                        apiVersion
                    )
                )
            )
        }

        /* ------------------------------- Client Device Bind Verify Master Device Passcode ------------------------------- */
        @JvmStatic
        fun clientDeviceBindValMasterDevicePasscode(
            responseListener: Response.Listener<String>?,
            errorListener: Response.ErrorListener?,
            loginId: String,
            passcode: String,
            lang: String,
            apiVersion: String
        ) {
            // Five slots: login ID, APP_ID, passcode, language and API version. This call has no
            // domain parameter and always uses the configured trade domain.
            postRequest(
                responseListener,
                errorListener,
                getTradeURL(ApiPaths.valMasterDevicePasscode.endpoint.url),
                formatParams(listOf(loginId, APP_ID, passcode, lang, apiVersion))
            )
        }

    }   // end DeviceBinding


    /* -------------------------------------------------------------------
     *  Device Pending Action
     * ------------------------------------------------------------------- */
    object PendingAction {
        /* ------------------------------- Get Pending Actions ------------------------------- */
        @JvmStatic
        fun clientDevicePendingActionRetrieval(
            responseListener: Response.Listener<String>,
            errorListener: Response.ErrorListener,
            domain: String,
            loginId: String?,
            srvUserId: String?,
            ip: String,
            clientVersion: String,
            isRooted: Boolean,
            lang: String,
            apiVersion: String
        ) {
            // Same empty-domain fallback and twelve-slot layout as
            // clientDeviceBindGenMasterDevicePasscode; only the endpoint path differs.
            postRequest(
                responseListener,
                errorListener,
                (if (domain.isEmpty()) AppConfig.getTradeDomain() else domain) +
                        ApiPaths.pendingActionRetrieval.endpoint.url,
                formatParams(
                    listOf(
                        loginId,
                        APP_ID,
                        srvUserId,
                        OS,
                        Build.VERSION.SDK_INT.toString(),
                        Build.MANUFACTURER,
                        Build.MODEL,
                        ip,
                        clientVersion,
                        if (isRooted) "Y" else "N",
                        lang,
                        apiVersion
                    )
                )
            )
        }

        /* ------------------------------- Client Device Pending Action Approval ------------------------------- */
        @JvmStatic
        fun clientDevicePendingActionApproval(
            responseListener: Response.Listener<String>,
            errorListener: Response.ErrorListener,
            domain: String,
            loginId: String?,
            srvUserId: String?,
            actionType: String?,
            actionId: String?,
            isApproved: Boolean?,
            lang: String,
            apiVersion: String
        ) {
            // Eight slots with no device model fields. An isApproved of null or false both send
            // "N"; only true sends "Y".
            postRequest(
                responseListener,
                errorListener,
                (if (domain.isEmpty()) AppConfig.getTradeDomain() else domain) +
                        ApiPaths.pendingActionApproval.endpoint.url,
                formatParams(
                    listOf(
                        loginId,
                        APP_ID,
                        srvUserId,
                        actionType,
                        actionId,
                        if (isApproved == true) "Y" else "N",
                        lang,
                        apiVersion
                    )
                )
            )
        }

    }   // end PendingAction

}   // end TradeAPIKT
