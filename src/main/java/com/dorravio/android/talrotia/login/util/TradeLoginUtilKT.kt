/*
 * Runs the trading login flows for password, biometric and passkey sign-in, and turns gateway
 * failures into the messages the user sees. A request goes from requestServerListAndLogin to
 * handleBsMobileServerList, then to startLoginWithBindingCheck, which either starts client binding
 * or posts a version-adapt request. startTalroTiaGatewayLogin hands the attempt to the password,
 * biometric or passkey handler, and a successful password response moves on to the 2FA step or to
 * LoginUtil.contLogin. Error paths end in returnShowError, or in a dialog whose confirm or dismiss
 * handler calls enableWhenLoginFailed. The state shared across steps is
 * ChangePasswordHelper.isNeedChangePassword, the AfterLoginLandingUtil flags and
 * PortfolioFragment.pendingResponse.
 */
package com.dorravio.android.talrotia.login.util

import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.view.View
import androidx.annotation.Keep
import app.api.request.GeneralApiRequests
import app.biometric.BiometricLoginUtil
import app.biometric2.CountdownDialog
import app.qualevik.BindedSecuritiesHelper
import app.cache.AppContextCache
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.check_client_version.CheckClientVersionResponse
import com.dorravio.android.talrotia.check_client_version.ClientVersionChecker
import com.dorravio.android.talrotia.impl.biometric_impl.BiometricLoginManager
import com.dorravio.android.talrotia.impl.passkey_impl.PasskeyLogin.startPasskeyLogin
import com.dorravio.android.talrotia.navigation.AfterLoginLandingUtil
import com.dorravio.android.talrotia.screen.trade.TalroTiaGatewayReturnCodeMapping
import com.dorravio.android.talrotia.screen.trade.TradeAPIKT
import com.dorravio.android.talrotia.setting.level_two.SettingHelper
import com.dorravio.android.talrotia.util.DeviceInfo
import com.dorravio.android.talrotia.util.urlDecode
import com.talrotia.library.android.util.StockViewHelper
import com.talrotia.library.components.TradeMsgDialog
import com.talrotia.library.external.utils.AuxiliaryUtil
import com.talrotia.library.external.utils.LoginErrorCode
import com.talrotia.library.utilities.ThreadUtil
import com.android.volley.Response
import com.android.volley.VolleyError
import crypto.TextCipher
import ui.dialog.BaseMessageDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.AppLogger
import app.login.ChangePasswordDialog
import login2.LoginOrLogoutInterface
import app.core.JsonParser2.formatLoginResult
import app.passkey2.PasskeyFacade
import portfolio.PortfolioFragment
import app.serverconfig.ServerConfig
import login.LoginManager.verifyUser
import java.net.URLDecoder

@Keep
object TradeLoginUtilKT {

    @JvmStatic
    fun displayErrorMessage(errorMessage: String?, confirmListener: TradeMsgDialog.ConfirmListener? = null) {
        StockViewHelper.showErrorMsg(errorMessage, confirmListener)
    }

    @JvmStatic
    fun displayErrorMessage(errorMessage: String?) {
        StockViewHelper.showErrorMsg(errorMessage)
    }

    @JvmStatic
    fun dismissLoadingDialog() {
        StockViewHelper.dismissLoadingDialog()
    }

    @JvmStatic
    fun displayErrorMessageWithTitle(title: String?, errorMessage: String?) {
        StockViewHelper.showErrorMsgWithTitle(title, errorMessage)
    }

    /**
     * Only checks whether the key is present in the mapping. A key that maps to an empty string
     * still counts as mappable.
     */
    private fun canMapErrorCode(errorCode: String): Boolean {
        return TalroTiaGatewayReturnCodeMapping.containsKey(errorCode)
    }

    /**
     * Falls back to defaultErrorMessage when the code is unknown or when its mapped text is empty.
     * An empty default therefore yields an empty result.
     */
    private fun errorCodeMapping(context: Context, errorCode: String, defaultErrorMessage: String): String {
        val retval = if( TalroTiaGatewayReturnCodeMapping.containsKey( errorCode ) )
            TalroTiaGatewayReturnCodeMapping.getString( context, errorCode ) else ""
        return retval.ifEmpty { defaultErrorMessage }
    }

    /**
     * A null map skips every lookup and returns defaultErrorMessage with errorOwnCode appended. A
     * present map reads its "errorCode" and "errorMessage" keys, and a missing key arrives as
     * null.
     */
    @JvmStatic
    fun getDisplayErrorMessageFromHashMap(context: Context,
                                          loginMap: Map<String, String>?,
                                          defaultErrorMessage: String,
                                          errorOwnCode: String
    ): String {
        if( loginMap==null )
            return defaultErrorMessage + errorOwnCode
        return getDisplayErrorMessage(context,
            loginMap["errorCode"], loginMap["errorMessage"],
            defaultErrorMessage,
            errorOwnCode
        )
    }

    /**
     * Builds the text through getDisplayErrorMessageFromHashMap and shows it through the
     * one-argument displayErrorMessage, which has no confirm listener.
     */
    @JvmStatic
    fun displayErrorMessageWithErrorMapping(context: Context,
                                            loginMap: Map<String, String>?,
                                            defaultErrorMessage: String,
                                            errorOwnCode: String
    ) {
        displayErrorMessage(getDisplayErrorMessageFromHashMap(context, loginMap, defaultErrorMessage, errorOwnCode))
    }

    /**
     * Examples: code null and message "Busy" with own code "(E1)" gives "Busy(E1)". Code
     * "RTN00102" gives the invalid username-or-password string plus "(E1)". An unmapped code
     * "Try%20later" with no message gives "Try later(E1)". An unmapped "RTN99" with no message
     * gives the default plus "(E1)".
     */
    @JvmStatic
    fun getDisplayErrorMessage(context: Context,
                               errorCode: String?,
                               errorMessage: String?,
                               defaultErrorMessage: String,
                               errorOwnCode: String
    ): String {
        val displayErrorMessage = if( errorCode==null||errorCode.isEmpty() ){
            if( errorMessage==null || errorMessage.isEmpty() ) defaultErrorMessage else errorMessage
        }else {
            // RTN00100 and RTN00102 are matched before the mapping table is consulted. Any mapping
            // entries for those two codes are never used here.
            when( errorCode ){
                "RTN00100" , "RTN00102" ->
                    context.getString( R.string.error_message_pwd_auth_invalid_username_or_password )
                else->{
                    if( TalroTiaGatewayReturnCodeMapping.containsKey( errorCode ) ){
                        TalroTiaGatewayReturnCodeMapping.getString( context, errorCode )
                    }else if( errorMessage==null || errorMessage.isEmpty() ){
                        // Codes outside the RTN range may be URL-encoded messages
                        if( !errorCode.startsWith( "RTN" ) )
                            // URLDecoder turns "+" into a space and throws
                            // IllegalArgumentException on a malformed "%" sequence. runCatching
                            // turns that exception into null, and the elvis operator then picks
                            // the default.
                            kotlin.runCatching { URLDecoder.decode( errorCode, "UTF-8" ) }.getOrNull()?:defaultErrorMessage
                        else defaultErrorMessage
                    } else errorMessage
                }
            }
        }
        // errorOwnCode is appended in every branch, including the default and the mapped text.
        return "$displayErrorMessage$errorOwnCode"
    }

    /**
     * Builds a Volley error listener. A null error selects the network-error string and any other
     * error selects the check-API-version string, with errorCode appended in both cases. The
     * result goes to returnShowError with focus field 0.
     */
    @JvmStatic
    fun getOtherErrorListener(context: Context, errorCode: String): com.android.volley.Response.ErrorListener {
        return com.android.volley.Response.ErrorListener {
                error->
            val deniedMessage = context.getString(if(error == null) R.string.com_talrotia_net_error else R.string.com_talrotia_checkapiversion_E) + errorCode
            returnShowError(context,deniedMessage )
        }
    }

    /**
     * Always uses the network-error string with the enum's code appended, and focus field 0.
     */
    @JvmStatic
    fun displayReturnError(context: Context, loginErrorCode: LoginErrorCode){
        val errorMessage = context.getString(R.string.com_talrotia_net_error) + loginErrorCode.code
        returnShowError(context, errorMessage, 0)
    }

    /**
     * True when the code contains the localized bs_wrong_pwd text, or equals RTN00100 or RTN00102
     * ignoring case. A null code gives false. runCatching also turns any exception thrown by
     * getString into false.
     */
    @JvmStatic
    fun processErrorMessageAccountOrPasswordChecking(context: Context, errorCode: String?): Boolean {
        return kotlin.runCatching {
            errorCode != null && errorCode.contains(context.getString(R.string.bs_wrong_pwd)) ||
                    errorCode != null && errorCode.equals("RTN00100", true) ||
                    errorCode != null && errorCode.equals("RTN00102", true)
        }.getOrNull() ?: false
    }

    /**
     * A null code makes equals return null, and the elvis operator maps that null to false. The
     * context parameter is not read.
     */
    @JvmStatic
    fun processErrorMessageAccountValidChecking(context: Context, errorCode: String?): Boolean {
        return kotlin.runCatching {
            errorCode?.equals("RTN00103", true)
        }.getOrNull() ?: false
    }

    /**
     * Calling equals on the literal makes a null code return false without a null check. The
     * comparison ignores case.
     */
    @JvmStatic
    fun processErrorMessageTimestampInvalid(context: Context, errorCode: String?): Boolean {
        return kotlin.runCatching{
            "RTN00110".equals(errorCode, true)
        }.getOrNull() ?: false
    }


    /**
     * Same order as returnShowError, but the message is shown with a title. The title alone is
     * never shown: an empty or null message suppresses the dialog entirely.
     */
    @JvmStatic
    fun returnShowErrorWithTitle(
        context: Context,
        title: String?,
        errorMessage: String?,
        loginFailedFocusField: Int = 0
    ) {
        StockViewHelper.dismissLoadingDialog()
        if (errorMessage != null && !errorMessage.isEmpty())
            TradeLoginUtilKT.displayErrorMessageWithTitle(title, errorMessage)
        LoginOrLogoutInterface.Login.enableWhenLoginFailed(context,loginFailedFocusField)
    }

    /**
     * Dismisses the loading dialog first, and shows the message only when it is non-empty. It then
     * always calls enableWhenLoginFailed with the focus field passed through. Callers in this file
     * pass 0 or 1.
     */
    @JvmStatic
    fun returnShowError(
        context: Context,
        errorMessage: String?,
        loginFailedFocusField: Int = 0
    ) {
        StockViewHelper.dismissLoadingDialog()
        if (errorMessage != null && !errorMessage.isEmpty())
            TradeLoginUtilKT.displayErrorMessage(errorMessage)
        LoginOrLogoutInterface.Login.enableWhenLoginFailed(context,loginFailedFocusField)
    }

    /**
     * runEnterpriseChecking runs once on either branch. With a message, it waits until the user
     * confirms the error dialog. With no message, it runs at once.
     */
    @JvmStatic
    fun returnShowErrorWithEnterpriseChecking(
        context: Context,
        errorMessage: String?,
        loginFailedFocusField: Int = 0
    ) {
        StockViewHelper.dismissLoadingDialog()
        if (errorMessage != null && !errorMessage.isEmpty()) {
            // The dialog does not block, so enableWhenLoginFailed below runs right away. It does
            // not wait for the confirm that triggers the enterprise check.
            TradeLoginUtilKT.displayErrorMessage(errorMessage) {
                LoginOrLogoutInterface.Login.runEnterpriseChecking()
            }
        } else {
            LoginOrLogoutInterface.Login.runEnterpriseChecking()
        }
        LoginOrLogoutInterface.Login.enableWhenLoginFailed(context, loginFailedFocusField)
    }

    /**
     * Handles the forced password change shown after login.
     */
    object ChangePasswordHelper {
        /**
         * Process-wide flag, read outside this file. processUserLoginResponse sets it to true when
         * the gateway reports forceChangePwd "true" ignoring case, and to false on any other
         * successful response. It keeps its last value until the next successful login.
         */
        @JvmStatic
        var isNeedChangePassword: Boolean = false

        /**
         * Shows the change-password dialog and continues the login when the dialog is dismissed.
         * The dismiss listener sends sessionID, ipAddress and sessionTimeout by position into the
         * userId, token and changePinTime parameters of onChangePasswordDialogDismissed.
         */
        @JvmStatic
        fun showChangePasswordDialog(
            context: Context,
            username: String,
            password: String,
            iqLogin: String,
            sessionID: String?,
            ipAddress: String,
            sessionTimeout: Int,
            shouldPromptForPasskeyAuthenticationRegistration: Boolean,
            shouldPromptForBiometricAuthenticationRegistration: Boolean
        ) {
            val currentActivity = AuxiliaryUtil.getCurActivity()
            // Without a current activity the dialog cannot be shown. The attempt ends here: the
            // loading dialog is dismissed and the controls are re-enabled with focus 0.
            if (currentActivity == null) {
                dismissLoadingDialog()
                LoginOrLogoutInterface.Login.enableWhenLoginFailed(context, 0)
                return
            }
            // An empty password selects the constructor without a password. Any other value is
            // handed to the dialog.
            val changePasswordDialog =
                if (password.isEmpty()) ChangePasswordDialog(currentActivity)
                else ChangePasswordDialog(currentActivity, password)
            // Every dismissal is routed here, whatever closed the dialog. The dialog's own
            // succeeded flag decides the outcome, not the dialogInterface argument.
            changePasswordDialog.setOnDismissListener { dialog: DialogInterface ->
                onChangePasswordDialogDismissed(
                    changePasswordDialog, context, username,
                    iqLogin, sessionID, ipAddress, sessionTimeout,
                    shouldPromptForPasskeyAuthenticationRegistration,
                    shouldPromptForBiometricAuthenticationRegistration, dialog
                )
            }
            changePasswordDialog.show()
        }

        /**
         * Runs when the change-password dialog closes. Success hands the stored session values to
         * verifyUser, which continues the login. Any other close ends the attempt. dialogInterface
         * is not read.
         */
        fun onChangePasswordDialogDismissed(
            dialog: ChangePasswordDialog,
            context: Context,
            loginName: String,
            iqLogin: String,
            userId: String?,
            token: String,
            changePinTime: Int,
            isAllowPasskey: Boolean,
            isAllowBiometric: Boolean,
            dialogInterface: DialogInterface?
        ) {
            // succeeded is read at dismiss time, so it must already be set by whatever closes the
            // dialog. Otherwise the attempt is treated as failed.
            if (dialog.succeeded) {
                verifyUser(
                    context, loginName, iqLogin, userId, token,
                    changePinTime, isAllowPasskey, isAllowBiometric
                )
            } else {
                dismissLoadingDialog()
                LoginOrLogoutInterface.Login.enableWhenLoginFailed(context, 0)
            }
        }
    }

    /**
     * Steps of the login sequence. Most of them are wired together through Volley callbacks or
     * suspend calls rather than called in one chain.
     */
    object Login {
        /**
         * Logs the Volley error and reuses getOtherErrorListener. A null error therefore shows the
         * network-error string, and any other error shows the version-check string, both ending in
         * the Client2FA code.
         */
        fun onClient2FAError(context: Context, error: VolleyError?) {
            AppLogger.w(
                error,
                "proceed2FALogin client2FA /Client2FA error"
            )
            getOtherErrorListener(context, LoginErrorCode.Client2FA.code)
                .onErrorResponse(error)
        }

        /**
         * Callback for the legacy Client2FA request. startTime is the moment the request was
         * posted, so the logged duration is the round trip. The loginName and showLoginName slots
         * carry the username and password passed to startClient2FALogin.
         */
        fun handleClient2FAResult(
            startTime: Long,
            context: Context,
            loginName: String,
            showLoginName: String,
            source: Map<String, String>,
            loginRequest: LoginRequest,
            jumpDetails: Boolean,
            responseString: String?
        ) {
            AppLogger.i(
                "proceed2FALogin client2FA /Client2FA " + (System.currentTimeMillis() - startTime) + "ms"
            )
            if (responseString == null || responseString.isEmpty()) {
                displayReturnError(context, LoginErrorCode.Client2FA)
                return
            }
            val loginResultMapping = formatLoginResult(responseString)
            // On success contLogin receives the original login map (source). On failure it
            // receives the parsed failure map, so contLogin decides which error to show. Both
            // calls pass the Client2FA code as a string.
            if ("Y".equals(loginResultMapping["isSuccess"], true)) {
                LoginUtil.contLogin(
                    context,
                    loginName,
                    showLoginName,
                    source,
                    ""+LoginErrorCode.Client2FA.code,
                    loginRequest,
                    jumpDetails
                )
            } else {
                LoginUtil.contLogin(
                    context,
                    loginName,
                    showLoginName,
                    loginResultMapping,
                    ""+LoginErrorCode.Client2FA.code,
                    loginRequest,
                    jumpDetails
                )
            }
        }

        /**
         * Error path for the portfolio variant. It reports the same Client2FA code as the legacy
         * request.
         */
        fun onClient2FAPortfolioError(context: Context, error: VolleyError?) {
            AppLogger.w(
                error,
                "proceed2FALogin client2FAPortfolio /Client2FAPortfolio error"
            )
            getOtherErrorListener(context, LoginErrorCode.Client2FA.code)
                .onErrorResponse(error)
        }

        /**
         * The throwable is only received, not read. Every failure shows the network error with the
         * BsMobileServerList code and focus 0.
         */
        fun onBsMobileServerListError(context: Context, th: Throwable?) {
            val errorMessage =
                context.getString(R.string.com_talrotia_net_error) + LoginErrorCode.BsMobileServerList.code
            returnShowError(context, errorMessage)
        }

        /**
         * Continues after the server list is fetched. The showLoginName slot receives the password
         * from requestServerListAndLogin, and it goes on as the password to
         * startLoginWithBindingCheck. A failed fetch shows the same message as
         * onBsMobileServerListError.
         */
        fun handleBsMobileServerList(
            loginRequest: LoginRequest,
            context: Context,
            loginName: String,
            showLoginName: String,
            jumpDetails: Boolean,
            isSuccess: Boolean
        ) {
            if (isSuccess) {
                when (loginRequest) {
                    // The server config can turn passkey login off. The user then sees the
                    // server's message, or a built-in one when that message is empty, and the
                    // attempt stops without a server login.
                    LoginRequest.PasskeyLogin -> if (!ServerConfig.isAllowPasskey) {
                        val message =
                            ServerConfig.allowPasskeyMessage.ifEmpty {
                                context.getString( R.string.prompt_reminder_passkey_auth_login_coming_soon)
                            }
                        BaseMessageDialog.showSingleButtonMessageDialog(context) {
                            setMessage(message)
                            setWidthPercent(0.8f)
                            setButton(R.string.com_talrotia_confirm) { v: View ->
                                onAllowPasskeyConfirmClicked(
                                    context,
                                    v
                                )
                            }
                        }
                        // The loading dialog stays up and the controls stay disabled until the
                        // user presses confirm, whose handler resets both.
                        return
                    }
                    LoginRequest.BiometricLogin -> if (!ServerConfig.isAllowBiometric2FA) {
                        val message =
                            ServerConfig.allowBiometric2FAMessage.ifEmpty {
                                context.getString( R.string.prompt_reminder_bio_auth_login_coming_soon )
                            }
                        BaseMessageDialog.showSingleButtonMessageDialog(context) {
                            setMessage(message)
                            setWidthPercent(0.8f)
                            setButton(R.string.com_talrotia_confirm) { v: View -> onAllowBiometricConfirmClicked( context, v ) }
                        }
                        return
                    }
                    else->{}
                }
                // Password login, and passkey or biometric login that the server allows, reach
                // this line.
                startLoginWithBindingCheck(context, loginName, showLoginName, loginRequest, jumpDetails)
            } else {
                val errorMessage =
                    context.getString(R.string.com_talrotia_net_error) + LoginErrorCode.BsMobileServerList.code
                returnShowError(context, errorMessage)
            }
        }

        /**
         * The View argument is ignored. The handler only closes the loading dialog and re-enables
         * the form with focus field 1.
         */
        fun onAllowPasskeyConfirmClicked(context: Context, view: View) {
            dismissLoadingDialog()
            LoginOrLogoutInterface.Login.enableWhenLoginFailed(context, 1)
        }

        /**
         * Same reset as the passkey confirm handler, used when biometric 2FA is switched off on
         * the server.
         */
        fun onAllowBiometricConfirmClicked(context: Context, view: View) {
            dismissLoadingDialog()
            LoginOrLogoutInterface.Login.enableWhenLoginFailed(context, 1)
        }

        /**
         * Starts the 2FA step from a gateway login map. It needs non-empty "sessionId" and
         * "refNum2Fa" entries; if either is missing or empty, the Client2FA error is shown and no
         * request is sent.
         */
        fun startClient2FALogin(
            context: Context,
            username: String,
            password: String,
            loginMap: Map<String, String>,
            loginRequest: LoginRequest,
            isJustFinishBinding: Boolean
        ) {
            val userId = loginMap["sessionId"]
            val iqLogin = loginMap["refNum2Fa"]
            if (userId != null && !userId.isEmpty() && iqLogin != null && !iqLogin.isEmpty()) {
                val startTime = System.currentTimeMillis()
                // The server-config flag picks the endpoint. Both endpoints take the same
                // arguments and end up in LoginUtil.contLogin. Only the portfolio variant also
                // stores the response for PortfolioFragment.
                if (ServerConfig.isSupportNewAPIServer) {
                    TradeAPIKT.Client2FA
                        .client2FAPortfolio(
                            Response.Listener { response: String ->
                                handleClient2FAPortfolioResult(
                                    startTime,
                                    context,
                                    username,
                                    password,
                                    loginMap,
                                    loginRequest,
                                    isJustFinishBinding,
                                    response
                                )
                            },
                            Response.ErrorListener { error: VolleyError? ->
                                onClient2FAPortfolioError(context, error)
                            },
                            userId,
                            iqLogin
                        )
                } else {
                    TradeAPIKT.Client2FA
                        .client2FA(
                            Response.Listener { responseString: String ->
                                handleClient2FAResult(
                                    startTime,
                                    context,
                                    username,
                                    password,
                                    loginMap,
                                    loginRequest,
                                    isJustFinishBinding,
                                    responseString
                                )
                            },
                            Response.ErrorListener { error: VolleyError? ->
                                onClient2FAError(context, error)
                            },
                            userId,
                            iqLogin
                        )
                }
            } else displayReturnError(context, LoginErrorCode.Client2FA)
        }

        /**
         * Same flow as handleClient2FAResult, for the portfolio endpoint.
         */
        fun handleClient2FAPortfolioResult(
            startTime: Long,
            context: Context,
            loginName: String,
            showLoginName: String,
            source: Map<String, String>,
            loginRequest: LoginRequest,
            jumpDetails: Boolean,
            responseString: String?
        ) {
            AppLogger.i(
                "proceed2FALogin client2FAPortfolio /Client2FAPortfolio " + (System.currentTimeMillis() - startTime) + "ms"
            )
            if (responseString == null || responseString.isEmpty()) {
                displayReturnError(context, LoginErrorCode.Client2FA)
                return
            }
            val loginResultMapping = formatLoginResult(responseString)
            if ("Y".equals(loginResultMapping["isSuccess"], true)) {
                LoginUtil.contLogin(
                    context,
                    loginName,
                    showLoginName,
                    source,
                    ""+LoginErrorCode.Client2FA.code,
                    loginRequest,
                    jumpDetails
                )
            } else {
                LoginUtil.contLogin(
                    context,
                    loginName,
                    showLoginName,
                    loginResultMapping,
                    ""+LoginErrorCode.Client2FA.code,
                    loginRequest,
                    jumpDetails
                )
            }
            // Runs after contLogin whether or not isSuccess was "Y". An empty response returned
            // earlier, so pendingResponse is only ever set to a non-empty string, and only when no
            // special landing is pending.
            if (!AfterLoginLandingUtil.hasSpecialLandingAfterLogin())
                PortfolioFragment.pendingResponse = responseString
        }

        /**
         * Entry point once device binding has finished. The credentials arrive encrypted and the
         * login restarts from the server-list step as a password login with isJustFinishBinding
         * set to true.
         */
        @JvmStatic
        fun proceedLoginAfterBinding(
            context: Context,
            encryptedUsername: String,
            encryptedPassword: String
        ) {
            // If decoding throws or returns null, the input string itself is used. A value that
            // was never encrypted therefore passes through unchanged.
            val username = kotlin.runCatching { TextCipher.getInstance().decode(encryptedUsername) }.getOrNull() ?: encryptedUsername
            val password = kotlin.runCatching { TextCipher.getInstance().decode(encryptedPassword) }.getOrNull() ?: encryptedPassword
            // An empty username or password ends the method silently. No loading dialog, error or
            // re-enable follows.
            if (!username.isEmpty() && !password.isEmpty()
            ) {
                StockViewHelper.showLoadingDialog()
                requestServerListAndLogin(context, username, password, LoginRequest.PasswordLogin, true)
            }
        }

        /**
         * Chooses between client binding and the version-adapt request. The binding branch starts
         * binding with the current time and does not pass loginRequest or isJustFinishBinding on.
         */
        fun startLoginWithBindingCheck(
            context: Context,
            username: String,
            password: String,
            loginRequest: LoginRequest,
            isJustFinishBinding: Boolean
        ) {
            // Unbound users must bind their device before a password login under 2FA
            if (ServerConfig.is2FA && !TextUtils.isEmpty(username) &&
                !isBindedUser(context, username) && loginRequest === LoginRequest.PasswordLogin
            ) {
                TradeLoginBindingUtilKt.startClientBinding(
                    context,
                    username,
                    password,
                    System.currentTimeMillis()
                )
            } else {
                startVersionAdaptedLogin(
                    context,
                    username,
                    password,
                    loginRequest,
                    isJustFinishBinding
                )
            }
        }

        /**
         * Binding records are looked up by display name in upper case, so "abc" and "ABC" match
         * the same bound user.
         */
        fun isBindedUser(context: Context, username: String): Boolean {
            return BindedSecuritiesHelper.isBindedUserExistByDisplayName(
                context,
                username.uppercase()
            )
        }

        /**
         * Suspends until startLoginLambda returns on the main dispatcher. Callers may therefore
         * invoke it from any coroutine context.
         */
        suspend fun startLogin(
            context: Context,
            username: String,
            password: String,
            loginRequest: LoginRequest
        ) {
            // The lock check, input check and version check run on the main thread in
            // startLoginLambda, which shows their errors itself.
            withContext( Dispatchers.Main ) {
                startLoginLambda(username, loginRequest, context, password)
            }
        }

        /**
         * Never returns false: it either returns true or throws. Example: a passkey login with a
         * registered passkey and an empty password passes. A password login with an empty password
         * throws EmptyPasswordException. An empty username throws before the registration checks
         * run.
         */
        @Throws(TradeLoginException.EmptyUsernameException::class, TradeLoginException.EmptyPasswordException::class)
        internal fun validateLoginInput(username: String, password: String, loginRequest: LoginRequest): Boolean {
            if (username.isEmpty()) {
                throw TradeLoginException.EmptyUsernameException()
            }
            // A registered passkey or biometric login does not need a password
            if ((loginRequest != LoginRequest.PasskeyLogin || !PasskeyFacade.isPasskeyLoginRegistered(username))
                && (loginRequest != LoginRequest.BiometricLogin || !BiometricLoginManager.isBiometricLoginRegistered(username))
                && password.isEmpty()
            ) {
                throw TradeLoginException.EmptyPasswordException()
            }
            return true
        }

        /**
         * The when covers all three LoginRequest values with no else branch, so adding a new value
         * stops this from compiling until a message is chosen for it.
         */
        fun showInvalidUsernameAndPasswordError(context: Context, loginRequest: LoginRequest) {
            val messageId = when (loginRequest) {
                LoginRequest.PasskeyLogin -> R.string.error_message_passkey_auth_invalid_username_and_password
                LoginRequest.BiometricLogin -> R.string.error_message_bio_auth_invalid_username_and_password
                LoginRequest.PasswordLogin -> R.string.error_message_pwd_auth_invalid_username_and_password
            }
            StockViewHelper.showErrorMsg(context, messageId)
        }

        /**
         * processResponse receives whatever CheckClientVersionCallback passes on, which may be
         * null.
         */
        internal fun checkClientVersion(context: Context, processResponse: (CheckClientVersionResponse?) -> Unit) {
            // Resets the version checker's domain before the check request is posted.
            ClientVersionChecker.resetDomain()
            GeneralApiRequests.postCheckClientVersion(
                context,
                CheckClientVersionCallback(processResponse),
                DeviceInfo.getAppVersion(),
                ClientVersionChecker.getIMEI(context)
            )
        }

        /**
         * startTime is taken before posting, so VersionAdaptCallback can measure the round trip.
         * The callback also carries the credentials and request type needed to continue the login.
         */
        private fun startVersionAdaptedLogin(
            context: Context,
            username: String,
            password: String,
            loginRequest: LoginRequest,
            isJustFinishBinding: Boolean
        ) {
            val startTime = System.currentTimeMillis()
            GeneralApiRequests.postVersionAdapt(
                context,
                VersionAdaptCallback(
                    startTime,
                    context,
                    username,
                    password,
                    loginRequest,
                    isJustFinishBinding
                ),
                username,
                LoginUtil.getTradeAPIVersion()
            )
        }

        /**
         * Starts the chain by fetching the server list for this user. The success lambda only
         * receives a flag, so the credentials and request type are captured here and forwarded.
         */
        internal fun requestServerListAndLogin(
            context: Context,
            username: String,
            password: String,
            loginRequest: LoginRequest,
            isJustFinishBinding: Boolean
        ) {
            // Exactly one of the two lambdas is expected to run. The first takes the Boolean
            // outcome, and the second takes the failure throwable.
            ServerConfig.requestBsMobileServerList(
                context,
                username,
                { isSuccess: Boolean ->
                    handleBsMobileServerList(
                        loginRequest,
                        context,
                        username,
                        password,
                        isJustFinishBinding,
                        isSuccess
                    )
                },
                { th -> onBsMobileServerListError(context, th) }
            )
        }

        /**
         * Sends the login to the gateway through one of three handlers. language!! throws
         * NullPointerException if SettingHelper.getLanguage returns null, before any request is
         * made.
         */
        @JvmStatic
        fun startTalroTiaGatewayLogin(
            context: Context, username: String, password: String,
            loginToken: String?, secondPasswordQuestionCode: String?, loginRequest: LoginRequest, isJustFinishBinding: Boolean
        ) {
            val startTime = System.currentTimeMillis()
            val language = SettingHelper.getLanguage()
            val ipAddress = ServerConfig.ipAddress

            // A passkey or biometric request only uses its own handler when that method is
            // registered for the username. Otherwise it falls through to password login, and
            // loginRequest keeps its value, which later selects the error wording.
            when( loginRequest ){
                LoginRequest.PasskeyLogin->{
                    if( PasskeyFacade.isPasskeyLoginRegistered( username ) ) {
                        // The return stops the password handler below from running as well.
                        PasskeyLoginHandler.internalStartPasskeyLogin(context, username, loginToken, language!!, ipAddress, startTime)
                        return
                    }
                }
                LoginRequest.BiometricLogin->{
                    if( BiometricLoginManager.isBiometricLoginRegistered( username ) ) {
                        BiometricLoginHandler.internalStartBiometricLogin(context, username, loginToken, language!!, ipAddress, startTime)
                        return
                    }
                }
                else->{}
            }
            // Reached by password requests, and by passkey or biometric requests whose method is
            // not registered for this user.
            PasswordLoginHandler.internalStartPasswordLogin(context, username, password,
                loginToken, language!!, ipAddress,
                secondPasswordQuestionCode, startTime, loginRequest, isJustFinishBinding)
        }

        /**
         * Password login against the gateway's /UserLogin endpoint. It also composes the error
         * message when that login fails.
         */
        object PasswordLoginHandler{
            /**
             * startTime is sent in string form with the request and reused to log the response
             * time. The success lambda passes password into processUserLoginResponse's
             * showLoginName slot.
             */
            @JvmStatic
            internal fun internalStartPasswordLogin(context: Context, username: String, password: String,
                loginToken: String?, language: String, ipAddress: String,
                secondPasswordQuestionCode: String?, startTime: Long, loginRequest: LoginRequest, isJustFinishBinding: Boolean){
                AppLogger.i("startTalroTiaGatewayLogin startPasswordLogin")

                TradeAPIKT.UserAuth.postUserLogin(
                    context,
                    Response.Listener { response: String ->
                        processUserLoginResponse( startTime, context, loginRequest, username, password, isJustFinishBinding, response )
                    },
                    { error ->
                        onUserLoginError( context, error )
                    },
                    loginToken, password, language, secondPasswordQuestionCode, LoginUtil.getSecondPw(), startTime.toString(), ipAddress, DeviceInfo.getAppVersion(),
                )
            }
            /**
             * Any Volley failure shows the network error with the UserLogin code and focus field
             * 1. The error is only logged.
             */
            private fun onUserLoginError( context: Context, error: VolleyError? ){
                AppLogger.w(
                    error,
                    "startTalroTiaGatewayLogin postUserLogin /UserLogin error"
                )

                val errorMessage =
                    context.getString(R.string.com_talrotia_net_error) + LoginErrorCode.UserLogin.code
                returnShowError(context, errorMessage, 1)
            }
            /**
             * Handles the /UserLogin response body. Only returnCode RTN00000, compared ignoring
             * case, counts as success. Other responses go to showLoginError, which reads the
             * "errorCode" entry even though the local variable holding it is called errorMessage.
             */
            private fun processUserLoginResponse(
                startTime: Long, context: Context, loginRequest: LoginRequest, loginName: String, showLoginName: String,
                jumpDetails: Boolean, responseString: String? ){
                AppLogger.i(
                    "startTalroTiaGatewayLogin postUserLogin /UserLogin " + (System.currentTimeMillis() - startTime) + "ms"
                )
                // A null body, an empty body or the literal "posterror" in any case is treated as
                // a transport failure, not a gateway error.
                if (responseString == null
                    || responseString.isEmpty()
                    || "posterror".equals(responseString, true)
                ) {
                    val errorMessage =
                        context.getString(R.string.com_talrotia_net_error) + LoginErrorCode.UserLogin.code
                    returnShowError(context, errorMessage, 1)
                    return
                }

                val result = formatLoginResult(responseString)
                // Only the text "true", ignoring case, forces a password change. A missing key
                // counts as false.
                val isForceChangePin = "true".equals(result["forceChangePwd"], true)
                val errorMessage = result["errorCode"]
                val returnCode = result["returnCode"]
                if (returnCode != null && !returnCode.isEmpty() && "RTN00000".equals(returnCode, true)) {
                    // The session token is saved on IO without waiting, under the account id that the
                    // web pages read it by (BSWebAPI). The login continues before the save finishes.
                    CoroutineScope( Dispatchers.IO ).launch {
                        app.request.BsSessionTokenUtil.setSessionToken( result["accountId"], result["sessionToken"] )
                    }
                    // A forced change clears afterLoginGotoTrade and sets the landing target to
                    // the trade portfolio. The flag is set before the 2FA or contLogin step that
                    // reads it.
                    if (isForceChangePin){
                        ChangePasswordHelper.isNeedChangePassword = true
                        AfterLoginLandingUtil.afterLoginGotoTrade = false
                        AfterLoginLandingUtil.setAfterLoginLandingObject(AfterLoginLandingUtil.Landing.AfterLoginGoToTradePortfolio)
                    }else ChangePasswordHelper.isNeedChangePassword = false

                    // Under 2FA the token step receives the upper-cased username. The callback
                    // keeps the original showLoginName for the later steps.
                    if (ServerConfig.is2FA) {
                        TradeLogin2FAUtil.doTokenLoginSuccess(
                            context,
                            result,
                            loginName.uppercase(),
                            PasswordLogin2FACallback(context, showLoginName, loginRequest, jumpDetails)
                        )
                    } else {
                        LoginUtil.contLogin(
                            context, loginName, showLoginName, result,
                            ""+LoginErrorCode.UserLogin.code,
                            loginRequest, jumpDetails)
                    }
                } else {
                    // Both the code and the server text are passed, and showLoginError decides
                    // which of them wins.
                    showLoginError( context, errorMessage, result["errorMessage"], loginRequest )
                }
            }
            /**
             * Precedence: wrong password, then RTN00103, then RTN00110, then the mapping table,
             * then the server message. When that message is empty as well, a non-RTN code is shown
             * as is and an RTN code gives RTN00001 plus the UserLogin code. Example: "RTN00110"
             * gives the RTN00110 string with the UserLogin code appended.
             */
            fun showLoginError( context: Context, errorCode: String?, errorMessage: String?, loginRequest: LoginRequest ) {
                val decodeErrorCode = errorCode.urlDecode()
                dismissLoadingDialog()
                var errorMssage: String? = errorMessage
                // With an empty decoded code, a non-empty server message is shown unchanged. A
                // null or empty one becomes RTN00001 plus the UserLogin code.
                if (decodeErrorCode != null && !decodeErrorCode.isEmpty()) {
                    // The credential message is chosen by loginRequest. A biometric request that
                    // fell back to password login still gets the biometric wording.
                    if ( processErrorMessageAccountOrPasswordChecking( context, decodeErrorCode ) ) {
                        errorMssage = when( loginRequest ){
                            LoginRequest.PasswordLogin->{
                                context.getString(R.string.error_message_pwd_auth_invalid_username_and_password)
                            }
                            LoginRequest.BiometricLogin->{
                                context.getString(R.string.error_message_bio_auth_invalid_username_and_password)
                            }
                            LoginRequest.PasskeyLogin->{
                                context.getString(R.string.error_message_passkey_auth_invalid_username_and_password)
                            }
                        }
                    } else if ( processErrorMessageAccountValidChecking( context, decodeErrorCode ) ) {
                        errorMssage = context.getString(R.string.RTN00103) + LoginErrorCode.UserLogin.code
                    } else if ( processErrorMessageTimestampInvalid( context, decodeErrorCode ) ) {
                        errorMssage = context.getString(R.string.RTN00110) + LoginErrorCode.UserLogin.code
                    } else if ( canMapErrorCode( decodeErrorCode ) ) {
                        errorMssage = errorCodeMapping( context, decodeErrorCode, context.getString(R.string.RTN00001) )
                    } else if( errorMssage==null||errorMssage.isEmpty() ){
                        // A decoded non-RTN code is shown as the message itself, without the
                        // UserLogin suffix.
                        if( !decodeErrorCode.startsWith("RTN") )
                            errorMssage = decodeErrorCode
                        else errorMssage = context.getString(R.string.RTN00001) + LoginErrorCode.UserLogin.code
                    }
                } else if ( errorMssage == null || errorMssage.isEmpty() ) {
                    errorMssage = context.getString(R.string.RTN00001)
                    errorMssage += LoginErrorCode.UserLogin.code
                }
                // Every branch above leaves a non-null message, so the !! does not throw. Focus
                // field 1 is passed on.
                returnShowError(context, errorMssage!!, 1)
            }
        }
        /**
         * Biometric login through BiometricLoginUtil, plus its error display.
         */
        object BiometricLoginHandler{
            private fun onBiometricErrorDialogDismissed( context: Context, dialogInterface: DialogInterface ) {
                LoginOrLogoutInterface.Login.enableWhenLoginFailed( context, 1 )
            }
            /**
             * Needs the main activity to host the biometric prompt. If it is missing, the attempt
             * ends with the network error and the BiomLogin code.
             */
            internal fun internalStartBiometricLogin(context: Context, username: String,
                loginToken: String?, language: String, ipAddress: String, startTime: Long){
                AppLogger.i( "startTalroTiaGatewayLogin startBiometricLogin" )

                val mainActivity = AuxiliaryUtil.getMainActivity()
                if( mainActivity == null ) {
                    AppLogger.w("startTalroTiaGatewayLogin startBiometricLogin /BiomLogin error Main Activity not found")
                    val errorMessage =
                        context.getString(R.string.com_talrotia_net_error) + LoginErrorCode.BiomLogin.code
                    returnShowError( context, errorMessage, 1 )
                    return
                }

                // The user id comes from the bound-user records. It is null when no record
                // matches, and the null is passed on unchanged.
                val userinfo = BindedSecuritiesHelper.getBindedUsersByUsername( context, username )
                val userId = userinfo?.userId

                // The prompt is started on the UI thread. This method can return before the prompt
                // appears.
                ThreadUtil.launchInUIThread {
                    BiometricLoginUtil.startBiometricLogin(
                        mainActivity,
                        username,
                        BiometricLoginCallback( startTime, context, username ),
                        loginToken, userId, language, startTime.toString(), ipAddress, DeviceInfo.getAppVersion()
                    )
                }
            }

            /**
             * The three recognized codes produce a system error through returnShowError. Any other
             * failure opens a CountdownDialog marked unsuccessful, and closing it re-enables the
             * form with focus 1. The loading dialog is dismissed before either path.
             */
            fun showBiometricLoginError( context: Context, displayMessage: String?, errorCode: String?, errorMessage: String? ){
                val decodeErrorCode = errorCode.urlDecode()
                dismissLoadingDialog()

                lateinit var localizeErrorMessage: String
                var showSystemError = false
                // Unlike showLoginError, this branch always uses the username-or-password wording
                // and no code suffix.
                if( decodeErrorCode!=null && !decodeErrorCode.isEmpty() && processErrorMessageAccountOrPasswordChecking( context, decodeErrorCode ) ){
                    localizeErrorMessage =
                        context.getString( R.string.error_message_pwd_auth_invalid_username_or_password )
                    showSystemError = true
                }else if( decodeErrorCode!=null && !decodeErrorCode.isEmpty() && processErrorMessageAccountValidChecking( context, decodeErrorCode ) ){
                    localizeErrorMessage = context.getString(R.string.RTN00103) + LoginErrorCode.BiomLogin.code
                    showSystemError = true
                }else if( decodeErrorCode!=null && !decodeErrorCode.isEmpty() && processErrorMessageTimestampInvalid( context, decodeErrorCode ) ){
                    localizeErrorMessage = context.getString(R.string.RTN00110) + LoginErrorCode.BiomLogin.code
                    showSystemError = true
                }else{
                    // Fallback order: display message, then server message, then a decoded non-RTN
                    // code, then the generic biometric-failed text.
                    localizeErrorMessage =
                        if( !displayMessage.isNullOrEmpty() )
                            displayMessage
                        else if( !errorMessage.isNullOrEmpty() )
                            errorMessage
                        else if( !decodeErrorCode.isNullOrEmpty() && !decodeErrorCode.startsWith( "RTN" ) )
                            decodeErrorCode
                        else context.getString( R.string.message_bio_login_failed )
                }

                // System errors re-enable the form at once. The dialog path waits for the dialog
                // to be dismissed.
                if( showSystemError )
                    returnShowError( context, localizeErrorMessage, 1 )
                else{
                    val biometricErrorDialog = CountdownDialog( context )
                    biometricErrorDialog.setSuccess( false )
                    biometricErrorDialog.setOnDismissListener { dialogInterface ->
                        onBiometricErrorDialogDismissed( context, dialogInterface )
                    }
                    // The dialog text uses only the display or server message, then the generic
                    // text. A decoded error code is never shown in the dialog.
                    val countErrorMessage =
                        if( !displayMessage.isNullOrEmpty() )
                            displayMessage
                        else if( !errorMessage.isNullOrEmpty() )
                            errorMessage
                        else context.getString( R.string.message_bio_login_failed )
                    biometricErrorDialog.setMessage( countErrorMessage )
                    biometricErrorDialog.show()
                }
            }
        }
        /**
         * Passkey counterpart of BiometricLoginHandler, with the same error precedence and the
         * PasskeyLogin code.
         */
        object PasskeyLoginHandler{
            private fun onPasskeyErrorDialogDismissed( context: Context, dialogInterface: DialogInterface ) {
                LoginOrLogoutInterface.Login.enableWhenLoginFailed( context, 1 )
            }
            /**
             * Same steps as the biometric start. It needs the main activity, looks up the bound
             * user id, and calls startPasskeyLogin on the UI thread with a PasskeyLoginCallback.
             */
            internal fun internalStartPasskeyLogin(context: Context, username: String,
                                                   loginToken: String?, language: String, ipAddress: String, startTime: Long){
                AppLogger.i( "startTalroTiaGatewayLogin startPasskeyLogin" )

                val mainActivity = AuxiliaryUtil.getMainActivity()
                if( mainActivity == null ) {
                    AppLogger.w("startTalroTiaGatewayLogin startPasskeyLogin /PasskeyLogin error Main Activity not found")
                    val errorMessage =
                        context.getString(R.string.com_talrotia_net_error) + LoginErrorCode.PasskeyLogin.code
                    returnShowError( context, errorMessage, 1 )
                    return
                }

                val userinfo = BindedSecuritiesHelper.getBindedUsersByUsername( context, username )
                val userId = userinfo?.userId

                ThreadUtil.launchInUIThread {
                    startPasskeyLogin(
                        mainActivity,
                        username,
                        PasskeyLoginCallback( startTime, context, username ),
                        loginToken, userId, language, startTime.toString(), ipAddress, DeviceInfo.getAppVersion()
                    )
                }
            }

            /**
             * Same rules as showBiometricLoginError. Unrecognized failures fall back to the
             * passkey-failed string.
             */
            fun showPasskeyLoginError( context: Context, displayMessage: String?, errorCode: String?, errorMessage: String? ){
                val decodeErrorCode = errorCode.urlDecode()
                dismissLoadingDialog()

                lateinit var localizeErrorMessage: String
                var showSystemError = false
                if( decodeErrorCode!=null && !decodeErrorCode.isEmpty() && processErrorMessageAccountOrPasswordChecking( context, decodeErrorCode ) ){
                    localizeErrorMessage =
                        context.getString( R.string.error_message_pwd_auth_invalid_username_or_password )
                    showSystemError = true
                }else if( decodeErrorCode!=null && !decodeErrorCode.isEmpty() && processErrorMessageAccountValidChecking( context, decodeErrorCode ) ){
                    localizeErrorMessage = context.getString(R.string.RTN00103) + LoginErrorCode.PasskeyLogin.code
                    showSystemError = true
                }else if( decodeErrorCode!=null && !decodeErrorCode.isEmpty() && processErrorMessageTimestampInvalid( context, decodeErrorCode ) ){
                    localizeErrorMessage = context.getString(R.string.RTN00110) + LoginErrorCode.PasskeyLogin.code
                    showSystemError = true
                }else{
                    localizeErrorMessage =
                        if( !displayMessage.isNullOrEmpty() )
                            displayMessage
                        else if( !errorMessage.isNullOrEmpty() )
                            errorMessage
                        else if( !decodeErrorCode.isNullOrEmpty() && !decodeErrorCode.startsWith( "RTN" ) )
                            decodeErrorCode
                        else context.getString( R.string.message_passkey_login_failed )
                }

                if( showSystemError )
                    returnShowError( context, localizeErrorMessage, 1 )
                else{
                    // The non-system path builds its error popup from AppContextCache. It is
                    // marked unsuccessful, and its dismiss listener re-enables the form with focus
                    // 1.
                    val passkeyErrorDialog = AppContextCache( context )
                    passkeyErrorDialog.setSuccess( false )
                    passkeyErrorDialog.setOnDismissListener { dialogInterface ->
                        onPasskeyErrorDialogDismissed( context, dialogInterface )
                    }
                    val countErrorMessage =
                        if( !displayMessage.isNullOrEmpty() )
                            displayMessage
                        else if( !errorMessage.isNullOrEmpty() )
                            errorMessage
                        else context.getString( R.string.message_passkey_login_failed )
                    passkeyErrorDialog.setMessage( countErrorMessage )
                    passkeyErrorDialog.show()
                }
            }
        }
    }
}
