/*
 * Drives the trade login from the form. startLogin validates input, shows the loading dialog and
 * starts the TelleTro lookup. On success the flow either starts client binding or posts
 * VersionAdapt, and VersionAdaptCallback carries the login on from there. proceedLoginAfterBinding
 * re-enters the same chain at the lookup step with decoded credentials and justFinishBinding set.
 * Failure paths report an error and re-enable the form through enableWhenLoginFailed.
 */
package com.talrotia.android.iq.util.login

import android.content.Context
import android.text.TextUtils
import android.view.View
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.impl.biometric_impl.BiometricLoginManager
import com.talrotia.android.iq.LoginFormHelper.Actions.enableWhenLoginFailed
import com.talrotia.android.iq.util.login.TradeLoginUtilKT.getErrorMessageByTimeDetection
import com.talrotia.android.iq.util.login.TradeLoginUtilKT.returnShowError
import com.talrotia.library.android.util.CommonActivityLauncher
import com.talrotia.library.external.utils.LoginErrorCode
import h8.SingleButtonMessageDialog
import k8.AppLog
import l8.TradeOAuth2Util
import q5.TelleTroManager
import r4.VersionAdaptApi
import s7.TradeLoginManager
import z3.BindingStore

object LoginFlow {

    /**
     * Looks up the binding by the upper-cased name, so "abc" and "ABC" count as the same bound
     * user.
     */
    private fun isBindedUser(context: Context, username: String): Boolean {
        return BindingStore.isBindedUserExistByDisplayName(context, username.uppercase())
    }

    @Throws(
        TradeLoginException.EmptyUsernameException::class,
        TradeLoginException.EmptyPasswordException::class
    )
    /**
     * Username is always required. The password may be empty only when biometric login is
     * requested and a biometric login is registered for this username. Returns true or throws,
     * never false.
     */
    private fun validateCredentials(
        username: String,
        password: String,
        isUseBiometricLogin: Boolean
    ): Boolean {
        if (username.isEmpty()) throw TradeLoginException.EmptyUsernameException()
        if (!isUseBiometricLogin || !BiometricLoginManager.isBiometricLoginRegistered(username)) {
            if (password.isEmpty()) throw TradeLoginException.EmptyPasswordException()
        }
        return true
    }


    private fun routeLogin(
        context: Context, username: String, password: String,
        isRequestBiometricLogin: Boolean, justFinishBinding: Boolean
    ) {
        // Binding is chosen only when 2FA is on, a username is present, the device has no binding
        // for it and this is not a biometric attempt. For example, an unbound user logging in by
        // password under 2FA goes to startClientBinding, while the same user with a biometric
        // request goes straight to VersionAdapt.
        if (
            TelleTroManager.is2FA() &&
            !TextUtils.isEmpty(username) &&
            !isBindedUser(context, username) &&
            !isRequestBiometricLogin
        ) {
            TradeLoginBindingUtil.startClientBinding(
                context,
                username,
                password,
                System.currentTimeMillis()
            )
        } else {
            postVersionAdapt(context, username, password, isRequestBiometricLogin, justFinishBinding)
        }
    }


    private fun requestTelleTro(
        context: Context, username: String, password: String,
        isRequestBiometricLogin: Boolean, justFinishBinding: Boolean
    ) {
        // Both outcomes arrive through callbacks: the success callback gets a flag, the error
        // callback a possibly null Throwable.
        TelleTroManager.requestBSTelleTro(
            context,
            username,
            { isSuccess -> onTelleTroResult(
                isRequestBiometricLogin,
                context,
                username,
                password,
                justFinishBinding,
                isSuccess
            ) },
            { t -> onTelleTroError(context, t) }
        )
    }

    private fun onTelleTroResult(
        isRequestBiometricLogin: Boolean,
        context: Context,
        username: String,
        password: String,
        justFinishBinding: Boolean,
        isSuccess: Boolean
    ) {
        if (isSuccess) {
            // A biometric request stops here when biometric login is not allowed under 2FA, so
            // routeLogin is never reached for it.
            if (isRequestBiometricLogin && !TelleTroManager.isAllowBiometric2FA()) {
                var promptReminderBioAuth =
                    TelleTroManager.getAllowBiometric2FAMessage()
                // An empty message from TelleTroManager falls back to the local "coming soon"
                // string, so the dialog never shows blank text.
                if (promptReminderBioAuth.isEmpty()) {
                    promptReminderBioAuth =
                        context.getString(R.string.prompt_reminder_bio_auth_login_coming_soon)
                }
                h8.MessageDialog.showSingleButtonMessageDialog(context) {
                    showBiometricUnavailableDialog(promptReminderBioAuth, context, this)
                }
            } else {
                routeLogin(context, username, password, isRequestBiometricLogin, justFinishBinding)
            }
        } else {
            // A failed trade-link lookup ends the attempt with the network error plus the
            // BSTelleTro code.
            returnShowError(
                context,
                getErrorMessageByTimeDetection(
                    context,
                    context.getString(R.string.com_talrotia_net_error) + LoginErrorCode.BSTelleTro.code
                )
            )
        }
    }

    /**
     * Sets the builder to 80% width with one confirm button whose click ends the attempt.
     */
    private fun showBiometricUnavailableDialog(
        message: String, context: Context, dialog: SingleButtonMessageDialog.Builder
    ) = with(dialog) {
        setMessage(message)
        setWidthPercent(0.8f)
        setButton(R.string.com_talrotia_confirm) {
            onDialogConfirmed(context, it)
        }
    }

    private fun onDialogConfirmed(context: Context, it: View) {
        CommonActivityLauncher.dismissLoadingDialog()
        // Passes 1 to enableWhenLoginFailed, the same value startLogin uses for an empty password.
        enableWhenLoginFailed(context, 1)
    }

    /**
     * A null Throwable picks the network-error text and a non-null one the API-version error text.
     * Either gets the BSTelleTro code appended before time detection may replace the whole
     * message.
     */
    private fun onTelleTroError(context: Context, t: Throwable?) = returnShowError(
        context,
        getErrorMessageByTimeDetection(
            context,
            context.getString(if (t == null) R.string.com_talrotia_net_error else R.string.com_talrotia_checkapiversion_E) + LoginErrorCode.BSTelleTro.code
        )
    )


    private fun postVersionAdapt(
        context: Context, username: String, password: String,
        isRequestBiometricLogin: Boolean, justFinishBinding: Boolean
    ) {
        // The start time goes into the callback so its response log can report the round trip in
        // milliseconds.
        val startTime = System.currentTimeMillis()
        VersionAdaptApi.postVersionAdapt(
            context,
            VersionAdaptCallback(
                startTime,
                context,
                username,
                password,
                isRequestBiometricLogin,
                justFinishBinding
            ),
            username, LoginSession.getTradeAPIVersion()
        )
    }

    private fun showInvalidCredentialsError(
        context: Context,
        isRequestBiometricLogin: Boolean
    ) = CommonActivityLauncher.showErrorMsg(
        context,
        if (isRequestBiometricLogin)
            R.string.error_message_bio_auth_invalid_username_and_password
        else
            R.string.error_message_pwd_auth_invalid_username_and_password
    )


    @JvmStatic
    fun proceedLoginAfterBinding(context: Context, encryptedUsername: String, encryptedPassword: String) {
        // If decoding throws or yields null, the input is used as it is, so undecodable values
        // pass through unchanged.
        val decryptedUsername = kotlin.runCatching { a5.CryptoHelper.getInstance().decode(encryptedUsername) }.getOrNull()?: encryptedUsername
        val decryptedPassword = kotlin.runCatching { a5.CryptoHelper.getInstance().decode(encryptedPassword) }.getOrNull() ?: encryptedPassword

        // If either value is empty, nothing happens: no loading dialog, no request and no form
        // re-enable.
        if (decryptedUsername.isNotEmpty() && decryptedPassword.isNotEmpty()) {
            CommonActivityLauncher.showLoadingDialog()
            // Re-enters at the lookup step with biometric off and justFinishBinding true; the flag
            // is carried on to VersionAdaptCallback.
            requestTelleTro(context, decryptedUsername, decryptedPassword, false, true)
        }
    }


    @JvmStatic
    fun startLogin(
        context: Context,
        username: String,
        password: String,
        isRequestBiometricLogin: Boolean
    ) {
        var isRequestBiometricLogin = isRequestBiometricLogin
        // These three calls run before validation, so they happen for rejected attempts too.
        CommonActivityLauncher.prepareMessageDialog()
        TradeOAuth2Util.destroy()
        TradeLoginManager.setLoggingIn(true)

        // Ensure biometric flag is valid based on whether user is binded
        if (!isBindedUser(context, username)) {
            isRequestBiometricLogin = false
        }

        try {
            // The return value is ignored; only the type of the thrown exception decides which
            // failure branch runs.
            validateCredentials(username, password, isRequestBiometricLogin)
        } catch (e: TradeLoginException.EmptyUsernameException) {
            showInvalidCredentialsError(context, isRequestBiometricLogin)
            enableWhenLoginFailed(context, 0)
            AppLog.e("TradeLoginUtilKT", "startLogin failed", e)
            return
        } catch (e: TradeLoginException.EmptyPasswordException) {
            showInvalidCredentialsError(context, isRequestBiometricLogin)
            // An empty password passes 1 to enableWhenLoginFailed, whereas an empty username or
            // any other error passes 0.
            enableWhenLoginFailed(context, 1)
            AppLog.e("TradeLoginUtilKT", "startLogin failed", e)
            return
        } catch (e: Exception) {
            // Fallback for any other unexpected error in validation
            showInvalidCredentialsError(context, isRequestBiometricLogin)
            enableWhenLoginFailed(context, 0)
            AppLog.e("TradeLoginUtilKT", "startLogin failed", e)
            return
        }

        // The loading dialog appears only after validation passes; later failures in the chain
        // dismiss it.
        CommonActivityLauncher.showLoadingDialog()
        requestTelleTro(context, username, password, isRequestBiometricLogin, false)
    }
}
