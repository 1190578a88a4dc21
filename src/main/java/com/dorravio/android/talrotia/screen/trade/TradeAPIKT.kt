/*
 * Builds requests for the trade server and sends them through RequestCommand, with the caller's
 * Volley listeners. Each public function packs its arguments into one '|'-joined string in a fixed
 * field order, passes it through TextCipher unless it hands false to formatParams, and posts it to
 * an endpoint path from ServiceEndpoint. That path is appended to ServerConfig.tradeDomain, or to
 * a caller-supplied domain when one is given and not empty. ServerConfig is read at each call, so
 * a change to the domain or the 2FA flag takes effect on the next request. Results arrive only
 * through the listeners, and a separate helper turns a server error map into the text to display.
 */
package com.dorravio.android.talrotia.screen.trade

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import androidx.annotation.Keep
import app.url.ServiceEndpoint
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.util.DeviceInfo
import com.dorravio.android.talrotia.util.turnUnicode
import com.dorravio.android.talrotia.util.urlDecode
import com.talrotia.library.android.request.RequestCommand
import com.android.volley.Response
import crypto.TextCipher
import com.talrotia.library.android.util.RootCheckUtil
import app.serverconfig.ServerConfig

@Keep
object TradeAPIKT {

    /**
     * Sent as a fixed field in the device-bind, master-device passcode and pending-action
     * payloads.
     */
    private const val APP_ID = "BAOBAO"
    /**
     * clientDeviceBind sends this value twice, in the 4th and 9th fields, so the field positions
     * after the first use count both copies.
     */
    private const val OS = "ANP"

    // Joins the parameters with '|' (null as empty) and optionally encrypts the result
    private fun formatParams(paramList: List<String?>, isEncrypt: Boolean = true): String = paramList.joinToString(separator = "|", transform = { it ?: "" }).let { plainParams ->
        if (isEncrypt) TextCipher.getInstance().encode(plainParams) else plainParams
    }

    @JvmStatic
    fun getDisplayErrorMsgFirstFromHashMap(context : Context, errorResponse:Map<String,String>?, defaultErrorMessage:String, displayErrorCode:String) = defaultErrorMessage.let { default ->
        if (errorResponse.isNullOrEmpty()) {
            // A null or empty map skips every lookup: for example, "Request failed" and " [E1]"
            // give "Request failed [E1]".
            default + displayErrorCode
        } else {
            // A missing key yields null here, which sends the when below to its next branch.
            val code = errorResponse["errorCode"]
            val message = errorResponse["errorMessage"]
            // The first matching branch decides. A non-empty errorMessage wins even when
            // turnUnicode turns it into null or empty, and then the default is used without
            // looking at errorCode.
            with (when {
                // try to use the error message first
                !message.isNullOrEmpty() -> message.turnUnicode()?.takeIf { it.isNotEmpty() }
                // try to find TalroTia specific message
                !code.isNullOrEmpty() -> when {
                    "RTN00100".equals(code, ignoreCase = true) || "RTN00102".equals(code, ignoreCase = true) -> context.getString(R.string.error_message_pwd_auth_invalid_username_or_password)
                    // Reached only for codes other than RTN00100 and RTN00102, which are compared
                    // ignoring case. An unmapped code that starts with "RTN" (case-sensitive)
                    // gives null, and so the default. For example, an unmapped "RTN00999" ends as
                    // default + displayErrorCode. Any other code is URL-decoded and used if the
                    // result is not empty.
                    TalroTiaGatewayReturnCodeMapping.containsKey(code) -> TalroTiaGatewayReturnCodeMapping.getString(context, code)
                    // or decode by client
                    else -> code.takeUnless { it.startsWith("RTN") }?.let { it.urlDecode() }?.takeIf { s -> s.isNotEmpty() }
                }
                else -> null
            }) {
                (this ?: default) + displayErrorCode
            }
        }
    }

    /**
     * Plain concatenation with no separator added, so the domain and the endpoint path must
     * already join correctly.
     */
    private fun getTradeURL(path: String) = "${ServerConfig.tradeDomain}$path"

    /**
     * Used by the master-device passcode and pending-action calls. Every other request goes
     * through the SnackBar variant below.
     */
    private fun postRequest(responseListener: Response.Listener<String>?, errorListener: Response.ErrorListener?,url: String?, params: String?) {
        RequestCommand.send4StringRetrofit(responseListener, errorListener, url, params)
    }

    /**
     * The two senders differ only in which RequestCommand method they call. The listeners, URL and
     * payload are passed through unchanged.
     */
    private fun postRequestWithSnackBar(responseListener: Response.Listener<String>?, errorListener: Response.ErrorListener?,url: String?, params: String?) {
        RequestCommand.send4StringRetrofitWithSnackBar(responseListener, errorListener, url, params)
    }

    /**
     * Credential calls. Both encrypt their payload through formatParams' default.
     */
    object UserAuth {

        /**
         * Sends "sessionID|oldPassword|newPassword". A null argument becomes an empty field, and
         * context is not read.
         */
        @JvmStatic
        fun postChangePassword(context: Context,
                               responseListener: Response.Listener<String>?,
                               errorListener: Response.ErrorListener?,
                               sessionID: String?,
                               oldPassword: String?,
                               newPassword: String?
        ) {
            postRequestWithSnackBar(responseListener, errorListener, getTradeURL(ServiceEndpoint.ChangePassword.url),
                formatParams(listOf(sessionID, oldPassword, newPassword)))
        }

        /**
         * Lint's HardwareIds check is suppressed here because the fourth field comes from
         * DeviceInfo.getDeviceSecureUUID.
         */
        @SuppressLint("HardwareIds")
        @JvmStatic
        fun postUserLogin(context: Context,
                          responseListener: Response.Listener<String>,
                          errorListener: Response.ErrorListener?,
                          loginToken : String?,
                          password: String?,
                          language: String?,
                          secondPwdQuestionCode: String?,
                          secondPwd: String?,
                          timestamp: String?,
                          ipAddress: String?,
                          versionName: String?
        ) {
            // The server reads these ten fields by position, so the order must not change; each
            // null is sent as an empty field. With 2FA on, the question-code slot carries
            // "NO_SECOND_PWD" while secondPwd is still sent as given. On a rooted device the
            // client tag becomes "TALROTIA(ANDROID)[X]".
            postRequestWithSnackBar(responseListener, errorListener, getTradeURL(ServiceEndpoint.Login.url),
                formatParams(listOf(
                    loginToken ?: "",
                    password ?: "",
                    language ?: "",
                    DeviceInfo.getDeviceSecureUUID(context) ?: "",
                    if (ServerConfig.is2FA) "NO_SECOND_PWD" else secondPwdQuestionCode.turnUnicode() ?: "",
                    secondPwd ?: "",
                    "TALROTIA(ANDROID)" + if (RootCheckUtil.isDeviceRooted()) "[X]" else "",
                    timestamp ?: "",
                    ipAddress ?: "",
                    versionName ?: ""
                )))
        }

    }

    /**
     * Device-binding calls. Their payloads are encrypted, and SDK level, manufacturer and model
     * come from android.os.Build at call time.
     */
    object ClientDeviceBind {

        /**
         * Parameters are non-null, so no empty-field substitution happens for the caller's values.
         */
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
            isRooted : Boolean,
            fcmToken: String,
            deviceToken: String,
            apiVersion: String
        ) {
            // Sixteen fields: loginId, pwd, phone, OS, timestamp, ip, clientVersion, APP_ID, OS,
            // SDK level, manufacturer, model, root flag, fcmToken, deviceToken, apiVersion.
            // SDK_INT 34 is sent as "34", and isRooted true as "Y".
            postRequestWithSnackBar(
                responseListener, errorListener,
                getTradeURL(ServiceEndpoint.DeviceBind.url),
                formatParams(listOf(
                    loginId,
                    pwd,
                    phone,
                    OS,
                    timestamp,
                    ip,
                    clientVersion,
                    APP_ID,
                    OS,
                    android.os.Build.VERSION.SDK_INT.toString(),
                    android.os.Build.MANUFACTURER,
                    android.os.Build.MODEL,
                    if (isRooted) "Y" else "N" ,
                    fcmToken,
                    deviceToken,
                    apiVersion)))
        }

        /**
         * Sends "loginId|phone|passcode|apiVersion" encrypted, to the passcode-validation
         * endpoint.
         */
        @JvmStatic
        fun clientDeviceBindValPasscode(
            responseListener: Response.Listener<String>?,
            errorListener: Response.ErrorListener?,
            loginId: String,
            phone: String,
            passcode: String,
            apiVersion: String
        ) {
            postRequestWithSnackBar(
                responseListener, errorListener,
                getTradeURL(ServiceEndpoint.DeviceBindValPasscode.url),
                formatParams(listOf(
                    loginId,
                    phone,
                    passcode,
                    apiVersion)))
        }

        /**
         * The domain argument lets the request go to a host other than the configured trade
         * domain. An empty string falls back to ServerConfig.tradeDomain.
         */
        @JvmStatic
        fun clientDeviceBindGenMasterDevicePasscode(
            responseListener: Response.Listener<String>?,
            errorListener: Response.ErrorListener?,
            domain : String,
            loginId: String?,
            srvUserId: String?,
            ip: String,
            clientVersion: String,
            isRooted: Boolean,
            lang: String,
            apiVersion: String
        ) {
            // Twelve fields, starting loginId, APP_ID, srvUserId, OS. A null loginId or srvUserId
            // is replaced by "" here, which matches what formatParams would do with null.
            postRequest(
                responseListener, errorListener,
                "${domain.takeIf { it.isNotEmpty() } ?: ServerConfig.tradeDomain}${ServiceEndpoint.DeviceBindGenMasterDevicePasscode.url}",
                formatParams(listOf(
                    loginId ?: "",
                    APP_ID,
                    srvUserId ?: "",
                    OS,
                android.os.Build.VERSION.SDK_INT.toString(),
                android.os.Build.MANUFACTURER,
                android.os.Build.MODEL,
                ip,
                clientVersion,
                if (isRooted) "Y" else "N",
                lang,
                apiVersion)))
        }

        /**
         * Five fields: loginId, APP_ID, passcode, lang, apiVersion. The URL always uses the
         * configured trade domain, unlike the passcode generation call.
         */
        @JvmStatic
        fun clientDeviceBindValMasterDevicePasscode(
            responseListener: Response.Listener<String>?,
            errorListener: Response.ErrorListener?,
            loginId: String,
            passcode: String,
            lang: String,
            apiVersion: String
        ) {
            postRequest(
                responseListener, errorListener,
                getTradeURL(ServiceEndpoint.DeviceBindValMasterDevicePasscode.url),
                formatParams(listOf(loginId, APP_ID, passcode, lang, apiVersion)))
        }

    }

    /**
     * Fetches and answers pending device actions. Both calls take a domain override and use the
     * plain postRequest path.
     */
    object ClientDevicePendingAction {

        /**
         * Same twelve-field layout as clientDeviceBindGenMasterDevicePasscode, with nullable IDs
         * left for formatParams to turn into empty fields.
         */
        @JvmStatic
        fun clientDevicePendingActionRetrieval(
            responseListener: Response.Listener<String>,
            errorListener: Response.ErrorListener,
            domain : String,
            loginId: String?,
            srvUserId: String?,
            ip: String,
            clientVersion: String,
            isRooted : Boolean,
            lang: String,
            apiVersion: String
        ) {
            postRequest(
                responseListener, errorListener,
                "${domain.takeIf { it.isNotEmpty() } ?: ServerConfig.tradeDomain}${ServiceEndpoint.DevicePendingActionRetrieval.url}",
                formatParams(listOf(
                    loginId,
                    APP_ID,
                    srvUserId,
                    OS,
                    android.os.Build.VERSION.SDK_INT.toString(),
                    android.os.Build.MANUFACTURER,
                    android.os.Build.MODEL,
                    ip,
                    clientVersion,
                    if (isRooted) "Y" else "N" ,
                    lang,
                    apiVersion)))
        }

        /**
         * isApproved is nullable: only true sends "Y", and both false and null send "N".
         */
        @JvmStatic
        fun clientDevicePendingActionApproval(
            responseListener: Response.Listener<String>,
            errorListener: Response.ErrorListener,
            domain : String,
            loginId: String?,
            srvUserId: String?,
            actionType: String?,
            actionId: String?,
            isApproved : Boolean?,
            lang: String,
            apiVersion: String
        ) {
            postRequest(
                responseListener, errorListener,
                "${domain.takeIf { it.isNotEmpty() } ?: ServerConfig.tradeDomain}${ServiceEndpoint.DevicePendingActionApproval.url}",
                formatParams(listOf(
                    loginId,
                    APP_ID,
                    srvUserId,
                    actionType,
                    actionId,
                    if (isApproved == true) "Y" else "N",
                    lang,
                    apiVersion)))
        }

    }

    /**
     * 2FA calls send "sessionId|refNum2Fa" unencrypted, because false is passed to formatParams.
     */
    object Client2FA {

        /**
         * Uses the Client2FA endpoint. The only other difference from client2FAPortfolio is the
         * endpoint it posts to.
         */
        @JvmStatic
        fun client2FA(
            responseListener: Response.Listener<String>,
            errorListener: Response.ErrorListener,
            sessionId: String?,
            refNum2Fa: String?
        ) {
            postRequestWithSnackBar(
                responseListener, errorListener,
                getTradeURL(ServiceEndpoint.Client2FA.url),
                formatParams(
                    listOf(
                        sessionId ?: "",
                        refNum2Fa ?: ""),false))
        }

        /**
         * Same payload as client2FA, posted to the Client2FAPortfolio endpoint.
         */
        @JvmStatic
        fun client2FAPortfolio(
            responseListener: Response.Listener<String>,
            errorListener: Response.ErrorListener,
            sessionId: String?,
            refNum2Fa: String?
        ) {
            postRequestWithSnackBar(
                responseListener, errorListener,
                getTradeURL(ServiceEndpoint.Client2FAPortfolio.url),
                formatParams(
                    listOf(
                        sessionId ?: "",
                        refNum2Fa ?: ""),false))
        }

    }

    /**
     * Trade queries. Every payload here is sent unencrypted and starts with the session id.
     */
    object TradeQuery {

        /**
         * Pads with three empty fields, so a session "S1" is sent as "S1|||".
         */
        @JvmStatic
        fun orderBook(responseListener: Response.Listener<String>?,
                      errorListener: Response.ErrorListener?,
                      sessionId: String?
        ) {
            postRequestWithSnackBar(responseListener, errorListener,
                getTradeURL(ServiceEndpoint.OrderBook.url),
                formatParams(listOf(
                    sessionId,
                    "", "", ""), false))
        }

        /**
         * Single field. A null session is sent as an empty string.
         */
        @JvmStatic
        fun accountInfo(responseListener: Response.Listener<String>?,
                        errorListener: Response.ErrorListener?,
                        sessionId: String?
        ) {
            postRequestWithSnackBar(responseListener, errorListener,
                getTradeURL(ServiceEndpoint.AccountInfo2.url),
                formatParams(listOf(
                    sessionId), false))
        }

        /**
         * Same one-field payload as accountInfo, posted to the Portfolio endpoint.
         */
        @JvmStatic
        fun portfolio(responseListener: Response.Listener<String>?,
                      errorListener: Response.ErrorListener?,
                      sessionId: String?
        ) {
            postRequestWithSnackBar(responseListener, errorListener,
                getTradeURL(ServiceEndpoint.Portfolio.url),
                formatParams(listOf(
                    sessionId), false))
        }

        /**
         * "S1" and "0005" give "S1|0005". A null stockCode gives "S1|".
         */
        @JvmStatic
        fun portfolioHolding(responseListener: Response.Listener<String>?,
                      errorListener: Response.ErrorListener?,
                      sessionId: String?,
                            stockCode : String?) {
            postRequestWithSnackBar(responseListener, errorListener,
                getTradeURL(ServiceEndpoint.PortfolioHolding.url),
                formatParams(listOf(
                    sessionId,
                    stockCode
                ), false))
        }

        /**
         * The field order differs from the parameter order: exchangeCode goes before stockCode.
         * Session "S1", exchange "X" and stock "0005" give "S1|X|0005".
         */
        @JvmStatic
        fun stockOnHand(responseListener: Response.Listener<String>?,
                        errorListener: Response.ErrorListener?,
                        sessionId: String?,
                        stockCode : String?,
                        exchangeCode : String?
        ) {
            postRequestWithSnackBar(responseListener, errorListener,
                getTradeURL(ServiceEndpoint.StockOnHand.url),
                formatParams(listOf(
                    sessionId, exchangeCode, stockCode), false))
        }

        /**
         * Two empty fields sit between session and date, so "S1" with date "D" is sent as
         * "S1|||D".
         */
        @JvmStatic
        fun tradeHistory(responseListener: Response.Listener<String>?,
                         errorListener: Response.ErrorListener?,
                         sessionId: String?,
                         requestDate: String?
        ) {
            postRequestWithSnackBar(responseListener, errorListener,
                getTradeURL(ServiceEndpoint.TradeHistory.url),
                formatParams(listOf(
                    sessionId, "", "", requestDate), false))
        }

    }



}
