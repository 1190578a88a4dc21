/*
 * Manages biometric login for the app's accounts: showing the enable and disable dialogs, running
 * registration and unregistration off the main thread, and keeping each account's biometric lock
 * state. init must run first, because every other member reads the lateinit helpers it creates.
 * For registration, a prompt host shows its dialog; on confirm, internalRegister shows an optional
 * loading dialog and runs the work on Dispatchers.IO. Results are routed through the notify
 * functions, which switch to MainScope before building a result dialog from the caller's factory
 * lambda. Only one loading dialog and one message dialog are tracked at a time, in shared fields
 * that the dismiss helpers clear.
 */
package com.dorravio.android.talrotia.impl.biometric_impl

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import app.biometric.BiometricLockManager
import app.biometric2.BiometricLoginDialog
import app.biometric2.BiometricLoginDialog.BiometricLoginPromptListener
import app.biometric2.ResultDialog
import logging.Logger2
import app.biometric3.BiometricLoginDialog as BiometricMoreDialog
import app.biometric3.BiometricLoginDialog.ActionListener as BiometricMorePromptListener
import app.security.crypto.KeystoreCipherHelper
import app.url.DomainEndpoint
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.setting.level_two.SettingHelper
import com.dorravio.android.talrotia.util.BiometricUserStore
import com.dorravio.android.request.DomainReplaceUtil
import com.talrotia.library.biometric.BiometricAuthHelper
import com.talrotia.library.biometric.BiometricAuthenticationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import ui.dialog.BaseMessageDialog
import ui.dialog.LoadingDialog
import ui.dialog.SingleButtonMessageDialog
import ui.dialog.TwinButtonMessageDialog
import java.util.concurrent.Executor

object BiometricLoginManager {

    /**
     * Set only by init. Reading any of these four fields before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var biometricCryptoManager: KeystoreCipherHelper
    private lateinit var biometricUserManager: BiometricUserStore
    private lateinit var biometricAuthenticationManager: BiometricAuthHelper
    internal lateinit var biometricLockedAccountsManager: BiometricLockManager

    /**
     * Single slot shared by registration and unregistration. buildLoadingDialog closes the
     * previous dialog before a new one takes its place.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * Holds the unregistration confirmation dialog so that a later call, or either of its buttons,
     * can close it through dismissMessageDialog.
     */
    internal var messageDialog: Dialog? = null

    /**
     * Handles turning biometric login off: a confirmation dialog, then background work whose
     * outcome is shown in a message dialog built by the lambda passed to internalUnRegister.
     */
    object BiometricUnregistration {
        @JvmStatic
        fun unRegisterBiometricAuthentication(
            context: Context,
            username: String,
            sessionID: String?,
            resultListener: BiometricResultListener?
        ) {
            // Closes a confirmation left open by an earlier call, so two confirmations are never
            // on screen and the field never loses track of one.
            dismissMessageDialog()
            // The cancel button only closes the dialog. The confirm button closes it and starts
            // the unregistration with a factory that picks the result dialog.
            val dialog =
                createTwinButtonDialog(context, { v ->
                    dismissMessageDialog()
                }) { v ->
                    dismissMessageDialog()
                    internalUnRegister(
                        context,
                        username,
                        sessionID,
                        resultListener
                    ) { title, message, e, onClicked ->
                        if (message.isNullOrEmpty()) {
                            createSingleButtonDialog(
                                context,
                                title,
                                if (e == null)
                                    R.string.more_prompt_dialog_bio_auth_disable_result_success
                                else
                                    R.string.more_prompt_dialog_bio_auth_disable_result_failed,
                                onClicked
                            )
                        } else {
                            createTextButtonDialog(
                                context,
                                title,
                                message,
                                onClicked
                            )
                        }
                    }
                }
            dialog.show()
            // Stored after show so that dismissMessageDialog can close it later.
            messageDialog = dialog
        }

        /**
         * Shows a loading dialog and then runs runUnRegisterAuthentication on an IO coroutine.
         * Anything thrown there is logged and routed to notifyError instead of escaping the
         * coroutine.
         */
        private fun internalUnRegister(
            context: Context,
            username: String,
            sessionID: String?,
            resultListener: BiometricResultListener?,
            onCreateMessageDialog: (
                title: String?,
                message: String?,
                error: Throwable?,
                onClicked: () -> Unit
            ) -> Dialog
        ) {
            // buildLoadingDialog closes any loading dialog still tracked, so the field keeps only
            // this one.
            val dialog = buildLoadingDialog(context)
            dialog.show()
            loadingDialog = dialog
            // The user lookup runs on the IO dispatcher. Results are posted back through
            // MainScope, because dialogs must be created and shown on the main thread.
            CoroutineScope(Dispatchers.IO).launch {
                runCatching {
                    runUnRegisterAuthentication(context, username, resultListener, onCreateMessageDialog, sessionID)
                }.onFailure {
                    notifyError(context, resultListener, onCreateMessageDialog, it)
                }
            }
        }

        /**
         * May be called from the IO coroutine. It logs on the calling thread and hands the message
         * to handleUnRegisterSuccess on the main thread through MainScope.
         */
        internal fun notifySuccess(
            resultListener: BiometricResultListener?,
            onCreateMessageDialog: (
                title: String?,
                message: String?,
                error: Throwable?,
                onClicked: () -> Unit
            ) -> Dialog,
            message: String,
        ) {
            val logger = Logger2.AppLogger
            logger.i("internalUnRegisterBiometricAuthenticationSuccess")
            MainScope().launch {
                handleUnRegisterSuccess(onCreateMessageDialog, message, resultListener)
            }
        }

        /**
         * Logs the throwable as a warning, then calls handleUnRegisterError on the main thread
         * with the same throwable, context and dialog factory.
         */
        internal fun notifyError(
            context: Context,
            resultListener: BiometricResultListener?,
            onCreateMessageDialog: (
                title: String?,
                message: String?,
                error: Throwable?,
                onClicked: () -> Unit
            ) -> Dialog,
            t: Throwable
        ) {
            val logger = Logger2.AppLogger
            logger.w(t, "internalUnRegisterBiometricAuthenticationError")
            MainScope().launch {
                handleUnRegisterError(t, context, onCreateMessageDialog, resultListener)
            }
        }

        /**
         * Unlike the success and error paths, this calls the listener directly on the caller's
         * thread, with no switch to MainScope. A null listener means only the log line is written.
         */
        internal fun notifyAttemptFailed(resultListener: BiometricResultListener?) {
            Logger2.AppLogger.w("internalUnRegisterBiometricAuthenticationAttemptFailed onAuthenticationFailed")
            resultListener?.onAttemptFailed("BiometricAuthenticationManager onAuthenticationFailed, attempt failed")
        }

        /**
         * Lays out the disable confirmation at 70% width, with cancel on the left and confirm on
         * the right.
         */
        fun configureTwinButtonDialog(
            onCancelListener: BaseMessageDialog.ButtonClickListener,
            onConfirmListener: BaseMessageDialog.ButtonClickListener,
            builder: TwinButtonMessageDialog.Builder
        ) {
            builder.setWidthPercent(0.7f)
            builder.setMessage(R.string.more_prompt_dialog_bio_auth_disable_message)
            builder.setButtonLeft(R.string.com_talrotia_cancel, onCancelListener)
            builder.setButtonRight(R.string.com_talrotia_confirm, onConfirmListener)
        }

        /**
         * The builder lambda runs with the TwinButtonMessageDialog.Builder as its receiver, which
         * is passed on as this.
         */
        fun createTwinButtonDialog(
            context: Context,
            onCancelListener: BaseMessageDialog.ButtonClickListener,
            onConfirmListener: BaseMessageDialog.ButtonClickListener
        ): TwinButtonMessageDialog {
            return BaseMessageDialog.createTwinButtonMessageDialog(context) {
                configureTwinButtonDialog(onCancelListener, onConfirmListener, this)
            }
        }
    }

    /**
     * A failure in removeUser is swallowed, and the account is still unlocked afterwards. The
     * unlock runs in its own IO coroutine, so it may finish after this method returns.
     */
    @JvmStatic
    fun revokeBiometricToken(username: String) {
        runCatching {
            biometricUserManager.removeUser(username)
        }
        unlockSingleAccountBiometricLogin(username)
    }

    /**
     * Removed Biometric login for all accounts if it needs revoke
     */
    @JvmStatic
    fun revokeBiometricOnBiometricKeyChanged() {
        // The usernames are read first because clearUserList empties the list they come from. The
        // steps run in order inside one runCatching, so a throw stops the rest. For example, if
        // clearUserList throws, the keystore entry stays and no account is unlocked.
        val logger = Logger2.AppLogger
        logger.i("revokeBiometricOnBiometricKeyChanged")
        val result = runCatching {
            val usernames = getBiometricLoginRegisteredAccountUsernames()
            biometricUserManager.clearUserList()
            logger.i("revokeBiometricOnBiometricKeyChanged clearUserList successful")
            biometricCryptoManager.removeKeystoreEntry("biometric_login_field")
            logger.i("revokeBiometricOnBiometricKeyChanged removeKeystoreEntry successful")
            usernames.forEach { unlockSingleAccountBiometricLogin(it) }
        }
        // Success and failure are logged separately, and neither result reaches the caller.
        if (result.isSuccess) {
            logger.i("revokeBiometricOnBiometricKeyChanged successful")
        }
        result.exceptionOrNull()?.also { e ->
            logger.w(e, "revokeBiometricOnBiometricKeyChanged failed")
        }
    }

    /**
     * The order matters: BiometricAuthHelper takes the cipher helper and the user store, so both
     * must exist before it is built. Calling init again replaces all four helpers.
     */
    @JvmStatic
    fun init(context: Context) {
        biometricCryptoManager = KeystoreCipherHelper()
        biometricUserManager = BiometricUserStore(context)
        biometricAuthenticationManager = BiometricAuthHelper(biometricCryptoManager, biometricUserManager)
        biometricLockedAccountsManager = BiometricLockManager(context)
    }

    /**
     * Handles turning biometric login on from two screens. Each screen is a PromptHost object that
     * keeps its own prompt dialog.
     */
    object BiometricRegistration {

        /**
         * Each host tracks at most one prompt. dismissPrompt closes it only if it is showing, but
         * always clears the reference, so a prompt that was already closed is dropped too.
         */
        sealed interface PromptHost<DIALOG : Dialog, ACTION_LISTENER> {
            var prompt: DIALOG?

            fun dismissPrompt() {
                prompt?.takeIf {
                    it.isShowing
                }?.dismiss()
                prompt = null
            }
        }

        /**
         * The login-screen flow. The result is shown in a ResultDialog, with no loading dialog,
         * and the user can postpone enabling.
         */
        data object LoginPage :
            PromptHost<BiometricLoginDialog, BiometricLoginPromptListener> {

            override var prompt: BiometricLoginDialog? = null

            @JvmStatic
            fun registerBiometricAuthentication(
                context: Context,
                username: String,
                sessionID: String?,
                ipAddress: String?,
                resultListener: BiometricResultListener?
            ) {
                // Closes any prompt from an earlier call before the new one is stored in the same
                // field.
                dismissPrompt()
                val dialog =
                    createPrompt(context, object : BiometricLoginPromptListener {

                        override fun onEnableNowClicked() {
                            dismissPrompt()
                            // Passes false for isNeedLoadingDialog. The ResultDialog gets 3000L
                            // when the error is BiometricLockoutFailed and 1000L otherwise, and
                            // setMessage is told whether the attempt succeeded (e == null).
                            internalRegister(
                                context,
                                username,
                                sessionID,
                                ipAddress,
                                false,
                                resultListener
                            ) { title, message, e, onClicked ->
                                ResultDialog(
                                    context,
                                    if (e is BiometricAuthenticationException.BiometricLockoutFailed) 3000L else 1000L
                                ).also { dialog ->
                                    dialog.setMessage(message, e == null)
                                    // onClicked is tied to dismissal, so it runs however the
                                    // result dialog closes, not only when a button is pressed.
                                    dialog.setOnDismissListener { onClicked.invoke() }
                                }
                            }
                        }

                        // Postponing is reported through onError with a fixed text, so callers see
                        // this choice on the same callback as failures.
                        override fun onEnableLaterClicked() {
                            dismissPrompt()
                            resultListener?.onError("User Clicked enable later, please proceed login")
                        }

                        // The agreement page URL comes from the before-login domain for the
                        // current framing language, passed through DomainReplaceUtil. runCatching
                        // drops any exception from building the URI or starting the activity, such
                        // as ActivityNotFoundException when no app can open the link.
                        override fun onAgreementClicked() {
                            runCatching {
                                val intent = Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(
                                        DomainReplaceUtil.getReplacedUrl(
                                            DomainEndpoint.BeforeLogin.getReplacedDomain(
                                                SettingHelper.getFramingLanguage()
                                            )
                                        )
                                    )
                                )
                                context.startActivity(intent)
                            }
                        }
                    }).also { dialog ->
                        dialog.show()
                        // Stored so that dismissPrompt, at the next call or on a button press, can
                        // close this dialog.
                        prompt = dialog
                    }
            }

            fun createPrompt(
                context: Context,
                actionListener: BiometricLoginPromptListener
            ): BiometricLoginDialog {
                // Attaches the listener before the caller shows the dialog, so no click can arrive
                // without a handler.
                return BiometricLoginDialog(context).apply {
                    setBiometricLoginRegistrationPromptActionListener(actionListener)
                }
            }
        }

        /**
         * The more-screen flow. It shows a loading dialog while registering, and its result
         * dialogs follow the same message-or-resource rule as unregistration, with enable texts.
         * It has no enable-later action.
         */
        data object MorePage :
            PromptHost<BiometricMoreDialog, BiometricMorePromptListener> {

            override var prompt: BiometricMoreDialog? = null

            @JvmStatic
            fun registerBiometricAuthentication(
                context: Context,
                username: String,
                sessionID: String?,
                ipAddress: String?,
                resultListener: BiometricResultListener?
            ) {
                dismissPrompt()
                val dialog =
                    createPrompt(context, object : BiometricMorePromptListener {
                        override fun onConfirmButtonClicked() {
                            dismissPrompt()
                            // Passes true for isNeedLoadingDialog, so a spinner covers the
                            // background registration.
                            internalRegister(
                                context,
                                username,
                                sessionID,
                                ipAddress,
                                true,
                                resultListener
                            ) { title, message, e, onClicked ->
                                if (message.isNullOrEmpty()) {
                                    createSingleButtonDialog(
                                        context,
                                        title,
                                        if (e == null)
                                            R.string.more_prompt_dialog_bio_auth_enable_result_success
                                        else
                                            R.string.more_prompt_dialog_bio_auth_enable_result_failed,
                                        onClicked
                                    )
                                } else {
                                    createTextButtonDialog(
                                        context,
                                        title,
                                        message,
                                        onClicked
                                    )
                                }
                            }
                        }

                        // Same as the login-screen handler, except that the URL comes from the
                        // after-login domain.
                        override fun onAgreementClicked() {
                            runCatching {
                                val intent =
                                    Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse(
                                            DomainReplaceUtil.getReplacedUrl(
                                                DomainEndpoint.AfterLogin.getReplacedDomain(
                                                    SettingHelper.getFramingLanguage()
                                                )
                                            )
                                        )
                                    )
                                context.startActivity(intent)
                            }
                        }

                    }).also { dialog ->
                        dialog.show()
                        prompt = dialog
                    }
            }

            fun createPrompt(
                context: Context,
                actionListener: BiometricMorePromptListener
            ): BiometricMoreDialog {
                // Uses also instead of apply, with the same effect: the listener is set on the new
                // dialog before it is returned.
                return BiometricMoreDialog(context).also {
                    it.setBiometricLoginRegistrationPromptActionListener(actionListener)
                }
            }
        }

        /**
         * Any loading dialog left from an earlier flow is closed even when isNeedLoadingDialog is
         * false, so the login-screen path never leaves a stale spinner behind. Exceptions from the
         * coroutine body go to notifyRegistrationError.
         */
        private fun internalRegister(
            context: Context,
            username: String,
            sessionID: String?,
            ipAddress: String?,
            isNeedLoadingDialog: Boolean,
            resultListener: BiometricResultListener?,
            onCreateMessageDialog: (
                title: String?,
                message: String?,
                error: Throwable?,
                onClicked: () -> Unit
            ) -> Dialog,
        ) {
            dismissLoadingDialog()
            if (isNeedLoadingDialog) {
                val dialog = buildLoadingDialog(context)
                dialog.show()
                loadingDialog = dialog
            }
            CoroutineScope(Dispatchers.IO).launch {
                runCatching {
                    // The server registers first; the token it returns is then encrypted behind
                    // the biometric prompt and stored (RegistrationResponseCallback).
                    registerBiometricAuthenticationCoroutine(
                        context, username, resultListener, onCreateMessageDialog, sessionID, ipAddress
                    )
                }.onFailure {
                    notifyRegistrationError(context, resultListener, onCreateMessageDialog, it)
                }
            }
        }

        /**
         * Called from background work. It logs, then runs registerAuthenticationSuccessCoroutine
         * on the main thread so that dialogs can be created there.
         */
        internal fun notifyRegistrationSuccess(
            resultListener: BiometricResultListener?,
            onCreateMessageDialog: (
                title: String?,
                message: String?,
                error: Throwable?,
                onClicked: () -> Unit
            ) -> Dialog,
            message: String,
        ) {
            val logger = Logger2.AppLogger
            logger.i("internalRegisterBiometricAuthenticationSuccess")
            MainScope().launch {
                registerAuthenticationSuccessCoroutine(onCreateMessageDialog, message, resultListener)
            }
        }

        /**
         * Logs the throwable as a warning, then passes it with the dialog factory to
         * registerAuthenticationErrorCoroutine on the main thread.
         */
        internal fun notifyRegistrationError(
            context: Context,
            resultListener: BiometricResultListener?,
            onCreateMessageDialog: (
                title: String?,
                message: String?,
                error: Throwable?,
                onClicked: () -> Unit
            ) -> Dialog,
            t: Throwable
        ) {
            val logger = Logger2.AppLogger
            logger.w(t, "internalRegisterBiometricAuthenticationFailed")
            MainScope().launch {
                registerAuthenticationErrorCoroutine(t, context, onCreateMessageDialog, resultListener)
            }
        }

        /**
         * Reports a single failed biometric attempt straight to the listener on the current
         * thread. The flow continues and nothing is dismissed.
         */
        internal fun notifyRegistrationAttemptFailed(resultListener: BiometricResultListener?) {
            Logger2.AppLogger.w("internalRegisterBiometricAuthenticationAttemptFailed onAuthenticationFailed")
            resultListener?.onAttemptFailed("BiometricAuthenticationManager onAuthenticationFailed, attempt failed")
        }
    }

    /**
     * Returns the usernames in the order the store lists its users. An empty store gives an empty
     * list.
     */
    @JvmStatic
    fun getBiometricLoginRegisteredAccountUsernames(): List<String> {
        return biometricUserManager.getUserList().map { user ->
            user.username
        }
    }


    /**
     * Runs inside LoadingDialog.build with the builder as its receiver.
     */
    private fun applyLoadingMessage(messageId: Int, builder: LoadingDialog.Builder) {
        builder.setMessage(messageId)
    }

    /**
     * message is a string resource id here. createTextButtonDialog takes literal text instead.
     */
    private fun createSingleButtonDialog(
        context: Context,
        title: String?,
        message: Int,
        onClicked: () -> Unit
    ): Dialog {
        return BaseMessageDialog.createSingleButtonMessageDialog(context) {
            configureSingleButtonDialog(
                title,
                message,
                onClicked,
                this
            )
        }
    }

    /**
     * An empty or null title is skipped, so the dialog shows only the message and the confirm
     * button.
     */
    private fun configureSingleButtonDialog(
        title: String?,
        message: Int,
        onClicked: () -> Unit,
        builder: SingleButtonMessageDialog.Builder
    ) {
        if (!title.isNullOrEmpty()) {
            builder.setTitle(title)
        }
        builder.setWidthPercent(0.7f)
        builder.setMessage(message)
        builder.setButton(R.string.com_talrotia_confirm) { view ->
            onClicked.invoke()
        }
    }

    /**
     * Builds the same single-button dialog as createSingleButtonDialog, but with literal text,
     * used when the flow returns its own message.
     */
    private fun createTextButtonDialog(
        context: Context,
        title: String?,
        message: String,
        onClicked: () -> Unit
    ): Dialog {
        return BaseMessageDialog.createSingleButtonMessageDialog(context) {
            configureTextMessageDialog(
                title,
                message,
                onClicked,
                this
            )
        }
    }

    /**
     * Same layout as configureSingleButtonDialog, except that the message is a plain string.
     */
    private fun configureTextMessageDialog(
        title: String?,
        errorMsg: String,
        onClicked: () -> Unit,
        builder: SingleButtonMessageDialog.Builder
    ) {
        if (!title.isNullOrEmpty()) {
            builder.setTitle(title)
        }
        builder.setWidthPercent(0.7f)
        builder.setMessage(errorMsg)
        builder.setButton(R.string.com_talrotia_confirm) { view ->
            onClicked.invoke()
        }
    }

    /**
     * Does nothing when no dialog is tracked. The reference is cleared even if the dialog was
     * already closed, so the next call starts fresh.
     */
    internal fun dismissLoadingDialog() {
        loadingDialog?.takeIf {
            it.isShowing
        }?.dismiss()
        loadingDialog = null
    }

    /**
     * Same pattern as dismissLoadingDialog, applied to the message dialog.
     */
    internal fun dismissMessageDialog() {
        messageDialog?.takeIf {
            it.isShowing
        }?.dismiss()
        messageDialog = null
    }

    /**
     * Blocks the calling thread until every registered account has been checked. The loop does not
     * stop at the first match, so each locked account is logged. For example, with accounts a and
     * b where only b is locked, it logs b and returns true. With no registered accounts it returns
     * false.
     */
    fun isAnyAccountBiometricLockExist(): Boolean {
        return runBlocking {
            val logger = Logger2.AppLogger
            var isExists = false
            getBiometricLoginRegisteredAccountUsernames().forEach {
                if (biometricLockedAccountsManager.isAccountBiometricLoginLocked(it)) {
                    logger.i("BiometricLoginManager.isAnyAccountBiometricLockExist {$it}")
                    isExists = true
                }
            }
            isExists
        }
    }

    /**
     * With no registered accounts nothing is launched and the callback is never invoked. Otherwise
     * the callback runs on the IO dispatcher with true or false.
     */
    fun lockAccountsBiometricLogin(callback: (suspend (success: Boolean) -> Unit)?) {
        getBiometricLoginRegisteredAccountUsernames().takeUnless {
            it.isEmpty()
        }?.also {
            CoroutineScope(Dispatchers.IO).launch {
                val logger = Logger2.AppLogger
                runCatching {
                    // All registered accounts are locked in one store update; a failure gives the
                    // callback false.
                    biometricLockedAccountsManager.lockAccountsBiometricLogin(it)
                }.onSuccess {
                    logger.i("BiometricLoginManager.lockAccountsBiometricLogin", "success")
                    callback?.invoke(true)
                }.onFailure {
                    logger.e("BiometricLoginManager.lockAccountsBiometricLogin", it)
                    callback?.invoke(false)
                }
            }
        }
    }

    /**
     * The callback runs on both success and failure and is not told which happened. A throw for
     * one account stops the loop, so the remaining accounts stay locked.
     */
    fun unlockAccountsBiometricLogin(callback: (suspend () -> Unit)? = null) {
        CoroutineScope(Dispatchers.IO).launch {
            val logger = Logger2.AppLogger
            runCatching {
                getBiometricLoginRegisteredAccountUsernames().forEach {
                    biometricLockedAccountsManager.unlockAccountBiometricLogin(it)
                }
            }.onSuccess {
                logger.i("BiometricLoginManager.unlockAccountsBiometricLogin", "success")
                callback?.invoke()
            }.onFailure {
                logger.e("BiometricLoginManager.unlockAccountsBiometricLogin", it)
                callback?.invoke()
            }
        }
    }

    fun unlockSingleAccountBiometricLogin(
        username: String,
        callback: (suspend (success: Boolean) -> Unit)? = null
    ) {
        // The callback receives true only if the unlock completed without throwing. It runs on
        // the IO dispatcher.
        CoroutineScope(Dispatchers.IO).launch {
            val logger = Logger2.AppLogger
            runCatching {
                biometricLockedAccountsManager.unlockAccountBiometricLogin(username)
            }.onSuccess {
                logger.i("BiometricLoginManager.unlockSingleAccountBiometricLogin", "success")
                callback?.invoke(true)
            }.onFailure {
                logger.e("BiometricLoginManager.unlockSingleAccountBiometricLogin", it)
                callback?.invoke(false)
            }
        }
    }

    /**
     * The loading text defaults to the biometric request string. Any loading dialog still tracked
     * is closed first, but the new one is only returned: the caller shows it and stores it.
     */
    private fun buildLoadingDialog(
        context: Context,
        messageId: Int = R.string.biometric_request_loading
    ): LoadingDialog {
        dismissLoadingDialog()
        return LoadingDialog.build(context) {
            applyLoadingMessage(messageId, this)
        }
    }

    /**
     * A missing (null) token and an empty token both count as not registered. For example, ""
     * gives false and "abc" gives true.
     */
    @JvmStatic
    fun isBiometricLoginRegistered(username: String): Boolean {
        return biometricUserManager.getUserToken(username)?.isNotEmpty() ?: false
    }

    /**
     * Delegates to BiometricAuthHelper, which shows the prompt on the given activity and reports
     * to the optional listener through the executor.
     */
    fun startBiometricDecryption(
        activity: FragmentActivity,
        executor: Executor,
        username: String,
        biometricPromptInfo: BiometricAuthHelper.BiometricPromptInfo,
        biometricAuthListener: BiometricAuthHelper.AuthenticationListener?
    ) {
        biometricAuthenticationManager.promptBiometricDecryption(
            activity = activity,
            executor = executor,
            username = username,
            biometricPromptInfo = biometricPromptInfo,
            callback = biometricAuthListener
        )
    }

    /**
     * Same delegation for encryption. The given text is handed to the helper to be encrypted
     * behind the biometric prompt, and here the listener is required.
     */
    fun promptEncryption(
        activity: FragmentActivity,
        executor: Executor,
        username: String,
        biometricPromptInfo: BiometricAuthHelper.BiometricPromptInfo,
        textToBeEncrypted: String,
        biometricAuthListener: BiometricAuthHelper.AuthenticationListener
    ) {
        biometricAuthenticationManager.promptBiometricEncryption(
            activity = activity,
            executor = executor,
            username = username,
            biometricPromptInfo = biometricPromptInfo,
            textToBeEncrypted = textToBeEncrypted,
            callback = biometricAuthListener
        )
    }

    /**
     * Callers receive onError both for failures and for the enable-later choice on the login
     * screen.
     */
    interface BiometricResultListener {
        fun onSuccess()
        fun onAttemptFailed(errorMessage: String)
        fun onError(errorMessage: String)
    }

    /**
     * Follows the same steps as revokeBiometricOnBiometricKeyChanged but without the final logs. A
     * failure at any step is swallowed silently and the steps after it are skipped.
     */
    @JvmStatic
    fun removeAllBiometricUsers() {
        val logger = Logger2.AppLogger
        runCatching {
            val usernames = getBiometricLoginRegisteredAccountUsernames()
            biometricUserManager.clearUserList()
            logger.i("removeAllBiometricUsers clearUserList successful")
            biometricCryptoManager.removeKeystoreEntry("biometric_login_field")
            logger.i("removeAllBiometricUsers removeKeystoreEntry successful")
            // This is launched asynchronously and uses the usernames read before the user list
            // was cleared.
            usernames.forEach { unlockSingleAccountBiometricLogin(it) }
        }
    }

    /**
     * Prompts only when biometric login is allowed and this user has no stored token. For example,
     * allowed and registered gives false, while allowed with no token gives true.
     */
    @JvmStatic
    fun shouldPromptForBiometricAuthenticationRegistration(
        context: Context,
        username: String
    ): Boolean {
        val isAllowBiometricLogin = isAllowBiometricLogin(context)
        if (isAllowBiometricLogin && !isBiometricLoginRegistered(username)) {
            return true
        }
        return false
    }

    /**
     * || short-circuits, so the blocking lock scan runs only when the feature check returns false.
     * Any locked account therefore keeps biometric login allowed, even when the feature check
     * fails.
     */
    fun isAllowBiometricLogin(context: Context): Boolean {
        return checkBiometricFeatureAvailable(context) || isAnyAccountBiometricLockExist()
    }

    /**
     * takeIf turns false into null, and the elvis operator then calls callback(false). For true,
     * also returns the non-null Boolean, so the elvis branch is skipped. Either way the callback
     * runs exactly once, on the IO dispatcher.
     */
    fun checkAccountBiometricLoginLocked(
        username: String,
        callback: suspend (locked: Boolean) -> Unit
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            biometricLockedAccountsManager.isAccountBiometricLoginLocked(username)
                .takeIf {
                    it
                }?.also {
                    callback.invoke(true)
                } ?: callback.invoke(false)
        }
    }

    /**
     * Pure delegation to BiometricAuthHelper. It reads the helper created in init, so it cannot be
     * called before init.
     */
    @JvmStatic
    fun checkBiometricFeatureAvailable(context: Context): Boolean {
        return biometricAuthenticationManager.checkBiometricFeatureAvailable(context)
    }
}
