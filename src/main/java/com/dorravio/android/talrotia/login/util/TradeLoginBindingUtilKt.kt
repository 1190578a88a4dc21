/*
 * Runs the device-binding step of trade login. startClientBinding sends a ClientDeviceBind
 * request, and its listener parses the reply into a string map. On a success code with isValid
 * set, it saves the session token, and on an IO coroutine daonRegDeviceBind verifies the user
 * through AuthServiceClient. That opens FAActivity at the SMS step, or at the error step. Failed
 * replies close the loading dialog, re-enable login and show a localized message in one shared
 * error dialog. Verification failures go through DaonErrorReporter, and both of its callbacks also
 * end on the FAActivity error step.
 */
package com.dorravio.android.talrotia.login.util

import android.content.Context
import android.content.Intent
import android.net.UrlQuerySanitizer
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.annotation.Keep
import com.talrotia.library.android.util.RootCheckUtil
import app.serverconfig.ServerConfig
import app.qualevik.DaonErrorReporter
import logging.Logger2
import app.request.BsSessionTokenUtil
import com.dorravio.android.talrotia.screen.trade.TradeUtil
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.fa.FAActivity
import com.dorravio.android.talrotia.navigation.AfterLoginLandingUtil
import com.dorravio.android.talrotia.screen.trade.TradeAPIKT
import com.dorravio.android.talrotia.util.DeviceInfo
import com.dorravio.android.talrotia.util.DeviceTokenUtil
import com.talrotia.library.android.util.StockViewHelper
import com.talrotia.library.external.utils.AuxiliaryUtil
import com.talrotia.library.external.utils.LoginErrorCode
import com.talrotia.library.external.utils.SettingLibHelper
import com.talrotia.library.mq.bs.BSWebDetailActivity
import com.android.volley.Response
import com.telletro.biometric.r2fas.uap.DaonError
import com.telletro.biometric.r2fas.uap.FidoOperationException
import com.telletro.biometric.r2fas.uap.authservice.AuthServiceClient
import com.telletro.biometric.r2fas.uap.authservice.AuthServiceException
import com.telletro.biometric.r2fas.uap.authservice.VerifyUserDataSend
import crypto.TextCipher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import login2.LoginOrLogoutInterface
import ui.dialog.BaseMessageDialog

@Keep
object TradeLoginBindingUtilKt {

    /**
     * Keys read from the map that TradeUtil.getDeviceBindJSONData returns for the bind reply.
     */
    private const val FIELD_POPUP_URL = "popupUrl"
    private const val FIELD_IS_VALID = "isValid"
    private const val FIELD_BIND_TYPE = "bindType"
    private const val FIELD_SESSION_TOKEN = "sessionToken"

    /**
     * Per-language message keys. getBsServerLang returns one of them, so single-message maps built
     * here are read back by getBsMessage under the current language.
     */
    private const val FIELD_MESSAGE_TC = "messageTC"
    private const val FIELD_MESSAGE_SC = "messageSC"
    private const val FIELD_MESSAGE_ENG = "messageENG"

    /**
     * Holds at most the last dialog shown; displayDeviceBindErrorDialog dismisses it before
     * assigning a new one.
     */
    private var deviceBindErrorDialog: BaseMessageDialog? = null
    private fun dismissDeviceBindErrorDialog(){
        deviceBindErrorDialog?.dismiss()
        deviceBindErrorDialog = null
    }


    /**
     * 顯示設備綁定錯誤對話框
     */
    @JvmStatic
    fun displayDeviceBindErrorDialog(
        context: Context,
        message: String?,
        defaultMessage: String,
        url: String? = null
    ) {
        // Closing the earlier dialog first keeps repeated bind failures from stacking dialogs on
        // screen.
        dismissDeviceBindErrorDialog()

        // A null or empty server message falls back to defaultMessage.
        val finalMessage = message
            ?.takeIf { it.isNotEmpty() }
            ?: defaultMessage

        // With no url only one button is shown. Its label is "confirm" when the fallback text is
        // used and "got it" when the server supplied the message.
        deviceBindErrorDialog = if (url.isNullOrEmpty()) {
            BaseMessageDialog.factory.createSingleButtonMessageDialog(context) {
                setMessage(finalMessage)
                setWidthPercent(0.7f)
                setButton(
                    if (message.isNullOrEmpty()) R.string.com_talrotia_confirm else R.string.got_it
                )
            }
        } else {
            BaseMessageDialog.factory.createTwinButtonMessageDialog(context) {
                setMessage(finalMessage)
                setWidthPercent(0.7f)
                setButtonLeft(R.string.got_it)
                setButtonRight(R.string.inquiry) {
                    // Simplified Chinese gets "gb"; every other setting, English included, gets
                    // "big5".
                    val lang = if (SettingLibHelper.checkLan(SettingLibHelper.SC)) "gb" else "big5"
                    val languageUrl = url.appendLanguage(lang)
                    // A failure to start the web page is caught here, so it is not thrown out of
                    // the click handler.
                    runCatching {
                        context.startActivity(Intent(context, BSWebDetailActivity::class.java).apply {
                            val bundle = Bundle()
                            bundle.putString("title", null)
                            bundle.putString("url", languageUrl)
                            bundle.putBoolean("isAllowBack", false)
                            bundle.putBoolean("useWebsiteTitle", true)
                            putExtras(bundle)
                        })
                    }
                }
            }
        }.also { it.show() }
    }

    /**
     * 拼接 url 与对应的語言
     */
    fun String.appendLanguage(lang: String): String {
        // The {lang} placeholder is replaced first, and then a lang query parameter is added only
        // if none has a value. Examples with "gb": "page" gives "page?lang=gb"; "page?id=3" gives
        // "page?id=3&lang=gb"; "page?lang=big5" is returned unchanged; "page/{lang}" gives
        // "page/gb?lang=gb".
        val mutableUrl = this.replace("{lang}", lang)
        val sanitizer = UrlQuerySanitizer(mutableUrl)
        return if (sanitizer.parameterList.isEmpty()) {
            "$mutableUrl?lang=$lang"
        } else if (sanitizer.getValue("lang").isNullOrEmpty()) {
            "$mutableUrl&lang=$lang"
        } else {
            mutableUrl
        }
    }

    /**
     * 获取app对应语言的信息
     */
    fun getBsMessage(map: Map<String, String>): String? {
        // The current language's message wins, and the other two are tried only when it is an
        // empty string. A missing key returns null at once, because ifEmpty is never reached.
        // Example: with SC set, messageSC "" and messageTC "abc" give "abc", but an absent
        // messageSC gives null.
        val message1 = map[FIELD_MESSAGE_TC]
        val message2 = map[FIELD_MESSAGE_SC]
        val message3 = map[FIELD_MESSAGE_ENG]
        return if (SettingLibHelper.checkLan(SettingLibHelper.SC)) {
            message2?.ifEmpty { message1?.ifEmpty { message3 } }
        } else if (SettingLibHelper.checkLan(SettingLibHelper.ENG)) {
            message3?.ifEmpty { message1?.ifEmpty { message2 } }
        } else {
            message1?.ifEmpty { message2?.ifEmpty { message3 } }
        }

    }

    /**
     * 获取bs對應语言
     */
    fun getBsServerLang(): String {

        // Returns the map key itself, not a language code, so callers can build a map that
        // getBsMessage reads.
        return if (SettingLibHelper.checkLan(SettingLibHelper.SC)) {
            FIELD_MESSAGE_SC
        } else if (SettingLibHelper.checkLan(SettingLibHelper.ENG)) {
            FIELD_MESSAGE_ENG
        } else {
            FIELD_MESSAGE_TC
        }

    }

    /**
     * 获取错误信息
     */
    fun getErrorMessageMap(context: Context, exception: Exception?): Map<String, String> {
        // Only these two exception types add their errorMessage; any other exception, or null,
        // leaves just the generic fa_error_dano text.
        return when (exception) {
            is FidoOperationException -> {
                exception.errorMessage
            }

            is AuthServiceException -> {
                exception.errorMessage
            }

            else -> null
        }.let { errorMessage ->
            listOfNotNull(
                context.getString(R.string.fa_error_dano),
                errorMessage
            ).joinToString(separator = "\n")
        }.let {
            // Example: a FidoOperationException with message "X" yields one entry under the
            // current language key whose value is the generic text, a newline, then "X".
            mapOf(getBsServerLang() to it)
        }
    }

    /**
     * 開始注冊流程
     */
    fun startClientBinding(
        context: Context,
        username: String,
        password: String,
        startTime: Long
    ) {
        // email and pass are what go into the request; the listener below encrypts the original
        // parameters.
        val email = username
        val pass = password
        val listener = Response.Listener<String> { returnVal ->
            Logger2.AppLogger.i("[${System.currentTimeMillis() - startTime}ms] startClientBinding clientDeviceBind /DeviceBind")

            // encrypt returns the plain text if the cipher fails or gives null, so these values
            // are not guaranteed to be ciphertext.
            val encryptedUsername = username.encrypt()
            val encryptedPassword = password.encrypt()

            //轉換Response成DeviceBind結果對象
            runCatching {
                // An empty body is turned into an exception so it takes the onFailure path and its
                // generic dialog.
                if (returnVal.isEmpty()) {
                    throw Exception()
                }
                // run makes the parsed map the receiver: the bare get calls read from it, and
                // this@run hands it on as dataMap.
                TradeUtil.getDeviceBindJSONData(returnVal)
                    .run {
                        val returnCode = get("returnCode")
                        val errorCode = get("errorCode")
                        val popupUrl = get(FIELD_POPUP_URL)
                        // A missing field compares as false, so only "y" or "Y" counts as valid.
                        val isValid = get(FIELD_IS_VALID).equals("y", ignoreCase = true)
                        val isPush = get(FIELD_BIND_TYPE).equals("PUSH", ignoreCase = true)

                        //獲取sessionToken通過機構密鑰校驗狀態isValid
                        if (returnCode?.equals("RTN00000", ignoreCase = true) == true && isValid
                        ) {
                            // This scope is not bound to any lifecycle, so the listener returns
                            // before verification finishes. The token is saved first because
                            // daonRegDeviceBind reads it back as pwd.
                            CoroutineScope(Dispatchers.IO).launch {

                                //保存sessionToken
                                BsSessionTokenUtil.setSessionToken(
                                    username,
                                    get(FIELD_SESSION_TOKEN)
                                )


                                daonRegDeviceBind(
                                    context,
                                    username,
                                    encryptedUsername,
                                    encryptedPassword,
                                    isPush,
                                    this@run
                                )

                            }
                            // Set at once on the success branch, before the coroutine's
                            // verification has a result.
                            AfterLoginLandingUtil.afterLoginGotoTrade = true
                        } else {//失敗提示
                            // RTN00102 and RTN00111 each use their own string resource plus the
                            // ClientDeviceBind code, shown by TradeLoginUtilKT rather than the
                            // shared dialog. return@Listener then ends the listener.
                            if (errorCode != null && errorCode.equals("RTN00102", ignoreCase = true)) {
                                StockViewHelper.dismissLoadingDialog()
                                TradeLoginUtilKT.displayErrorMessage(
                                    context.getString(R.string.RTN00102) + LoginErrorCode.ClientDeviceBind.code,
                                )
                                LoginOrLogoutInterface.Login.enableWhenLoginFailed(context, 0)
                                return@Listener
                            }
                            if (errorCode != null && errorCode.equals("RTN00111", ignoreCase = true)) {
                                StockViewHelper.dismissLoadingDialog()
                                TradeLoginUtilKT.displayErrorMessage(
                                    context.getString(R.string.RTN00111) + LoginErrorCode.ClientDeviceBind.code,
                                )
                                LoginOrLogoutInterface.Login.enableWhenLoginFailed(context, 0)
                                return@Listener
                            }
                            // A non-empty server message gets the error code appended. Otherwise
                            // null is passed, and the dialog falls back to TradeAPIKT's message.
                            // popupUrl decides whether the inquiry button appears.
                            getBsMessage(this)
                                ?.takeIf { it.isNotEmpty() }
                                ?.plus(LoginErrorCode.ClientDeviceBind.code)
                                .let {
                                    displayDeviceBindErrorDialog(
                                        context,
                                        it,
                                        TradeAPIKT.getDisplayErrorMsgFirstFromHashMap(
                                            context,
                                            this,
                                            context.getString(R.string.RTN_UNKNOWN),
                                            LoginErrorCode.ClientDeviceBind.code,
                                        ),
                                        popupUrl
                                    )
                                }

                            // On this path the loading dialog closes only after the error dialog
                            // has been shown.
                            StockViewHelper.dismissLoadingDialog()
                            LoginOrLogoutInterface.Login.enableWhenLoginFailed(context, 0)
                            return@run
                        }
                    }
            }.onFailure {
                // Catches an empty body, parse errors and any throw in the branches above. An
                // exception inside the launched coroutine is not caught here.
                Logger2.AppLogger.w(it, "startClientBinding clientDeviceBind /DeviceBind failed")
                displayDeviceBindErrorDialog(
                    context,
                    null,
                    TradeAPIKT.getDisplayErrorMsgFirstFromHashMap(
                        context,
                        null,
                        context.getString(R.string.RTN_UNKNOWN),
                        LoginErrorCode.ClientDeviceBind.code,
                    ),
                    null
                )

                StockViewHelper.dismissLoadingDialog()
                LoginOrLogoutInterface.Login.enableWhenLoginFailed(context, 0)
                return@onFailure
            }
        }

        // Request-level errors go to this listener instead of the response listener.
        val errorListener =
            TradeLoginUtilKT.getOtherErrorListener(context, LoginErrorCode.ClientDeviceBind.code)

        // The username is sent uppercased, with the current time as a string. A null secure UUID
        // is sent as an empty string.
        TradeAPIKT.ClientDeviceBind.clientDeviceBind(
            listener,
            errorListener,
            email.uppercase(),
            pass,
            "",
            System.currentTimeMillis().toString(),
            ServerConfig.ipAddress,
            DeviceInfo.getAppVersion(),
            RootCheckUtil.isDeviceRooted(),
            DeviceTokenUtil.getFirebaseTokenOrUUID(context),
            DeviceInfo.getDeviceSecureUUID(context) ?: "",
            LoginUtil.getTradeAPIVersion(),
        )

    }


    /**
     * 通過daon驗證用戶後進入綁定步驟
     */
    private suspend fun daonRegDeviceBind(
        context: Context,
        username: String,
        encryptedUsername: String,
        encryptedPassword: String,
        isPush: Boolean,
        dataMap: HashMap<String, String>
    ): Result<Unit> = withContext(Dispatchers.IO) {

        // pwd carries the session token saved by startClientBinding, not the password, and is
        // empty when none is stored.
        val sendData = VerifyUserDataSend().apply {
            srvKey = "<DAON_SERVICE_KEY>"
            usr = username.uppercase()
            pwd = BsSessionTokenUtil.getSessionToken(username)
                .let { if (it.isNullOrEmpty()) "" else it }
        }
        // The Result left after onFailure is what the function returns; startClientBinding does
        // not read it.
        runCatching<Unit> {
            AuthServiceClient.verifyUser(
                ServerConfig.server2FA,
                sendData
            ).also {
                Logger2.AppLogger.i("verifyUser isNull ? %s", it == null)
                // The token is cleared as soon as verifyUser returns, whether or not the reply is
                // null. onFailure clears it again when the call throws.
                BsSessionTokenUtil.clearSessionToken()
                if (it == null) throw Exception("verifyUser failed")
            }.apply {
                // The activity is started on Main. A non-empty jwt leads to the SMS step with the
                // bind reply map; otherwise the error step opens with an empty map and empty code.
                withContext(Dispatchers.Main) {
                    jwt
                        .takeIf { jwt -> !jwt.isNullOrEmpty() }?.let { jwt ->
                            displayBsBindStepSMS(
                                username,
                                encryptedUsername,
                                encryptedPassword,
                                isPush,
                                jwt,
                                dataMap
                            )
                        } ?: displayBsBindStepError(
                        username,
                        encryptedUsername,
                        encryptedPassword,
                        hashMapOf(),
                        ""
                    )

                }
            }
        }.onFailure {
            // Throwables that are not Exceptions are wrapped, so the reporter always receives an
            // Exception.
            BsSessionTokenUtil.clearSessionToken()
            uploadDaonErrorWithBindFail(
                context,
                username,
                encryptedUsername,
                encryptedPassword,
                "AuthServiceClient.verifyUser()",
                it as? Exception ?: Exception(it)
            )
        }
    }

    /**
     * 打開綁定錯誤步驟頁面
     */
    @JvmStatic
    fun displayBsBindStepError(
        username: String,
        encryptedUsername: String,
        encryptedPassword: String,
        dataMap: Map<String, String>?,
        errorCode: String?
    ) {
        (AuxiliaryUtil.getCurActivity() ?: return).apply {
            // Example: a null dataMap and a null errorCode produce a map holding only ERROR_CODE
            // with the value "".
            val finalErrorCode = errorCode ?: ""
            // Copying into a HashMap makes the extra Serializable and leaves the caller's map
            // untouched when ERROR_CODE is added.
            val newMap = HashMap(dataMap?.toMap() ?: emptyMap())
            newMap["ERROR_CODE"] = finalErrorCode

            // Both bind steps open FAActivity with request code 90, and the step is told apart
            // only by INIT_STEP.
            startActivityForResult(Intent(this, FAActivity::class.java).apply {
                val bundle = Bundle()
                // The error step carries no token, so INIT_JWT is always empty here.
                bundle.putString("INIT_JWT", "")
                bundle.putString("INIT_NAME", username)
                bundle.putString("INIT_STEP", "StepError")
                bundle.putBoolean("INIT_LOGIN", true)
                bundle.putString("INIT_ENCRYPTED_USERNAME", encryptedUsername)
                bundle.putString("INIT_ENCRYPTED_PASSWORD", encryptedPassword)
                putExtra("INIT_DATA_MAP", newMap)
                putExtras(bundle)
            }, 90)
        }
    }


    /**
     * 打開綁定短信驗證步驟頁面
     */
    @JvmStatic
    fun displayBsBindStepSMS(
        username: String,
        encryptedUsername: String,
        encryptedPassword: String,
        isPush: Boolean,
        jwt: String?,
        dataMap: Map<String, String>?
    ) {
        (AuxiliaryUtil.getCurActivity() ?: return).apply {
            // If there is no current activity, nothing is started and the step is silently
            // skipped; the error step behaves the same way.
            startActivityForResult(Intent(this, FAActivity::class.java).apply {
                val bundle = Bundle()
                bundle.putString("INIT_JWT", jwt ?: "")
                bundle.putString("INIT_NAME", username)
                bundle.putString("INIT_STEP", "Step2")
                bundle.putBoolean("INIT_LOGIN", true)
                bundle.putString("INIT_ENCRYPTED_USERNAME", encryptedUsername)
                bundle.putString("INIT_ENCRYPTED_PASSWORD", encryptedPassword)
                // Only this step passes INIT_IS_PUSH, taken from the bind reply's bindType.
                bundle.putBoolean("INIT_IS_PUSH", isPush)
                putExtra("INIT_DATA_MAP", HashMap(dataMap.orEmpty()))
                putExtras(bundle)
            }, 90)
        }
    }


    /**
     * 加密，失敗時返回原文
     */
    private fun String.encrypt(): String {
        // Both a thrown exception and a null result from TextCipher fall back to the receiver
        // unchanged.
        return runCatching {
            TextCipher.instance.encode(this)
        }.getOrElse {
            this
        } ?: this
    }

    /**
     * 绑定失败上传错误
     */
    @JvmStatic
    fun uploadDaonErrorWithBindFail(
        context: Context,
        username: String,
        encryptedUsername: String,
        encryptedPassword: String,
        errorFunctionName: String,
        exception: Exception?
    ) {

        // Both callbacks open the error step, so a report always ends on FAActivity when a current
        // activity exists.
        DaonErrorReporter.sendDaonError(
            context,
            object : DaonErrorReporter.DaonResponseCallback {
                // If the report itself fails, the step shows the message built from the original
                // exception.
                override fun onError(e: Exception) {
                    displayBsBindStepError(
                        username,
                        encryptedUsername,
                        encryptedPassword,
                        getErrorMessageMap(context, exception),
                        ""
                    )

                }

                // A non-empty popUpMsg from the reporter takes precedence and is stored under the
                // current language key.
                override fun onResponse(daonError: DaonError?, needEnterpriseCheck: Boolean) {
                    daonError
                        ?.popUpMsg
                        ?.takeIf { it.isNotEmpty() }
                        ?.let {
                            displayBsBindStepError(
                                username,
                                encryptedUsername,
                                encryptedPassword,
                                mapOf(getBsServerLang() to it),
                                ""
                            )
                            // Returns so that the fallback step below is not opened a second time.
                            return
                        }

                    // Used when daonError is null or has no popup message.
                    displayBsBindStepError(
                        username,
                        encryptedUsername,
                        encryptedPassword,
                        getErrorMessageMap(context, exception),
                        ""
                    )

                }
            },
            "",
            "$errorFunctionName",
            exception
        )
    }
}
