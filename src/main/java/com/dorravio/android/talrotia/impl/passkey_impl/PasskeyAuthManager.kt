/*
 * Enrols a passkey for a bound user by chaining an opt-in dialog, a server JWT request, a device
 * authenticator check and registration, a server registration request and a local token save.
 * registerPasskeyAuthentication shows the opt-in dialog, and its enable button runs
 * startPasskeyRegistration, whose nested callbacks start each step only from the success path of
 * the step before it. Each failing step goes to handleRegistrationError and the last step goes to
 * handleRegistrationSuccess. Both switch to the main thread, close the spinner and any earlier
 * result dialog, and show a dialog built by the caller-supplied factory. The singleton keeps the
 * three dialog references as shared state, so each new flow or outcome first dismisses what an
 * earlier one left open.
 */
package com.dorravio.android.talrotia.impl.passkey_impl

import android.app.Dialog
import android.content.Context
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import com.talrotia.library.android.util.RootCheckUtil
import app.qualevik.BindedSecuritiesHelper
import logging.Logger2
import app.network.ResultCallback
import app.dorsadex.PasskeyAuthenticator
import app.dorsadex.SdkConfigProvider
import app.passkey.PasskeyRequests
import app.passkey2.PasskeyFacade
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.impl.passkey_impl.PasskeyRequestException.PasskeyDeviceNoBiometricRegisteredFailure
import com.dorravio.android.talrotia.impl.passkey_impl.PasskeyRequestException.PasskeyDorsaDexAuthenticationFailure
import com.dorravio.android.talrotia.impl.passkey_impl.PasskeyRequestException.PasskeyDorsaDexConfigFailure
import com.dorravio.android.talrotia.impl.passkey_impl.PasskeyRequestException.PasskeyRegistrationServiceUserNotFound
import com.dorravio.android.talrotia.impl.passkey_impl.PasskeyRequestException.PasskeyRequestJwtTokenNetworkError
import com.dorravio.android.talrotia.impl.passkey_impl.PasskeyRequestException.PasskeyRequestJwtTokenParsingError
import com.dorravio.android.talrotia.impl.passkey_impl.PasskeyRequestException.PasskeyRequestJwtTokenResponseInvalid
import com.dorravio.android.talrotia.impl.passkey_impl.PasskeyRequestException.PasskeyRequestRegistrationNetworkError
import com.dorravio.android.talrotia.impl.passkey_impl.PasskeyRequestException.PasskeyRequestRegistrationResponseInvalid
import com.dorravio.android.talrotia.impl.passkey_impl.PasskeyRequestException.PasskeyRequestRegistrationResponseNoPasskeyToken
import com.dorravio.android.talrotia.impl.passkey_impl.PasskeyRequestException.PasskeyRequestRegistrationSaveTokenError
import com.dorravio.android.talrotia.login.util.LoginUtil
import com.dorravio.android.request.login.passkey_login.model.PasskeyJwtTokenResponseObject
import com.dorravio.android.request.login.passkey_login.model.PasskeyRegistrationResponseObject
import com.talrotia.library.external.utils.AuxiliaryUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import ui.dialog.BaseMessageDialog
import ui.dialog.LoadingDialog

/**
 * Passkey authentication registration manager.
 *
 * Wraps the full Passkey flow:
 *  1. Show opt-in dialog asking the user if they want to enable Passkey login.
 *  2. Request a Passkey JWT token from the server.
 *  3. Parse the JWT and query available authenticators via [PasskeyAuthenticator].
 *  4. Register with the available authenticators (DorsaDex SDK).
 *  5. Send the returned passkey handle to the server to finalise passkey registration.
 *  6. Save the returned passkey token and show the result dialog.
 */
object PasskeyAuthManager {

    /**
     * Callback interface for passkey registration / authentication results.
     */
    interface PasskeyCallback {
        /**
         * Runs from the result dialog's button callback, after the server accepted the passkey
         * handle and the token was saved locally.
         */
        fun onSuccess()
        /**
         * Receives the throwable's localized message after a step failure, a fixed text when the
         * user chooses later, or "activity not found" when no AppCompatActivity is available.
         */
        fun onError(errorMessage: String)
    }

    /**
     * Held here so later steps, which run in callbacks on other threads, can still close the
     * spinner shown at the start; dismissLoadingDialog resets it to null.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * Holds the dialog that reports the final outcome; it is replaced each time a success or error
     * dialog is shown, after the previous one is dismissed.
     */
    private var resultDialog: Dialog? = null
    /**
     * Holds the opt-in dialog; either of its buttons closes it, and so does the next call to
     * registerPasskeyAuthentication.
     */
    private var messageDialog: BaseMessageDialog? = null

    /**
     * Asks the user first; registration starts only from the enable button, and the dialog factory
     * passed here decides how the outcome text is shown.
     */
    fun registerPasskeyAuthentication(
        context: Context,
        username: String,
        sessionId: String?,
        ipAddress: String?,
        isNeedLoadingDialog: Boolean,
        resultListener: PasskeyCallback?,
    ) {
        // Closes an opt-in dialog left over from an earlier call, so a repeated call does not
        // stack a second one.
        dismissMessageDialog()
        createEnableDialog(context, {
            dismissMessageDialog()
            // The trailing lambda is the dialog factory: the two handlers call it with a message
            // and an optional throwable, then show and store the Dialog it returns.
            startPasskeyRegistration(context, username, sessionId, ipAddress, isNeedLoadingDialog, resultListener) { message, error, callback ->
                if (message.isNullOrEmpty()) {
                    // When the message is null or empty, the fallback text depends on the
                    // throwable: null selects the success string, anything else selects the
                    // failure string.
                    val stringId = if (error == null) R.string.more_prompt_dialog_passkey_auth_enable_result_success else R.string.more_prompt_dialog_passkey_auth_enable_result_failed
                    createSingleButtonDialog(context, stringId, callback)
                } else {
                    // A non-empty message, such as a server displayMessage with an appended error
                    // code, is shown as given.
                    createSingleButtonDialog(context, message, callback)
                }
            }
        }, {
            dismissMessageDialog()
            // Choosing later sends no request; the caller continues login through onError.
            resultListener?.onError("User Clicked enable later, please proceed login")
        }).also { mentionDialog ->
            mentionDialog.show()
            // Stored so that dismissMessageDialog can close it from either button or from the next
            // call.
            messageDialog = mentionDialog
        }
    }

    /**
     * Runs the registration steps in order: config check, user lookup, JWT request, JWT parse,
     * allowed-authenticator check, DorsaDex registration, server registration, and token save. Any
     * failing step ends the chain through handleRegistrationError. The listener is invoked only
     * from the dialog's dismiss callback.
     */
    fun startPasskeyRegistration(
        context: Context,
        username: String,
        sessionId: String?,
        ipAddress: String?,
        isNeedLoadingDialog: Boolean,
        resultListener: PasskeyCallback?,
        onCreateMessageDialog: (message: String?, throwable: Throwable?, dismissCallback: () -> Unit) -> Dialog
    ) {
        val TAG = "internalRegisterPasskeyAuthentication "
        // Clears a spinner left from an earlier run before deciding whether to show a new one.
        dismissLoadingDialog()
        // When isNeedLoadingDialog is false, no spinner is shown, and the later dismiss calls find
        // loadingDialog null and do nothing.
        if (isNeedLoadingDialog) buildLoadingDialog(context).let { dialog ->
            dialog.show()
            loadingDialog = dialog
        }

        // The authenticator calls below need an AppCompatActivity. If the main activity is missing
        // or of another type, the flow ends here and reports straight to the listener without a
        // result dialog.
        val activity = AuxiliaryUtil.getMainActivity() as? AppCompatActivity ?: run {
            dismissLoadingDialog()
            resultListener?.onError("activity not found")
            return
        }

        // The config check, user lookup and JWT request run off the main thread. All dialog work
        // later goes through MainScope in the two handlers.
        CoroutineScope(Dispatchers.IO).launch {
            // Registration cannot proceed before the DorsaDex SDK is configured, so this is checked
            // before any lookup or request.
            if(!SdkConfigProvider.isConfigured){
                handleRegistrationError(context, resultListener, onCreateMessageDialog, PasskeyDorsaDexConfigFailure())
                return@launch
            }
            // The user ID comes from the bound-user record for this username; a missing record or
            // an empty ID ends the flow before any network call.
            val user = BindedSecuritiesHelper.getBindedUsersByUsername(context, username)
            val acceptedUserID = user?.userId
            if (acceptedUserID.isNullOrEmpty()) {
                handleRegistrationError(context, resultListener, onCreateMessageDialog, PasskeyRegistrationServiceUserNotFound(username))
                return@launch
            }

            // Every later step is nested inside this listener. The JWT request itself is sent only
            // at the end of the coroutine, after the listener is built.
            val requestPasskeyJWTListener = object : ResultCallback<PasskeyJwtTokenResponseObject> {
                override fun onFailure(throwable: Throwable) {
                    Logger2.w(throwable, "${TAG}requestPasskeyJwtToken failed")
                    handleRegistrationError(context, resultListener, onCreateMessageDialog, PasskeyRequestJwtTokenNetworkError(throwable.localizedMessage))
                }

                override fun onResponse(response: PasskeyJwtTokenResponseObject?) {
                    // Treats a missing response or a blank JWT as a network error before the
                    // validity check is consulted.
                    if (response == null || response.jwtToken.isEmpty()) {
                        handleRegistrationError(context, resultListener, onCreateMessageDialog, PasskeyRequestJwtTokenNetworkError("null response OR empty JWT token"))
                        return
                    }
                    // A token with a failing validity check carries the server's codes and
                    // displayMessage into the exception, and handleRegistrationError shows that
                    // displayMessage to the user.
                    if(!response.isValidResponse()){
                        handleRegistrationError(context, resultListener, onCreateMessageDialog, PasskeyRequestJwtTokenResponseInvalid(response.returnCode, response.errorCode, response.errorMessage, response.displayMessage))
                        return
                    }
                    val jwtToken = PasskeyAuthenticator.parseJwtToken(response.jwtToken)
                    // A JWT that cannot be parsed stops the flow before any authenticator is
                    // queried.
                    if (jwtToken == null) {
                        handleRegistrationError(context, resultListener, onCreateMessageDialog, PasskeyRequestJwtTokenParsingError())
                        return
                    }
                    // The same activity proxy and parsed JWT are reused by both the
                    // allowed-authentication check and the registration.
                    val activityProxy = PasskeyAuthenticator.getActivityProxy(activity)
                    PasskeyAuthenticator.checkAllowedAuthentication(activity, activityProxy, jwtToken) { checkAllow, e ->
                        val availableAaid = if (e != null) emptyList() else PasskeyAuthenticator.parseAvailableAaid(context, checkAllow)
                        if (availableAaid.isEmpty()) {
                            val errorMessage = "No biometric registered"
                            handleRegistrationError(context, resultListener, onCreateMessageDialog, PasskeyDeviceNoBiometricRegisteredFailure(errorMessage))
                            return@checkAllowedAuthentication
                        }
                        // Registers with only the AAIDs reported as available on this device.
                        PasskeyAuthenticator.registerWithAaid(activity, activityProxy, jwtToken, availableAaid) { register, e ->
                            if (e != null) {
                                handleRegistrationError(context, resultListener, onCreateMessageDialog, PasskeyDorsaDexAuthenticationFailure(e.localizedMessage))
                                return@registerWithAaid
                            }
                            // Reads the handle of the first authenticatorsResult entry in
                            // additionalInfo; for example,
                            // {"authenticatorsResult":[{"handle":"h1"}]} yields "h1". runCatching
                            // turns a missing or empty array into null.
                            val handle = runCatching { register?.additionalInfo?.getAsJsonArray("authenticatorsResult")?.get(0)?.asJsonObject?.get("handle")?.asString }.getOrNull()
                            if (handle.isNullOrEmpty()) {
                                handleRegistrationError(context, resultListener, onCreateMessageDialog, PasskeyDorsaDexAuthenticationFailure("no passkeyHandle found"))
                                return@registerWithAaid
                            }
                            // This is the final server step. The flow counts as a success only if
                            // this request succeeds and the returned token is saved.
                            val requestPasskeyRegistrationListener = object : ResultCallback<PasskeyRegistrationResponseObject> {
                                override fun onFailure(throwable: Throwable) {
                                    Logger2.w(throwable, "${TAG}requestPasskeyRegistration failed")
                                    handleRegistrationError(context, resultListener, onCreateMessageDialog, PasskeyRequestRegistrationNetworkError(throwable.localizedMessage))
                                }

                                override fun onResponse(response: PasskeyRegistrationResponseObject?) {
                                    // A null body is reported with the same network-error type
                                    // used for transport failures.
                                    if (response == null) {
                                        Logger2.w("${TAG}requestPasskeyRegistration failed ")
                                        handleRegistrationError(context, resultListener, onCreateMessageDialog, PasskeyRequestRegistrationNetworkError("null response OR empty JWT token"))
                                        return
                                    }
                                    if(!response.isValidResponse()){
                                        Logger2.w("${TAG}requestPasskeyRegistration failed invalidResponse")
                                        handleRegistrationError(context, resultListener, onCreateMessageDialog, PasskeyRequestRegistrationResponseInvalid(response.returnCode, response.errorCode, response.errorMessage, response.displayMessage))
                                        return
                                    }
                                    // A valid response without a passkey token still fails, since
                                    // there is nothing to save.
                                    if (response.passkeyToken.isEmpty()) {
                                        Logger2.w("${TAG}requestPasskeyRegistration failed no passkeyToken")
                                        handleRegistrationError(context, resultListener, onCreateMessageDialog, PasskeyRequestRegistrationResponseNoPasskeyToken())
                                        return
                                    }
                                    Logger2.i("${TAG}requestPasskeyRegistration success")
                                    // An exception from saving becomes a save-token error. The
                                    // return inside the inline onFailure exits onResponse, so no
                                    // success dialog follows.
                                    kotlin.runCatching {
                                        PasskeyFacade.savePasskeyToken(username, response.passkeyToken)
                                    }.onFailure {
                                        handleRegistrationError(context, resultListener, onCreateMessageDialog, PasskeyRequestRegistrationSaveTokenError())
                                        return
                                    }
                                    // When the server's displayMessage is present, it replaces the
                                    // default success text.
                                    handleRegistrationSuccess(context, resultListener, onCreateMessageDialog, response.displayMessage)
                                }
                            }
                            // Sends the authenticator handle together with the session, user ID,
                            // IP, the fixed version string, the root-check result and the trade
                            // API version.
                            PasskeyRequests.requestPasskeyRegistration(
                                context,
                                requestPasskeyRegistrationListener,
                                sessionId,
                                acceptedUserID,
                                handle,
                                ipAddress,
                                "4.9.1",
                                RootCheckUtil.isDeviceRooted(),
                                LoginUtil.getTradeAPIVersion()
                            )
                        }
                    }
                }
            }

            // Starts the chain; the coroutine finishes after this call, and the remaining steps
            // run in the listener above.
            PasskeyRequests.requestPasskeyJwtToken(
                context,
                requestPasskeyJWTListener,
                sessionId,
                acceptedUserID,
                ipAddress,
                LoginUtil.getTradeAPIVersion()
            )
        }
    }
    /**
     * Ends the flow with a failure dialog. The text is the server displayMessage for the two
     * invalid-response cases and the generic failure string otherwise, and an empty displayMessage
     * also falls back to it. For a PasskeyRequestException the bracketed code is appended, so a
     * code of 12 gives the failure text followed by "[12]".
     */
    private fun handleRegistrationError(context: Context, resultListener: PasskeyCallback?, onCreateMessageDialog: (message: String?, throwable: Throwable?, dismissCallback: () -> Unit) -> Dialog, throwable: Throwable) {
        val TAG = "internalRegisterPasskeyAuthenticationError"
        Logger2.w(throwable, "${TAG}")
        // Dialog work is moved to the main thread because callers run on the IO dispatcher or in
        // authenticator and network callbacks.
        MainScope().launch {
            dismissLoadingDialog()
            // Removes any earlier result dialog so that only the newest outcome is on screen.
            dismissResultDialog()
            val code = if (throwable is PasskeyRequestException)  "[${throwable.code}]" else ""
            var message = when(throwable) {
                is PasskeyRequestJwtTokenResponseInvalid -> throwable.displayMessage
                is PasskeyRequestRegistrationResponseInvalid -> throwable.displayMessage
                else -> context.getString(R.string.more_prompt_dialog_passkey_auth_enable_result_failed)
            }

            if(message.isEmpty()){
                message = context.getString(R.string.more_prompt_dialog_passkey_auth_enable_result_failed)
            }
            message += code
            // The listener gets onError only when the dialog's callback runs, which the factory in
            // registerPasskeyAuthentication wires to the confirm button.
            onCreateMessageDialog.invoke(message, throwable) {
                dismissResultDialog()
                resultListener?.onError(throwable.localizedMessage)
            }.also { dialog ->
                dialog.show()
                resultDialog = dialog
            }
        }
    }

    /**
     * Mirrors the error handler: a blank displayMessage falls back to the success string, and
     * onSuccess waits for the dialog's callback.
     */
    private fun handleRegistrationSuccess(context: Context, resultListener: PasskeyCallback?, onCreateMessageDialog: (message: String?, throwable: Throwable?, dismissCallback: () -> Unit) -> Dialog, displayMessage: String?) {
        val TAG = "internalRegisterPasskeyAuthenticationSuccess"
        Logger2.i("${TAG}")
        MainScope().launch {
            dismissLoadingDialog()
            dismissResultDialog()
            // Null is passed as the throwable so that the factory can tell this outcome is a
            // success.
            onCreateMessageDialog.invoke(if (displayMessage.isNullOrEmpty()) context.getString(R.string.more_prompt_dialog_passkey_auth_enable_result_success) else displayMessage, null) {
                dismissResultDialog()
                resultListener?.onSuccess()
            }.also { dialog ->
                dialog.show()
                resultDialog = dialog
            }
        }
    }

    /**
     * Takes a string resource and otherwise builds the same dialog as the String overload below;
     * the confirm button runs the callback that reports to the listener.
     */
    private fun createSingleButtonDialog(context: Context, @StringRes message: Int, onDismissCallback: () -> Unit): Dialog {
        return BaseMessageDialog.createSingleButtonMessageDialog(context) {
            setWidthPercent(0.7f)
            setMessage(message)
            setButton(R.string.com_talrotia_confirm) { onDismissCallback() }
        }
    }
    private fun createSingleButtonDialog(context: Context, message: String, onDismissCallback: () -> Unit): Dialog {
        return BaseMessageDialog.createSingleButtonMessageDialog(context) {
            setWidthPercent(0.7f)
            setMessage(message)
            setButton(R.string.com_talrotia_confirm) { onDismissCallback() }
        }
    }
    /**
     * Dismisses the current spinner before building a new one; the caller shows the result and
     * stores it in loadingDialog.
     */
    private fun buildLoadingDialog(context: Context, @StringRes title: Int = R.string.biometric_request_loading): LoadingDialog {
        dismissLoadingDialog()
        return LoadingDialog.build(context) {
            setMessage(title)
        }
    }
    /**
     * The left button starts registration and the right button defers it;
     * registerPasskeyAuthentication supplies both actions.
     */
    private fun createEnableDialog(context: Context, onEnableButtonClicked: () -> Unit, onLaterClicked: () -> Unit): BaseMessageDialog {
        return BaseMessageDialog.createTwinButtonMessageDialog(context) {
            setWidthPercent(0.7f)
            setTitle(R.string.more_prompt_dialog_passkey_auth_enable_title)
            setMessage(R.string.more_prompt_dialog_passkey_auth_enable_message)
            setButtonLeft(R.string.prompt_dialog_passkey_auth_enable_button_enable_now) { onEnableButtonClicked() }
            setButtonRight(R.string.prompt_dialog_passkey_auth_enable_button_enable_later) { onLaterClicked() }
        }
    }

    private fun dismissMessageDialog() {
        // Unlike the other two helpers, this one dismisses without checking isShowing, then drops
        // the reference.
        messageDialog?.dismiss()
        messageDialog = null
    }

    private fun dismissResultDialog() {
        // Dismisses only a dialog still on screen, and always clears the field so later calls do
        // nothing.
        resultDialog?.takeIf { it.isShowing }?.dismiss()
        resultDialog = null
    }

    private fun dismissLoadingDialog() {
        // Same pattern as for the result dialog, so it can be called freely from every error,
        // success and restart path.
        loadingDialog?.takeIf { it.isShowing }?.dismiss()
        loadingDialog = null
    }

}
