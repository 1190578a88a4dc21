/*
 * Runs biometric login for accounts through one shared object whose managers are built by init,
 * which must run before any other member reads them. It answers whether biometric login is allowed
 * or registered for a username, and revokes stored users and the keystore entry. It also starts
 * lock and unlock requests as fire-and-forget coroutines on Dispatchers.IO. Registration and
 * unregistration go the same way: a prompt or confirmation dialog, then an optional loading
 * dialog, then a repository call on IO. Its result handlers hop to MainScope to dismiss the
 * loading dialog and show a result dialog, and that dialog's button or dismiss reports to
 * BiometricAuthCallback. The loadingDialog and messageDialog slots hold at most one dialog each
 * and are shared by every flow here.
 */
package com.dorravio.android.talrotia.impl.biometric_impl

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentActivity
import ui.dialog.LoadingDialog
import ui.dialog.BaseMessageDialog
import ui.dialog.TwinButtonMessageDialog
import app.url.DomainEndpoint
import biometric.BiometricLoginHelper
import app.biometric.PromptHelper
import app.biometric2.BiometricEnableDialog
import app.biometric2.BiometricResultDialog
import app.biometric3.BiometricLoginDialog
import app.security.crypto.KeystoreCipherHelper
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.setting.level_two.SettingHelper
import com.dorravio.android.request.DomainReplaceUtil
import com.dorravio.android.talrotia.util.BiometricUserStore
import com.talrotia.library.biometric.BiometricAuthenticationException
import com.talrotia.library.biometric.BiometricAuthenticator
import timber.log.Timber
import java.util.concurrent.Executor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

object BiometricAuthHelper {
    /**
     * All four managers are lateinit and set only in init, so a call that reaches one before init
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var promptHelper: BiometricLoginHelper
    private lateinit var biometricAuthenticationManager: BiometricAuthenticator
    private lateinit var biometricUserManager: BiometricUserStore
    private lateinit var biometricCryptoManager: KeystoreCipherHelper


    /**
     * Rebuilt from the store on every read, one username per stored user, keeping the list's order
     * and any duplicates.
     */
    @JvmStatic
    val biometricLoginRegisteredAccountUsernames: List<String>
        get() = biometricUserManager.userList
            .map { it.username }
    /**
     * One slot shared by the registration and unregistration flows; a new loading dialog replaces
     * the old one, which is dismissed first.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * Holds only the unregistration confirmation dialog, so a second confirmation closes the
     * first.
     */
    private var messageDialog: Dialog? = null
    /**
     * Does nothing when the slot is null, and only dismisses a dialog that is still showing. The
     * slot is then cleared so later calls find nothing to dismiss.
     */
    private fun dismissLoadingDialog() {
        loadingDialog?.apply {
            if (isShowing) dismiss()
        }
        loadingDialog = null
    }

    /**
     * Builds the crypto helper and user store before the authenticator because the authenticator
     * takes both; calling init again replaces all four managers.
     */
    @JvmStatic
    fun init(context: Context) {
        biometricCryptoManager = KeystoreCipherHelper()
        biometricUserManager = BiometricUserStore(context)
        biometricAuthenticationManager = BiometricAuthenticator(biometricCryptoManager, biometricUserManager)
        promptHelper = BiometricLoginHelper(context)
    }

    /**
     * In the flows below, onSuccess and onError reach the caller through the result dialog, while
     * onAttemptFailed is called directly with no dialog; the login-page "later" button also
     * reports through onError.
     */
    interface BiometricAuthCallback {
        fun onSuccess()

        fun onAttemptFailed(errorMessage: String)

        fun onError(errorMessage: String)
    }

    /**
     * Dismisses any current loading dialog but only builds the new one; the caller must show it
     * and store it in loadingDialog so the result handlers can dismiss it.
     */
    private fun showLoadingDialog(context: Context, @StringRes messageRes: Int): LoadingDialog {
        dismissLoadingDialog()
        return LoadingDialog.build(context) {
            setMessage(messageRes)
        }
    }


    /**
     * A username counts as registered only when its stored token is neither null nor empty, so an
     * empty token reads as not registered.
     */
    @JvmStatic
    fun isBiometricLoginRegistered(username: String): Boolean {
        return !biometricUserManager.getUserToken(username).isNullOrEmpty()
    }

    /**
     * Same pattern as dismissLoadingDialog: it dismisses only a showing dialog and always clears
     * the slot.
     */
    private fun dismissMessageDialog() {
        messageDialog?.apply {
            if (isShowing) dismiss()
        }
        messageDialog = null
    }

    /**
     * The title is set only when it is non-null and non-empty, so the "" titles passed by the
     * result flows give a dialog without a title; the confirm button runs callback.
     */
    private fun createSingleButtonDialog(
        context: Context,
        title: String?,
        @StringRes id: Int,
        callback: () -> Unit
    ): Dialog {
        return BaseMessageDialog.createSingleButtonMessageDialog(context) {
            title?.apply {
                if (isNotEmpty()) {
                    setTitle(title)
                }
            }
            setWidthPercent(0.7f)
            setMessage(id)
            setButton(R.string.com_talrotia_confirm) {
                callback.invoke()
            }
        }
    }

    /**
     * Same layout as createSingleButtonDialog but shows literal text; createResultDialog picks it
     * only when it gets a non-empty message.
     */
    private fun createSingleButtonTextDialog(
        context: Context,
        title: String?,
        message: String,
        callback: () -> Unit
    ): Dialog {
        return BaseMessageDialog.createSingleButtonMessageDialog(context) {
            title?.apply {
                if (isNotEmpty()) {
                    setTitle(title)
                }
            }
            setWidthPercent(0.7f)
            setMessage(message)
            setButton(R.string.com_talrotia_confirm) {
                callback.invoke()
            }
        }
    }

    /**
     * Both checks after the SDK gate are skipped below API 23, so SDK 22 returns false at once.
     * When the feature check passes, the lock query is never made.
     */
    fun isAllowBiometricLogin(context: Context): Boolean {
        return checkBiometricFeatureFitSDKVersion()
                && (checkBiometricFeatureAvailable(context) || isAnyAccountBiometricLockExist())
    }

    /**
     * Blocks the calling thread until the suspend lock query returns, and hands back its Boolean
     * unchanged.
     */
    fun isAnyAccountBiometricLockExist(): Boolean {
        return runBlocking {
            IsAnyAccountBiometricLockExistCoroutine()
        }
    }

    /**
     * Returns the repository's Boolean as is, with false only logged as a warning. There is no
     * catch here, so a thrown error travels up through runBlocking to the caller of
     * isAnyAccountBiometricLockExist.
     */
    private suspend fun IsAnyAccountBiometricLockExistCoroutine(): Boolean {
        val connected = BiometricUnlockAccountRepository().checkBiometricLoginLocked()
        if (!connected) {
            Timber.w(
                "getBiometricLoginLocked failed, connected = false"
            )
        } else {
            Timber.i(
                "getBiometricLoginLocked successful"
            )
        }
        return connected
    }

    /**
     * The callback goes straight to the repository, which decides when to call it; a thrown error
     * is only logged and this method adds no call to callback for it.
     */
    private suspend fun CheckAccountBiometricLoginLockedCoroutine(
        username: String,
        callback: suspend (Boolean) -> Unit
    ) {
        try {
            BiometricUnlockAccountRepository().checkBiometricLoginLocked(
                username,
                callback
            )
            Timber.i(
                "checkBiometricLoginLocked successful"
            )
        } catch (e: Throwable) {
            Timber.w(e, "checkBiometricLoginLocked failed")
        }
    }

    /**
     * Returns at once on a fresh IO scope, so the locked state reaches the caller only through the
     * callback given to the repository.
     */
    fun checkAccountBiometricLoginLocked(
        username: String,
        callback: suspend (
            locked: Boolean
        ) -> Unit
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            CheckAccountBiometricLoginLockedCoroutine(
                username,
                callback
            )
        }
    }


    /**
     * Needs init to have run, since the authenticator is lateinit.
     */
    @JvmStatic
    fun checkBiometricFeatureAvailable(context: Context): Boolean {
        return biometricAuthenticationManager.checkBiometricFeatureAvailable(context)
    }

    /**
     * API 23 (M) is the gate used by isAllowBiometricLogin and
     * revokeBiometricOnBiometricKeyChanged.
     */
    @JvmStatic
    fun checkBiometricFeatureFitSDKVersion(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    }

    /**
     * Prompts when login is allowed and this username has no usable token; a stored empty token
     * still gets a prompt, matching isBiometricLoginRegistered.
     */
    @JvmStatic
    fun shouldPromptForBiometricAuthenticationRegistration(
        context: Context,
        username: String
    ): Boolean {
        return (isAllowBiometricLogin(context)
                && biometricUserManager.getUserToken(username).isNullOrEmpty())
    }


    /**
     * Any error from the repository is logged and swallowed; the callback may be null, and this
     * wrapper does not call it itself.
     */
    private suspend fun LockAccountsBiometricLoginContinuation(
        userNames: List<String>,
        callback: (suspend (Boolean) -> Unit)?
    ) {
        try {
            BiometricLockAccountRepository().lockAccountsBiometricLogin(
                userNames,
                callback
            )
            Timber.i("lockAccountBiometric successful")
        } catch (e1: Throwable) {
            Timber.w(e1, "lockAccountBiometric failed")
        }
    }

    /**
     * The username list is read on the caller's thread before launching. When it is empty, no
     * coroutine starts and the callback is never called.
     */
    fun lockAccountsBiometricLogin(callback: (suspend (Boolean) -> Unit)?) {
        val userNames = biometricLoginRegisteredAccountUsernames
        if (userNames.isNotEmpty()) {
            CoroutineScope(Dispatchers.IO).launch {
                LockAccountsBiometricLoginContinuation(
                    userNames,
                    callback
                )
            }
        }
    }

    /**
     * Forwards every argument unchanged to the authenticator's encryption prompt, including a null
     * prompt info or password.
     */
    private fun promptBiometricEncryption(
        activity: FragmentActivity,
        executor: Executor,
        username: String,
        promptInfo: BiometricAuthenticator.PromptInfo?,
        password: String?,
        callbackHolder: BiometricAuthenticator.AuthCallback?
    ) {
        biometricAuthenticationManager.promptBiometricEncryption(
            activity,
            executor,
            username,
            promptInfo,
            password,
            callbackHolder
        )
    }


    /**
     * Steps run in order: clear the store, remove the keystore entry on API 23+, then launch the
     * unlock of all accounts. A throw in any step skips the later ones; for example, a failing
     * clearUserList also leaves the keystore entry and the accounts locked.
     */
    @JvmStatic
    fun removeAllBiometricUsers() {
        try {
            biometricUserManager.clearUserList()
            Timber.i("removeAllBiometricUsers clearUserList successful")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                biometricCryptoManager.removeKeystoreEntry("biometric_login_field")
                Timber.i("removeAllBiometricUsers removeKeystoreEntry successful")
            }
            unlockAccountsBiometricLogin()
        } catch (e1: Throwable) {
            // failures are ignored here
        }
    }

    /**
     * Unlike removeAllBiometricUsers, nothing is cleared below API 23, and a failure is logged
     * with its throwable.
     */
    @JvmStatic
    fun revokeBiometricOnBiometricKeyChanged() {
        if (checkBiometricFeatureFitSDKVersion()) {
            Timber.i("revokeBiometricOnBiometricKeyChanged")
            try {
                biometricUserManager.clearUserList()
                Timber.i("revokeBiometricOnBiometricKeyChanged clearUserList successful")
                biometricCryptoManager.removeKeystoreEntry("biometric_login_field")
                Timber.i("revokeBiometricOnBiometricKeyChanged removeKeystoreEntry successful")
                // The unlock only launches a coroutine, so the success log after it means the
                // request was started, not that the server call succeeded.
                unlockAccountsBiometricLogin()
                Timber.i("revokeBiometricOnBiometricKeyChanged successful")
            } catch (e1: Throwable) {
                Timber.w(e1, "revokeBiometricOnBiometricKeyChanged failed")
            }
        } else {
            Timber.w("revokeBiometricOnBiometricKeyChanged failed, SDK < 23")
        }
    }

    /**
     * The unlock for this username is launched after the try, so it runs whether or not removeUser
     * threw.
     */
    @JvmStatic
    fun revokeBiometricToken(username: String) {
        try {
            biometricUserManager.removeUser(username)
        } catch (e1: Throwable) {
            // the account is unlocked even if removing the user failed
        }
        unlockSingleAccountBiometricLogin(username)
    }

    /**
     * The optional callback is passed to the repository; an error is logged and swallowed here.
     */
    private suspend fun UnlockSingleAccountBiometricLoginContinuation(
        username: String,
        callback: (suspend (Boolean) -> Unit)?
    ) {
        try {
            BiometricUnlockAccountRepository().unlockBiometricAccountLocked(
                username,
                callback
            )
            Timber.i(
                "unlockBiometricAccountLocked successful"
            )
        } catch (e: Throwable) {
            Timber.w(e, "unlockBiometricAccountLocked failed")
        }
    }

    /**
     * Unlocks all locked accounts through the repository; a failure is only logged, and the
     * callback takes no argument.
     */
    private suspend fun UnlockAccountsBiometricLoginContinuation(callback: (suspend () -> Unit)?) {
        try {
            BiometricUnlockAccountRepository().unlockBiometricAccountsLocked(callback)
            Timber.i("unlockBiometricAccountsLocked successful")
        } catch (e1: Throwable) {
            Timber.w(e1, "unlockBiometricAccountsLocked failed")
        }
    }

    /**
     * Launches on a fresh IO scope and returns at once; the internal revoke paths call it with the
     * default null callback.
     */
    fun unlockAccountsBiometricLogin(callback: (suspend () -> Unit)? = null) {
        CoroutineScope(Dispatchers.IO).launch {
            UnlockAccountsBiometricLoginContinuation(callback)
        }
    }

    /**
     * Returns immediately, and the outcome goes only to the optional callback through the
     * repository.
     */
    fun unlockSingleAccountBiometricLogin(
        username: String,
        callback: (suspend (Boolean) -> Unit)? = null
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            UnlockSingleAccountBiometricLoginContinuation(
                username,
                callback
            )
        }
    }


    /**
     * Unlike the private encryption wrapper, this requires a non-null prompt info before
     * forwarding to the authenticator's decryption prompt.
     */
    fun startBiometricDecryption(
        activity: FragmentActivity,
        executor: Executor,
        username: String,
        biometricPromptInfo: BiometricAuthenticator.PromptInfo,
        callbackHolder: BiometricAuthenticator.AuthCallback?
    ) {
        biometricAuthenticationManager.promptBiometricDecryption(
            activity,
            executor,
            username,
            biometricPromptInfo,
            callbackHolder
        )
    }

    /**
     * Both prompt holders feed startRegistration. They differ in the dialog class, the agreement
     * endpoint, whether a loading dialog appears and how the result is shown.
     */
    object Registration {

        /**
         * Each holder keeps at most one live prompt, set after it is shown, so PromptHelper can
         * dismiss it by holder.
         */
        interface PromptHolder<DIALOG : Dialog, ACTION_LISTENER> {
            var prompt: DIALOG?
        }

        object MorePagePrompt :
            PromptHolder<BiometricLoginDialog, BiometricLoginDialog.ActionListener> {
            /**
             * Assigned by registerBiometricAuthentication only after show(), so it stays null
             * until the first prompt.
             */
            override var prompt: BiometricLoginDialog? = null
            fun dismissPrompt() = PromptHelper.dismissPrompt(this)

            /**
             * A null or empty message picks the fixed enable-success or enable-failed string by
             * whether error is null; the flows here always pass "", so that branch is the one
             * taken.
             */
            private fun createResultDialog(
                context: Context,
                title: String?,
                message: String?,
                error: Throwable?,
                callback: () -> Unit
            ): Dialog {
                return if (message.isNullOrEmpty()) {
                    createSingleButtonDialog(
                        context, title,
                        if (error == null) {
                            R.string.more_prompt_dialog_bio_auth_enable_result_success
                        } else {
                            R.string.more_prompt_dialog_bio_auth_enable_result_failed
                        },
                        callback
                    )
                } else {
                    createSingleButtonTextDialog(
                        context,
                        title,
                        message,
                        callback
                    )
                }
            }

            /**
             * Builds and wires the dialog without showing it; the caller shows it and stores it in
             * prompt.
             */
            fun createPrompt(
                context: Context,
                actionListener: BiometricLoginDialog.ActionListener
            ): BiometricLoginDialog {
                val prompt = BiometricLoginDialog(context)
                prompt.setBiometricLoginRegistrationPromptActionListener(
                    actionListener
                )
                return prompt
            }

            /**
             * Dismisses any earlier More-page prompt first, so at most one stays on screen.
             */
            @JvmStatic
            fun registerBiometricAuthentication(
                context: Context,
                username: String,
                label: String?,
                token: String?,
                callback: BiometricAuthCallback?
            ) {
                dismissPrompt()
                val prompt = createPrompt(
                    context,
                    object : BiometricLoginDialog.ActionListener {
                        // Opens the after-login endpoint in the language from SettingHelper,
                        // through an ACTION_VIEW intent; any failure, such as no activity to
                        // handle the intent, is ignored.
                        override fun onAgreementClicked() {
                            try {
                                val uri = Uri.parse(
                                    DomainReplaceUtil.getReplacedUrl(
                                        DomainEndpoint.AfterLogin.getReplacedDomain(
                                            SettingHelper.getFramingLanguage()
                                        )
                                    )
                                )
                                context.startActivity(
                                    Intent(Intent.ACTION_VIEW, uri)
                                )
                            } catch (e: Throwable) {
                            }
                        }

                        // The prompt is closed before registration starts; passing true makes
                        // startRegistration show a loading dialog until the result arrives.
                        override fun onConfirmButtonClicked() {
                            dismissPrompt()
                            startRegistration(
                                context,
                                username,
                                label,
                                token,
                                enableBiometricLoginAfterAuth = true,
                                callback,
                                dialogFactory = { title, message, error, callback ->
                                    createResultDialog(
                                        context,
                                        title,
                                        message,
                                        error,
                                        callback
                                    )
                                }
                            )
                        }
                    })
                // Shown before it is stored, matching the order in LoginPagePrompt.
                prompt.show()
                this.prompt = prompt
            }

            /**
             * Every MorePagePrompt is equal to every other, and the fixed hashCode below keeps
             * equal values hashing the same.
             */
            override fun equals(other: Any?): Boolean {
                return other is MorePagePrompt
            }

            override fun hashCode(): Int {
                return -75942263
            }

            override fun toString(): String {
                return "MorePage"
            }

        }

        /**
         * The login-page variant, built on BiometricEnableDialog, with "now" and "later" choices
         * and no loading dialog.
         */
        object LoginPagePrompt :
            PromptHolder<BiometricEnableDialog, BiometricEnableDialog.ActionListener> {
            override var prompt: BiometricEnableDialog? = null
            fun dismissPrompt() = PromptHelper.dismissPrompt(this)

            /**
             * The second constructor argument is 3000 for a BiometricLockoutFailed error and 1000
             * otherwise. The callback runs on dismiss, not on a button, so onSuccess or onError
             * reaches the caller only after the dialog closes.
             */
            private fun createResultDialog(
                context: Context,
                title: String?,
                message: String?,
                error: Throwable?,
                callback: () -> Unit
            ): Dialog {
                val prompt =
                    BiometricResultDialog(
                        context,
                        if (error is BiometricAuthenticationException.BiometricLockoutFailed) {
                            3000L
                        } else {
                            1000L
                        }
                    )
                // The flows here pass an empty message; the Boolean is true only when there is no
                // error.
                prompt.setMessage(message, error == null)
                prompt.setOnDismissListener { callback.invoke() }
                return prompt
            }

            fun createPrompt(
                context: Context,
                actionListener: BiometricEnableDialog.ActionListener
            ): BiometricEnableDialog {
                val prompt = BiometricEnableDialog(context)
                prompt.setBiometricLoginRegistrationPromptActionListener(
                    actionListener
                )
                return prompt
            }

            /**
             * Opens the before-login endpoint for the agreement, instead of the after-login one
             * used by the More page.
             */
            @JvmStatic
            fun registerBiometricAuthentication(
                context: Context,
                username: String,
                label: String?,
                token: String?,
                callback: BiometricAuthCallback?
            ) {
                dismissPrompt()
                val prompt = createPrompt(context, object : BiometricEnableDialog.ActionListener {
                    override fun onAgreementClicked() {
                        try {
                            val uri = Uri.parse(
                                DomainReplaceUtil.getReplacedUrl(
                                    DomainEndpoint.BeforeLogin.getReplacedDomain(
                                        SettingHelper.getFramingLanguage()
                                    )
                                )
                            )
                            context.startActivity(
                                Intent(Intent.ACTION_VIEW, uri)
                            )
                        } catch (e: Throwable) {
                        }
                    }

                    // Passing false means no loading dialog is shown while the repository works.
                    override fun onEnableNowClicked() {
                        dismissPrompt()
                        startRegistration(
                            context,
                            username,
                            label,
                            token,
                            enableBiometricLoginAfterAuth = false,
                            callback,
                            dialogFactory = { title, message, error, callback ->
                                createResultDialog(
                                    context,
                                    title,
                                    message,
                                    error,
                                    callback
                                )
                            }
                        )
                    }

                    // Reports the choice through onError with a fixed text, so callers tell
                    // "later" from a real failure only by that message.
                    override fun onEnableLaterClicked() {
                        dismissPrompt()
                        callback?.onError("User Clicked enable later, please proceed login")
                    }
                })
                prompt.show()
                this.prompt = prompt
            }

            /**
             * Same equality rule as MorePagePrompt: any LoginPagePrompt equals any other, with a
             * fixed hashCode to match.
             */
            override fun equals(other: Any?): Boolean {
                return other is LoginPagePrompt
            }

            override fun hashCode(): Int {
                return -1577651405
            }

            override fun toString(): String {
                return "LoginPage"
            }

        }


        /**
         * Clears any stale loading dialog, then shows and stores the new one before launching, so
         * the result handler's dismissLoadingDialog can find it. The flag affects only the loading
         * dialog here.
         */
        private fun startRegistration(
            context: Context,
            username: String,
            label: String?,
            token: String?,
            enableBiometricLoginAfterAuth: Boolean,
            callback: BiometricAuthCallback?,
            dialogFactory: (String?, String?, Throwable?, () -> Unit) -> Dialog
        ) {
            dismissLoadingDialog()
            // only this flow shows a loading dialog while registering
            if (enableBiometricLoginAfterAuth) {
                val dialog = showLoadingDialog(context, R.string.biometric_request_loading)
                dialog.show()
                loadingDialog = dialog
            }
            CoroutineScope(Dispatchers.IO).launch {
                internalRegisterBiometricAuthentication(
                    context,
                    username,
                    label,
                    token,
                    callback,
                    dialogFactory
                )
            }

        }

        /**
         * Runs in MainScope: it dismisses the loading dialog, then shows the factory's dialog with
         * empty title and message plus the error. The onError text embeds the exception message,
         * and a null message prints as "null".
         */
        private suspend fun RegisterErrorCoroutine(
            e1: Throwable,
            context: Context,
            dialogFactory: (String?, String?, Throwable?, () -> Unit) -> Dialog,
            callback: BiometricAuthCallback?
        ) {
            dismissLoadingDialog()
            dialogFactory(
                "",
                "",
                e1
            ) {
                callback?.onError(
                    "internalRegisterBiometricAuthenticationFailed ${e1.message}"
                )
            }.show()
        }

        /**
         * Called both from the repository's onError and from the catch in
         * internalRegisterBiometricAuthentication. It logs, then moves to MainScope because
         * dialogs must be touched on the main thread.
         */
        private fun internalRegisterBiometricAuthenticationFailed(
            context: Context,
            callback: BiometricAuthCallback?,
            e1: Throwable,
            dialogFactory: (String?, String?, Throwable?, () -> Unit) -> Dialog
        ) {
            Timber.w(e1, "internalRegisterBiometricAuthenticationFailed")
            MainScope().launch {
                RegisterErrorCoroutine(
                    e1,
                    context,
                    dialogFactory,
                    callback
                )
            }
        }

        /**
         * An empty message is passed, so the More page factory shows the fixed success text and
         * the token is never shown.
         */
        private suspend fun RegisterSuccessCoroutine(
            dialogFactory: (String?, String?, Throwable?, () -> Unit) -> Dialog,
            token: String?,
            callback: BiometricAuthCallback?
        ) {
            // The loading dialog is dismissed before the result dialog is shown, so the two never
            // stack.
            dismissLoadingDialog()
            dialogFactory(
                "",
                "",
                null
            ) {
                callback?.onSuccess()
            }.show()
        }

        /**
         * Logs, then hops to MainScope for the dialog work; the token is passed along but the
         * result dialog receives an empty message.
         */
        private fun internalRegisterBiometricAuthenticationSuccess(
            callback: BiometricAuthCallback?,
            dialogFactory: (String?, String?, Throwable?, () -> Unit) -> Dialog,
            token: String?
        ) {
            Timber.i("internalRegisterBiometricAuthenticationSuccess")
            MainScope().launch {
                RegisterSuccessCoroutine(
                    dialogFactory,
                    token,
                    callback
                )
            }

        }

        /**
         * Leaves the loading dialog and prompt alone and calls onAttemptFailed directly, without
         * switching to MainScope.
         */
        private fun internalRegisterBiometricAuthenticationAttemptFailed(callback: BiometricAuthCallback?) {
            Timber.w("internalRegisterBiometricAuthenticationAttemptFailed onAuthenticationFailed")
            callback?.onAttemptFailed(
                "BiometricAuthenticationManager onAuthenticationFailed, attempt failed"
            )
        }


        /**
         * Runs on IO and hands the repository three lambdas. A throw out of the repository call
         * takes the same failure path as its onError callback.
         */
        private suspend fun internalRegisterBiometricAuthentication(
            context: Context,
            username: String,
            label: String?,
            token: String?,
            callback: BiometricAuthCallback?,
            dialogFactory: (String?, String?, Throwable?, () -> Unit) -> Dialog
        ) {
            try {
                BiometricRegisterRepository().registerBiometricAuthentication(
                    context = context,
                    username = username,
                    label = label,
                    token = token,
                    onAttemptFailed = { internalRegisterBiometricAuthenticationAttemptFailed(callback) },
                    onError = { error ->
                        internalRegisterBiometricAuthenticationFailed(
                            context,
                            callback,
                            error,
                            dialogFactory
                        )
                    },
                    onSuccess = {
                        internalRegisterBiometricAuthenticationSuccess(
                            callback,
                            dialogFactory,
                            token
                        )
                    }
                )
            } catch (e1: Throwable) {
                internalRegisterBiometricAuthenticationFailed(
                    context,
                    callback,
                    e1,
                    dialogFactory
                )
            }
        }
    }

    /**
     * Unregistration runs a confirmation dialog, then a loading dialog, then the repository call
     * on IO, then a result dialog built with the disable strings.
     */
    object Unregistration {

        @JvmStatic
        fun unRegisterBiometricAuthentication(
            context: Context,
            username: String,
            label: String?,
            callback: BiometricAuthCallback?
        ) {
            // Closes any earlier confirmation first. Confirm closes this one before starting, so
            // it never sits under the loading dialog; the new dialog is stored in messageDialog
            // after show().
            dismissMessageDialog()
            createTwinButtonDialog(
                context,
                onCancelClick = { dismissMessageDialog() },
                onConfirmClick = {
                    dismissMessageDialog()
                    startUnregistration(context, username, label, callback) { title, message, error, cb ->
                        createResultDialog(context, title, message, error, cb)
                    }
                },
            ).apply {
                show()
            }.also {
                messageDialog = it
            }

        }

        /**
         * Same selection as the More-page enable result, but with the disable success and failed
         * strings; an empty message picks the string resource.
         */
        private fun createResultDialog(
            context: Context,
            title: String?,
            message: String?,
            error: Throwable?,
            callback: () -> Unit
        ): Dialog {
            return if (message.isNullOrEmpty()) {
                createSingleButtonDialog(
                    context, title,
                    if (error == null) {
                        R.string.more_prompt_dialog_bio_auth_disable_result_success
                    } else {
                        R.string.more_prompt_dialog_bio_auth_disable_result_failed
                    },
                    callback
                )
            } else {
                createSingleButtonTextDialog(
                    context,
                    title,
                    message,
                    callback
                )
            }
        }


        /**
         * Always shows a loading dialog, which showLoadingDialog first clears of any previous one.
         * It is stored before launching so the success or error handler can dismiss it.
         */
        private fun startUnregistration(
            context: Context,
            username: String,
            label: String?,
            callback: BiometricAuthCallback?,
            dialogFactory: (String?, String?, Throwable?, () -> Unit) -> Dialog
        ) {
            showLoadingDialog(context, R.string.biometric_request_loading).apply {
                show()
            }.also {
                loadingDialog = it
            }
            CoroutineScope(Dispatchers.IO).launch {
                internalUnRegisterBiometricAuthentication(
                    context,
                    username,
                    label,
                    callback,
                    dialogFactory
                )
            }
        }


        /**
         * The label is not passed to the repository; it goes only to the success handler.
         */
        private suspend fun internalUnRegisterBiometricAuthentication(
            context: Context,
            username: String,
            label: String?,
            callback: BiometricAuthCallback?,
            dialogFactory: (String?, String?, Throwable?, () -> Unit) -> Dialog
        ) {
            try {
                BiometricUnRegisterRepository().unRegisterBiometricAuthentication(
                    context = context,
                    username = username,
                    onAttemptFailed = { internalUnRegisterBiometricAuthenticationAttemptFailed(callback) },
                    onError = { error ->
                        internalUnRegisterBiometricAuthenticationError(
                            context,
                            callback,
                            error,
                            dialogFactory
                        )
                    },
                    onSuccess = {
                        internalUnRegisterBiometricAuthenticationSuccess(
                            callback,
                            dialogFactory,
                            label
                        )
                    },
                )
            } catch (e1: Throwable) {
                internalUnRegisterBiometricAuthenticationError(context, callback, e1, dialogFactory)
            }

        }

        /**
         * Like the registration attempt failure, it calls onAttemptFailed directly and leaves the
         * loading dialog showing.
         */
        private fun internalUnRegisterBiometricAuthenticationAttemptFailed(callback: BiometricAuthCallback?) {
            Timber.w("internalUnRegisterBiometricAuthenticationAttemptFailed onAuthenticationFailed")
            callback?.onAttemptFailed(
                "BiometricAuthenticationManager onAuthenticationFailed, attempt failed"
            )
        }

        /**
         * Runs in MainScope and mirrors RegisterErrorCoroutine: it dismisses the loading dialog,
         * then shows the disable-failed dialog whose button calls onError with the exception
         * message.
         */
        private suspend fun UnRegisterErrorCoroutine(
            e1: Throwable,
            context: Context,
            dialogFactory: (String?, String?, Throwable?, () -> Unit) -> Dialog,
            callback: BiometricAuthCallback?
        ) {
            dismissLoadingDialog()
            dialogFactory(
                "",
                "",
                e1
            ) {
                callback?.onError(
                    "internalUnRegisterBiometricAuthenticationError ${e1.message}"
                )
            }.show()
        }

        /**
         * Reached from the repository's onError or from the catch, and logs before the MainScope
         * hop.
         */
        private fun internalUnRegisterBiometricAuthenticationError(
            context: Context,
            callback: BiometricAuthCallback?,
            e1: Throwable,
            dialogFactory: (String?, String?, Throwable?, () -> Unit) -> Dialog
        ) {
            Timber.w(e1, "internalUnRegisterBiometricAuthenticationError")
            MainScope().launch {
                UnRegisterErrorCoroutine(
                    e1,
                    context,
                    dialogFactory,
                    callback
                )
            }
        }


        /**
         * Dismisses the loading dialog, then shows the disable-success dialog, whose button calls
         * onSuccess.
         */
        private suspend fun UnRegisterSuccessCoroutine(
            dialogFactory: (String?, String?, Throwable?, () -> Unit) -> Dialog,
            label: String?,
            callback: BiometricAuthCallback?
        ) {
            dismissLoadingDialog()
            dialogFactory(
                "",
                "",
                null
            ) {
                callback?.onSuccess()
            }.show()

        }

        /**
         * Logs, then shows the result on MainScope; the label is passed along but does not appear
         * in the dialog.
         */
        private fun internalUnRegisterBiometricAuthenticationSuccess(
            callback: BiometricAuthCallback?,
            dialogFactory: (String?, String?, Throwable?, () -> Unit) -> Dialog,
            label: String?
        ) {
            Timber.i("internalUnRegisterBiometricAuthenticationSuccess")
            MainScope().launch {
                UnRegisterSuccessCoroutine(dialogFactory, label, callback)
            }
        }

        /**
         * Cancel is the left button and confirm the right; both listeners come from
         * unRegisterBiometricAuthentication.
         */
        private fun createTwinButtonDialog(
            context: Context,
            onCancelClick: BaseMessageDialog.ButtonClickListener,
            onConfirmClick: BaseMessageDialog.ButtonClickListener
        ): TwinButtonMessageDialog {
            return BaseMessageDialog.createTwinButtonMessageDialog(context) {
                setWidthPercent(0.7f)
                setMessage(R.string.more_prompt_dialog_bio_auth_disable_message)
                setButtonLeft(R.string.com_talrotia_cancel, onCancelClick)
                setButtonRight(R.string.com_talrotia_confirm, onConfirmClick)
            }

        }
    }
}
