/*
 * Runs the device-binding step of trade login. startClientBinding sends a bind request with device
 * details, and its listener reads the returned map to choose between a background verifyUser call,
 * a fixed error message, or an error dialog. On a valid bind, a session token is stored per user.
 * daonRegDeviceBind then sends it to the 2FA server, clears it, and switches to Main to open
 * FAActivity at the SMS step or the error step. Failures go through DaonErrorReporter, whose
 * callbacks also end at the error step, and the object keeps one error dialog so each new one
 * replaces the last.
 */
package com.dorravio.android.talrotia.login.util

import android.content.Context
import android.content.Intent
import android.net.UrlQuerySanitizer
import android.os.Bundle

import androidx.annotation.Keep

import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.fa.FAActivity
import com.dorravio.android.talrotia.navigation.AfterLoginLandingUtil
import com.dorravio.android.talrotia.screen.trade.TradeAPIKT
import com.dorravio.android.talrotia.screen.trade.TradeUtil
import com.dorravio.android.talrotia.util.DeviceIdentifier
import com.dorravio.android.talrotia.util.DeviceInfo2
import com.talrotia.library.android.util.RootCheckUtil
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

import login.LoginOrLogoutInterface
import app.request.util.BsSessionTokenUtil
import app.serverconfig.ServerConfig
import app.crypto3.EncryptedTextCodec
import ui.dialog.BaseMessageDialog
import daon.DaonErrorReporter
import logging.Logger

import java.util.HashMap
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Keep
object TradeLoginBindingUtilKt {

	// ------------------------------------------------------------------------------------------
	//	bs2fa.
	// ------------------------------------------------------------------------------------------

	/** SMS認証ステップでFAActivityを開く */
	@JvmStatic
	fun displayBsBindStepSMS(username: String, encryptedUsername: String, encryptedPassword: String, isPush: Boolean, jwt: String?, dataMap: Map<String, String>?) {
		// Returns quietly when there is no current activity, so the step screen is simply not
		// opened.
		val activity = AuxiliaryUtil.getCurActivity() ?: return

		val intent = Intent(activity, FAActivity::class.java)
		val bundle = Bundle()
		bundle.putString("INIT_JWT", jwt ?: "")
		bundle.putString("INIT_NAME", username)
		bundle.putString("INIT_STEP", "Step2")
		bundle.putBoolean("INIT_LOGIN", true)
		bundle.putString("INIT_ENCRYPTED_USERNAME", encryptedUsername)
		bundle.putString("INIT_ENCRYPTED_PASSWORD", encryptedPassword)
		bundle.putBoolean("INIT_IS_PUSH", isPush)
		// A null dataMap becomes an empty map, and it is copied into a HashMap so it can travel as
		// a Serializable extra.
		val map = dataMap?.toMap() ?: emptyMap<String, String>()
		intent.putExtra("INIT_DATA_MAP", HashMap(map))
		intent.putExtras(bundle)
		// Both step launchers use request code 90.
		activity.startActivityForResult(intent, 90)
	}

	/** エラーステップでFAActivityを開く */
	@JvmStatic
	fun displayBsBindStepError(username: String, encryptedUsername: String, encryptedPassword: String, dataMap: Map<String, String>?, errorCode: String?) {
		val activity = AuxiliaryUtil.getCurActivity() ?: return

		val errorDataMap = dataMap?.toMap() ?: emptyMap<String, String>()
		val map = HashMap(errorDataMap)
		// The error code travels inside the data map rather than the bundle, and a null code
		// becomes an empty string.
		map["ERROR_CODE"] = errorCode ?: ""

		val intent = Intent(activity, FAActivity::class.java)
		val bundle = Bundle()
		bundle.putString("INIT_JWT", "")
		bundle.putString("INIT_NAME", username)
		bundle.putString("INIT_STEP", "StepError")
		bundle.putBoolean("INIT_LOGIN", true)
		bundle.putString("INIT_ENCRYPTED_USERNAME", encryptedUsername)
		bundle.putString("INIT_ENCRYPTED_PASSWORD", encryptedPassword)
		intent.putExtra("INIT_DATA_MAP", map)
		intent.putExtras(bundle)
		activity.startActivityForResult(intent, 90)
	}

	/**
	 * Runs wholly on the IO dispatcher and does its UI work by switching to Main.
	 */
	private suspend fun daonRegDeviceBind(
		context: Context,
		username: String,
		encryptedUsername: String,
		encryptedPassword: String,
		isPush: Boolean,
		dataMap: HashMap<String, String>?
	) = withContext(Dispatchers.IO) {
		val verifyUserDataSend = VerifyUserDataSend()
		val devKeyWeb: String = "SRV_KEY_PLACEHOLDER"
		verifyUserDataSend.setSrvKey(devKeyWeb)
		// Locale.ROOT keeps the uppercased name independent of the device locale.
		verifyUserDataSend.setUsr(username.uppercase(Locale.ROOT))
		val sessionToken = BsSessionTokenUtil.instance.getSessionToken(username)
		// The password field carries the session token that startClientBinding saved for this
		// user, or an empty string if none was saved.
		verifyUserDataSend.setPwd(if (sessionToken.isNullOrEmpty()) "" else sessionToken)

		runCatching {
			val verifyUserDataResponse = AuthServiceClient.verifyUser(ServerConfig.server2FA, verifyUserDataSend)
			Logger.instance.i("verifyUser isNull ? %s", verifyUserDataResponse == null)
			// The token is cleared as soon as the call returns. onFailure clears it again for the
			// case where verifyUser itself throws.
			BsSessionTokenUtil.instance.clearSessionToken()
			// A null response is turned into an exception so that it takes the onFailure reporting
			// path.
			verifyUserDataResponse ?: throw Exception("verifyUser failed")

			// display StepSMS
			withContext(Dispatchers.Main) {
				if (!verifyUserDataResponse.jwt.isNullOrEmpty())
					displayBsBindStepSMS(username, encryptedUsername, encryptedPassword, isPush, verifyUserDataResponse.jwt, dataMap)
				else
					displayBsBindStepError(username, encryptedUsername, encryptedPassword, HashMap<String, String>(), "")
			}

		}.onFailure { throwable ->
			BsSessionTokenUtil.instance.clearSessionToken()
			// A Throwable that is not an Exception is wrapped, because the reporter accepts only
			// Exception.
			uploadDaonErrorWithBindFail(context, username, encryptedUsername, encryptedPassword, "AuthServiceClient.verifyUser()", throwable as? Exception ?: Exception(throwable))
		}


	}

	/** デバイスバインドのエラーダイアログを表示する（URLがある場合は問い合わせボタン付き） */
	@JvmStatic
	fun displayDeviceBindErrorDialog(context: Context, message: String?, defaultMessage: String, url: String? = null) {
		// Dismissing first means at most one bind error dialog is on screen.
		dismissDeviceBindErrorDialog()
		// A null or empty server message falls back to defaultMessage, and the button label then
		// switches from got_it to the confirm string.
		val fallbackMessage = if (message.isNullOrEmpty()) defaultMessage else message
		deviceBindErrorDialog = if (url.isNullOrEmpty()) {
			BaseMessageDialog.createSingleButtonMessageDialog(context) {
				setMessage(fallbackMessage)
				setWidthPercent(.7f)
				setButton(
					if (!message.isNullOrEmpty()) R.string.got_it
					else R.string.com_talrotia_confirm
				)
			}
		} else {
			BaseMessageDialog.createTwinButtonMessageDialog(context) {
				setMessage(fallbackMessage)
				setWidthPercent(.7f)
				setButtonLeft(R.string.got_it)
				setButtonRight(R.string.inquiry) { view ->
					val lang = if (SettingLibHelper.checkLan(1)) { "gb" }else { "big5" }
					val redirectURL = url.appendLanguage(lang)
					// If the web page cannot be started, the failure is swallowed and the dialog
					// stays as it is.
					runCatching {
						val intent = Intent(context, BSWebDetailActivity::class.java)
						intent.putExtras(Bundle().apply {
							putString("title", null)
							putString("url", redirectURL)
							putBoolean("isAllowBack", false)
							putBoolean("useWebsiteTitle", true)
						})
						context.startActivity(intent)
					}
				}
			}
		}
		deviceBindErrorDialog?.show()
	}
	private fun dismissDeviceBindErrorDialog() {
		deviceBindErrorDialog?.dismiss()
		deviceBindErrorDialog = null
	}
	/**
	 * Holds the dialog currently shown, so the next display call can dismiss it.
	 */
	private var deviceBindErrorDialog: BaseMessageDialog? = null



	/** URLの末尾にクエリパラメータ「lang」を追加する。（存在しない場合） */
	fun String.appendLanguage(lang: String): String {
		// The {lang} placeholder is replaced first. Then, for example with "gb", "help" becomes
		// "help?lang=gb", "help?id=3" becomes "help?id=3&lang=gb", and "help?lang=big5" is left
		// unchanged.
		val replacedLanguage = this.replace("{lang}", lang)
		val uri = UrlQuerySanitizer(replacedLanguage)
		if (uri.parameterList.isEmpty()) {
			return "$replacedLanguage?lang=$lang"	// ?lang=xx
		}
		else {
			val value = uri.getValue("lang")
			return if (!value.isNullOrEmpty()) {
				replacedLanguage
			} else {
				"$replacedLanguage&lang=$lang"	// &lang=xx
			}
		}
	}

	/**
	 * Returns the message-field key for the current language. Error maps are keyed by it, so the
	 * error step finds the text under the active language.
	 */
	fun getBsServerLang(): String {
		return if (SettingLibHelper.checkLan(1)) {
			FIELD_MESSAGE_SC
		} else if (SettingLibHelper.checkLan(2)) {
			FIELD_MESSAGE_ENG
		} else {
			FIELD_MESSAGE_TC
		}
	}

	/** 現在の言語のメッセージを返す（空の場合は他の言語で補う） */
	fun getBsMessage(map: Map<String, String>): String? {
		val messageTC = map[FIELD_MESSAGE_TC]
		val messageSC = map[FIELD_MESSAGE_SC]
		val messageEN = map[FIELD_MESSAGE_ENG]
		// A fallback happens only when the preferred message is an empty string. For example, with
		// the SC setting, messageSC "" and messageTC "x" give "x", while a missing messageSC key
		// gives null.
		return if (SettingLibHelper.checkLan(1)) {
			messageSC?.ifEmpty { messageTC?.ifEmpty { messageEN } }
		}
		else if(SettingLibHelper.checkLan(2)){
			messageEN?.ifEmpty { messageTC?.ifEmpty { messageSC } }
		}
		else{
			messageTC?.ifEmpty { messageSC?.ifEmpty { messageEN } }
		}
	}


	/** 例外からエラーメッセージのMapを作成する */
	fun getErrorMessageMap(context: Context, error: Exception?): Map<String, String> {
		// Only FIDO and auth-service exceptions contribute server text, and every other error adds
		// nothing.
		val serverErrorMessage = when (error) {
			is FidoOperationException -> error.errorMessage
			is AuthServiceException -> error.errorMessage
			else -> null
		}
		// For example, an AuthServiceException with text "timeout" yields the local fa_error_dano
		// string, a newline, then "timeout". A null error yields the local string alone.
		return mapOf(getBsServerLang() to listOfNotNull(
			context.getString(R.string.fa_error_dano),
			serverErrorMessage
		).joinToString("\n"))
	}

	/**
	 * These keys are read from the parsed device-bind response or used to key error message maps.
	 */
	private const val FIELD_SESSION_TOKEN = "sessionToken"
	private const val FIELD_BIND_TYPE = "bindType"
	private const val FIELD_POPUP_URL = "popupUrl"
	private const val FIELD_IS_VALID = "isValid"
	private const val FIELD_MESSAGE_TC = "messageTC"
	private const val FIELD_MESSAGE_SC = "messageSC"
	private const val FIELD_MESSAGE_ENG = "messageENG"

	/**
	 * If encoding throws or returns null, the plain text is returned unchanged.
	 */
	private fun String.encrypt(): String {
		val encryptedText = runCatching { EncryptedTextCodec.getInstance().encode(this) }.getOrNull()
		return encryptedText ?: this
	}

	@JvmStatic
	fun uploadDaonErrorWithBindFail(context: Context, username: String, encryptedUsername: String, encryptedPassword: String, errorFunctionName: String, throwable: Exception?) {
		// Every callback outcome opens the error step with an empty code. A non-empty server
		// popUpMsg is preferred, otherwise the text is built from the original throwable.
		DaonErrorReporter.sendDaonError(context, object : DaonErrorReporter.DaonErrorCallback {
			override fun onResponse(daonError: DaonError?, isNeedEnterpriseChecking: Boolean) {
				if (daonError == null || daonError.popUpMsg.isNullOrEmpty()) {
					displayBsBindStepError(username, encryptedUsername, encryptedPassword, getErrorMessageMap(context, throwable), "")
				} else {
					displayBsBindStepError(username, encryptedUsername, encryptedPassword, mapOf(getBsServerLang() to daonError.popUpMsg.orEmpty()), "")
				}
			}

			override fun onError(error: Exception) {
				displayBsBindStepError(username, encryptedUsername, encryptedPassword, getErrorMessageMap(context, throwable), "")
			}
		}, "", errorFunctionName, throwable)
	}
	/**
	 * startTime is used only to log the elapsed time when the response arrives.
	 */
	fun startClientBinding(context: Context, username: String, password: String, startTime: Long) {

		val listener = Response.Listener { response: String? ->

			Logger.instance.i("[${System.currentTimeMillis() - startTime}ms] startClientBinding clientDeviceBind /DeviceBind")

			// Encrypted once per response and handed to the step screens, while the request itself
			// sends the plain password.
			val encrypted_usr = username.encrypt()
			val encrypted_pwd = password.encrypt()

			runCatching {
				// A null response throws from !! and an empty one throws explicitly, so both end
				// in the generic dialog in onFailure.
				if (response!!.isEmpty()) throw Exception()

				val dataMap = TradeUtil.getDeviceBindJSONData(response)
				val returnCode = dataMap["returnCode"] // 接口返回码
				val errorCode = dataMap["errorCode"]

				// 2fa for bs
				val popupURL = dataMap[FIELD_POPUP_URL]
				// The comparisons ignore case, and a missing key counts as false because the null
				// receiver never equals "y".
				val isValid = dataMap[FIELD_IS_VALID].equals("y", true)
				val isPush = dataMap[FIELD_BIND_TYPE].equals("PUSH", true)


				// Both RTN00000 and isValid are needed. A success code with isValid not "y" falls
				// through to the final else branch.
				if (returnCode != null && returnCode.equals("RTN00000", ignoreCase = true) && isValid) {
					CoroutineScope(Dispatchers.IO).launch {
						// The token is saved inside the coroutine just before daonRegDeviceBind
						// reads it, and that call clears it again.
						BsSessionTokenUtil.instance.setSessionToken(username, dataMap[FIELD_SESSION_TOKEN])
						daonRegDeviceBind(context, username, encrypted_usr, encrypted_pwd, isPush, dataMap)
					}
					// マーケットに行くのではなく、ログイン後に直接取引ルームに行くことを設定する
					AfterLoginLandingUtil.afterLoginGotoTrade = true
				} else if (errorCode != null && errorCode.equals("RTN00102", ignoreCase = true)) {
					StockViewHelper.dismissLoadingDialog()
					TradeLoginUtilKT.displayErrorMessage(
						context.getString(R.string.RTN00102)
								+ LoginErrorCode.ClientDeviceBind.code
					)
					LoginOrLogoutInterface.Login.enableWhenLoginFailed(context, 0)
				} else if (errorCode != null && errorCode.equals("RTN00111", ignoreCase = true)) {
					StockViewHelper.dismissLoadingDialog()
					TradeLoginUtilKT.displayErrorMessage(
						context.getString(R.string.RTN00111)
								+ LoginErrorCode.ClientDeviceBind.code
					)
					LoginOrLogoutInterface.Login.enableWhenLoginFailed(context, 0)
				}
				else {
					val bsMessage = getBsMessage(dataMap)
					// A non-empty server message gets the bind error code appended. Otherwise null
					// is passed, and the dialog shows the default built from dataMap.
					val errorMsg:String? = if(bsMessage.isNullOrEmpty()) null else (bsMessage + LoginErrorCode.ClientDeviceBind.code)
					displayDeviceBindErrorDialog(context,
						errorMsg,
						TradeLoginUtilKT.getErrorMessageByTimeDetection(context, TradeAPIKT.getDisplayErrorMsgFirstFromHashMap(
							context,
							dataMap,
							context.getString(R.string.RTN_UNKNOWN),
							LoginErrorCode.ClientDeviceBind.code)),
						popupURL)
					// Each failure branch hides the loading dialog and calls enableWhenLoginFailed
					// with 0.
					StockViewHelper.dismissLoadingDialog()
					LoginOrLogoutInterface.Login.enableWhenLoginFailed(context, 0)
				}
			}.onFailure {
				Logger.instance.w(it, "startClientBinding clientDeviceBind /DeviceBind failed")

				val errorMsg = TradeAPIKT.getDisplayErrorMsgFirstFromHashMap(
					context,
					null,
					context.getString(R.string.RTN_UNKNOWN),
					LoginErrorCode.ClientDeviceBind.code)

				displayDeviceBindErrorDialog(context, null, TradeLoginUtilKT.getErrorMessageByTimeDetection(context, errorMsg), null)
				StockViewHelper.dismissLoadingDialog()
				LoginOrLogoutInterface.Login.enableWhenLoginFailed(context, 0)
			}
		}
		// Errors reported through Volley's error listener are handled by this separate listener,
		// not by the branches above.
		val otheErrorListener =
			TradeLoginUtilKT.getOtherErrorListener(context, LoginErrorCode.ClientDeviceBind.code)
		val usr = username.uppercase(Locale.ROOT)

		// Current time in milliseconds, sent as the info field.
		val mInfo: String = System.currentTimeMillis().toString()

		val mCVal = ""

		val mServerIP = ServerConfig.ipAddress
		val mAPPVersion = DeviceInfo2.getAppVersion()
		val isDeviceRooted = RootCheckUtil.isDeviceRooted()
		val mPCode = DeviceIdentifier.getFirebaseTokenOrUUID(context)
		// A null secure UUID is sent as an empty string.
		val mUUID = DeviceInfo2.getDeviceSecureUUID(context) ?: ""

		TradeAPIKT.DeviceBindApi.clientDeviceBind(
			listener,
			otheErrorListener,
			usr, password, mCVal, mInfo, mServerIP, mAPPVersion, isDeviceRooted, mPCode, mUUID, TradeLoginConfig.getTradeAPIVersion())
	}
}
