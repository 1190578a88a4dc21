/*
 * A full-screen translucent dialog that shows the "more" menu. It holds a list of shortcut
 * entries, fixed rows for login, password, notifications and customer service, a biometric toggle
 * row, a passkey enrolment row and, while logged out, an ad web view. Everything is wired in init,
 * and which entries, titles and sections appear depends on the login state at construction time.
 * The biometric and passkey rows follow the same path: a click launches a MainScope coroutine,
 * checks the account lock, requests the server list, then registers or unregisters, and a success
 * refreshes the row. show and dismiss only act while the host Activity is still alive.
 */
package com.dorravio.android.talrotia.setting.more

import morepop.MorePopAdapter
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorravio.android.talrotia.MainActivity
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.components.ads.BSAdAPI
import com.dorravio.android.talrotia.impl.biometric_impl.BiometricLoginManager
import com.dorravio.android.talrotia.impl.passkey_impl.PasskeyAuthManager
import com.dorravio.android.talrotia.login.util.LoginUtil
import com.dorravio.android.talrotia.navigation.AfterLoginLandingUtil
import com.dorravio.android.talrotia.navigation.model.MenuStruct
import com.dorravio.android.talrotia.util.setInsetForView
import com.talrotia.library.android.util.StockViewHelper
import com.talrotia.library.android.util.CommonUtils
import com.talrotia.library.external.utils.AuxiliaryUtil
import app.binding.MorePopMenuBinding
import decoration.DividerItemDecoration
import ui.dialog.BaseMessageDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger2
import app.core.AppFacade
import app.passkey2.PasskeyFacade
import app.qualevik.BindedSecuritiesHelper
import app.phone.PhoneServiceDialog
import app.serverconfig.ServerConfig

/**
 * When needScrollBottom is true, the dialog scrolls its content to the bottom once the first
 * layout is done. The five fixed rows share this class as their click listener and are handled in
 * onClick.
 */
class MorePop(context: Context, private val needScrollBottom: Boolean) :
    Dialog(context, R.style.AppTheme_Theme_Translucent_NoTitleBar),
    View.OnClickListener {

    /**
     * Inflated once from the dialog's context, and its root becomes the content view at the end of
     * init.
     */
    private val binding = MorePopMenuBinding.inflate(LayoutInflater.from(context))

    /**
     * The adapter's item click handler maps each MorePopListItem to a destination. Most entries
     * open a common activity with the item's own title string and a numeric screen code.
     */
    private val adapter: MorePopAdapter = MorePopAdapter(context) { item ->
        when (item) {
            MorePopListItem.EDDA -> {
                // When logged out, the EDDA destination (its title and code 21002) is stored in
                // StockViewHelper's after-login fields before the login pop is shown.
                if (CommonUtils.loginOn) StockViewHelper.startCommonActWithTitle(R.string.edda_title_in, 21002)
                else {
                    StockViewHelper.jumpAfterLogin = true
                    StockViewHelper.afterLoginWithTitle = true
                    StockViewHelper.afterLoginTitle = context.getString(R.string.edda_title_in)
                    StockViewHelper.afterLoginCode = 21002
                    AppFacade.showLoginOrLogoutPop(AuxiliaryUtil.getCurActivity())
                }
            }
            MorePopListItem.CALL -> StockViewHelper.startCommonActWithTitle(item.stringRes, 1019)
            MorePopListItem.ADD_ACCOUNT -> StockViewHelper.startCommonActWithTitle(item.stringRes, 101311)
            MorePopListItem.EDIT_ACCOUNT -> StockViewHelper.startCommonActWithTitle(item.stringRes, 10133)
            MorePopListItem.ABOUT_US -> StockViewHelper.startCommonActWithTitle(item.stringRes, 1001)
            MorePopListItem.PROMOTION -> StockViewHelper.startCommonActWithTitle(item.stringRes, 10024)
            MorePopListItem.MARGIN -> StockViewHelper.startCommonActWithTitle(item.stringRes, 1005)
            // There are three cases. When logged out, it sets an after-login landing and shows the
            // login pop. When logged in and the main activity reports its more pop as showing, it
            // dismisses that pop and switches the main menu instead of opening a new screen.
            // Otherwise it opens code 1006.
            MorePopListItem.CASH_IN_OUT -> {
                val act = AuxiliaryUtil.getMainActivity()
                if (!CommonUtils.loginOn) {
                    AfterLoginLandingUtil.setAfterLoginLandingObject(AfterLoginLandingUtil.Landing.AfterLoginToTormeTor)
                    AppFacade.showLoginOrLogoutPop(AuxiliaryUtil.getCurActivity())
                } else if (act is MainActivity && act.isMorePopShowing) {
                    act.dismissMorePop()
                    act.changeMainMenu(MenuStruct.TormeTorMenu.menuId)
                } else {
                    StockViewHelper.startCommonActWithTitle(item.stringRes, 1006)
                }
            }
            MorePopListItem.STOCK_TRANSFER -> StockViewHelper.startCommonActWithTitle(item.stringRes, 1008)
            MorePopListItem.BS_TV -> StockViewHelper.startCommonActWithTitle(item.stringRes, 1009)
            MorePopListItem.TUTORIAL -> StockViewHelper.startCommonActWithTitle(item.stringRes, 10111)
            MorePopListItem.STATEMENT -> StockViewHelper.startCommonActWithTitle(item.stringRes, 10112)
            MorePopListItem.WEB_PORTAL -> StockViewHelper.startWebPortalActivity()
            MorePopListItem.ACCOUNT_MANAGEMENT -> StockViewHelper.startCommonActWithTitle(item.stringRes, 1013)
            MorePopListItem.COMPLAINTS -> StockViewHelper.startCommonActWithTitle(item.stringRes, 1017)
        }
    }

    init {
        // Together these keep CommonUtils.dialogs in step with visibility: the dialog is added
        // when shown and removed when dismissed.
        setOnDismissListener { CommonUtils.dialogs.remove(this) }
        setOnShowListener { CommonUtils.dialogs.add(this) }

        // The lambda copies each side of the window insets into the root view's margins.
        binding.root.setInsetForView { insets ->
            topMargin = insets.top
            leftMargin = insets.left
            bottomMargin = insets.bottom
            rightMargin = insets.right
        }

        // The ad slider is shown only when logged out. isLoginIn is true when any bound securities
        // users are stored, not when a session is active, and it is passed to the ad link builder.
        if (!CommonUtils.loginOn) {
            binding.bsWebviewSlider.visibility = View.VISIBLE
            val isLoginIn = BindedSecuritiesHelper.getBindedSecuritiesUsers(context).isNotEmpty()
            val adUrl = BSAdAPI.getAd3Link("mfs_simaccount", isLoginIn)
            Logger2.appLogger.i("ad url = $adUrl")
            binding.bsWebviewSlider.loadUrl(adUrl)
        } else binding.bsWebviewSlider.visibility = View.GONE

        binding.setting.setOnClickListener {
            CommonUtils.getMenuChangedCallback()?.jumpToAccount()
        }

        // The entry list is chosen once here: after-login items when logged in, before-login items
        // otherwise.
        adapter.setDataList(if (AppFacade.isLoginOn()) MorePopListItem.afterLoginItems else MorePopListItem.beforeLoginItems)

        binding.recyclerView.let {
            // The list does not scroll on its own, so the enclosing scrollView scrolls it together
            // with the other rows.
            it.layoutManager = NoScrollLayoutManager(context)
            it.adapter = adapter
            it.addItemDecoration(DividerItemDecoration(context, 1f))
        }

        binding.btnClose.setOnClickListener { dismiss() }
        // The login row title flips between exit and login based on the login state at
        // construction.
        binding.layoutLogin.setTitle(if (CommonUtils.loginOn) R.string.com_talrotia_exit else R.string.com_talrotia_login)
        setupBiometricSection(context)
        initPasskeySection(context)
        binding.layoutResetPassword.setTitle(if (CommonUtils.loginOn) R.string.modify_password else R.string.reset_password)
        binding.btnPhoneService.setOnClickListener(this)
        binding.btnOnlineService.setOnClickListener(this)
        binding.layoutLogin.setOnClickListener(this)
        binding.layoutNotificationCenter.setOnClickListener(this)
        binding.layoutResetPassword.setOnClickListener(this)
        setContentView(binding.root)
        // runCatching swallows any failure from touching the window. The match-parent size makes
        // the dialog cover the whole screen.
        kotlin.runCatching {
            window?.run {
                attributes = attributes.apply {
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    height = ViewGroup.LayoutParams.MATCH_PARENT
                }
            }
        }
        // Posting defers the scroll until after layout, so fullScroll sees the measured content
        // height.
        if (needScrollBottom) binding.scrollView.post(::scrollToBottom)
    }

    private fun scrollToBottom() {
        binding.scrollView.fullScroll(View.FOCUS_DOWN)
    }

    /**
     * Called from init and again after a successful passkey registration, so the row's visibility
     * is re-evaluated each time. A missing accountId becomes an empty string and is still used for
     * the checks.
     */
    private fun initPasskeySection(context: Context) {
        val loginId: String = LoginUtil.getValue("accountId") ?: ""

        hidePasskeyDisabled(context)

        // When the row is unavailable, its listener is also cleared, so a hidden row cannot
        // trigger registration.
        if (!isPasskeyAvailable(context, loginId)) {
            binding.layoutPasskeyLogin.visibility = View.GONE
            binding.layoutPasskeyLogin.setOnClickListener(null)
            return
        }

        binding.layoutPasskeyLogin.visibility = View.VISIBLE
        // The listener is attached inside a MainScope coroutine, so it is set on a later pass of
        // the main thread rather than immediately.
        MainScope().launch {
            binding.layoutPasskeyLogin.setOnClickListener { launchPasskeyLogin(loginId, context) }
        }
    }

    /** Hide the disabled shortcut unconditionally. */
    private fun hidePasskeyDisabled(context: Context) {
        CommonUtils.isLoginOn()
        binding.layoutPasskeyLoginDisable.visibility = View.GONE
        binding.layoutPasskeyLoginDisable.setOnClickListener(null)
        binding.layoutPasskeyLoginDisable.setOnLongClickListener(null)
    }

    /**
     * Check if Passkey feature should be shown
     * Conditions:
     * 1. Passkey is allowed
     * 2. The device supports passkey
     * 3. Passkey login has not been registered
     */
    private fun isPasskeyAvailable(context: Context, username: String): Boolean {
        // Check if user is logged in
        if (!CommonUtils.isLoginOn()) return false

        // 1. Check if passkey is allowed
        if (!ServerConfig.isAllowPasskey) {
            // The checks short-circuit in order, and being logged out is tested before any of the
            // listed conditions.
            return false
        }

        // 2. Check device support
        if (!PasskeyFacade.isPasskeyFeatureAvailable(context)) {
            return false
        }

        // 3. Check if passkey login has been registered
        if (PasskeyFacade.isPasskeyLoginRegistered(username)) {
            return false
        }

        return true
    }

    /**
     * The account lock check from BiometricLoginManager also gates passkey registration. The
     * sessionId is read before the lock check and captured for the later registration call.
     */
    private fun launchPasskeyLogin(loginId: String, context: Context) {
        MainScope().launch {
            val sessionId: String = LoginUtil.getSessionID()

            // Check if biometric login is locked
            BiometricLoginManager
                .checkAccountBiometricLoginLocked(loginId) { isLocked ->
                    withContext(Dispatchers.Main) {
                        // The callback switches to the main dispatcher before showing a dialog or
                        // starting the request, because both touch UI.
                        if (isLocked) {
                            BaseMessageDialog.showSingleButtonMessageDialog(context) {
                                setTitle(R.string.error_message_account_passkey_login_locked_title)
                                setMessage(R.string.error_message_account_passkey_login_locked_content)
                            }
                        } else {
                            // A null response gives a null server IP, which is passed through to
                            // registration unchanged.
                            ServerConfig.requestBsMobileServerListLight(
                                context,
                                loginId
                            ) { responseResult ->
                                registerPasskey(
                                    context,
                                    loginId,
                                    sessionId,
                                    responseResult?.ip
                                )
                            }
                        }
                    }
                }
        }
    }

    private fun registerPasskey(
        context: Context,
        loginId: String,
        sessionId: String,
        serverIp: String?
    ) {
        PasskeyAuthManager.registerPasskeyAuthentication(
            context,
            loginId,
            sessionId,
            serverIp,
            true,
            object : PasskeyAuthManager.PasskeyCallback {
                // On success, the passkey section is rebuilt so the row reflects the new
                // registration state. On error, the result is only logged and the row stays as it
                // was.
                override fun onSuccess() {
                    Logger2.appLogger.i("registerPasskeyAuthentication onSuccess")
                    initPasskeySection(context)
                }

                override fun onError(errorMessage: String) {
                    Logger2.appLogger.w("registerPasskeyAuthentication onError $errorMessage")
                }
            }
        )
    }

    /**
     * The biometric row is only shown when isBiometricAvailable passes. Its title, icon and click
     * listener all come from updateBiometricLoginTextView.
     */
    private fun setupBiometricSection(context: Context) {
        val loginId: String = LoginUtil.getValue("accountId") ?: ""
        if (!isBiometricAvailable(context, loginId)) {
            binding.layoutBiometricLogin.visibility = View.GONE
            binding.layoutBiometricLogin.setOnClickListener(null)
            return
        }
        binding.layoutBiometricLogin.visibility = View.VISIBLE
        updateBiometricLoginTextView(context, loginId)
    }

    /**
     * isBiometricRegistered is the state captured when the click listener was last set. False
     * means register through a fresh server list request, and true means unregister.
     */
    private fun launchBiometricLogin(
        loginId: String,
        context: Context,
        isBiometricRegistered: Boolean
    ) {
        MainScope().launch {
            val sessionId: String = LoginUtil.getSessionID()

            // Check if biometric login is locked
            BiometricLoginManager
                .checkAccountBiometricLoginLocked(loginId) { isLocked ->

                    withContext(Dispatchers.Main) {
                        if (isLocked) {
                            BaseMessageDialog.showSingleButtonMessageDialog(context) {
                                setTitle(R.string.error_message_account_biometric_login_locked_title)
                                setMessage(R.string.error_message_account_biometric_login_locked_content)
                            }
                        } else {
                            if (!isBiometricRegistered) {
                                ServerConfig.requestBsMobileServerListLight(
                                    context,
                                    loginId
                                ) { responseResult ->
                                    registerBiometric(
                                        context,
                                        loginId,
                                        sessionId,
                                        responseResult?.ip
                                    )
                                }
                            } else {
                                unregisterBiometric(context, loginId, sessionId)
                            }
                        }
                    }
                }
        }
    }


    private fun registerBiometric(
        context: Context,
        loginId: String,
        sessionId: String,
        serverIp: String?
    ) {
        // Success refreshes the row so its next click does the opposite action. Attempt failures
        // and errors are only logged.
        BiometricLoginManager.BiometricRegistration.MorePage.registerBiometricAuthentication(
            context, loginId, sessionId, serverIp,
            object : BiometricLoginManager.BiometricResultListener {
                override fun onSuccess() {
                    Logger2.appLogger.i("registerBiometricAuthentication onSuccess")
                    updateBiometricLoginTextView(context, loginId)
                }

                override fun onAttemptFailed(errorMessage: String) {
                    Logger2.appLogger.w("registerBiometricAuthentication onAttemptFailed $errorMessage")
                }

                override fun onError(errorMessage: String) {
                    Logger2.appLogger.w("registerBiometricAuthentication onError $errorMessage")
                }
            }
        )
    }

    private fun unregisterBiometric(context: Context, loginId: String, sessionId: String) {
        // Success refreshes the row in the same way as registration. Attempt failures and errors
        // only log, and the row keeps its current state.
        BiometricLoginManager.BiometricUnregistration.unRegisterBiometricAuthentication(
            context, loginId, sessionId,
            object : BiometricLoginManager.BiometricResultListener {
                override fun onSuccess() {
                    Logger2.appLogger.i("unRegisterBiometricAuthentication onSuccess")
                    updateBiometricLoginTextView(context, loginId)
                }

                override fun onAttemptFailed(errorMessage: String) {
                    Logger2.appLogger.w("unRegisterBiometricAuthentication onAttemptFailed $errorMessage")
                }

                override fun onError(errorMessage: String) {
                    Logger2.appLogger.w("unRegisterBiometricAuthentication onError $errorMessage")
                }
            }
        )
    }

    /**
     * The registration state is read once, and then the title, icon and a new click listener are
     * all set from that single value on the main thread. For example, if the account is not
     * registered, the row shows the enable title and a click registers. After a successful
     * registration this runs again with the state now true, so the row shows the disable title and
     * the next click unregisters.
     */
    private fun updateBiometricLoginTextView(context: Context, loginId: String) {
        val isBioRegistered = BiometricLoginManager.isBiometricLoginRegistered(loginId)
        MainScope().launch {
            binding.layoutBiometricLogin.setTitle(
                if (isBioRegistered) R.string.more_bio_auth_enable_button_disable
                else R.string.more_bio_auth_enable_button_enable
            )
            binding.layoutBiometricLogin.setImageResource(
                if (isBioRegistered) R.drawable.ic_more_page_biom_unreg
                else R.drawable.ic_more_page_biom_reg
            )
            binding.layoutBiometricLogin.setOnClickListener {
                launchBiometricLogin(loginId, context, isBioRegistered)
            }
        }
    }

    /**
     * Only the login state and the server flag decide the result; context and loginId are not
     * used.
     */
    private fun isBiometricAvailable(context: Context, loginId: String): Boolean {
        return when {
            !CommonUtils.isLoginOn() -> false
            !ServerConfig.isAllowBiometric2FA -> false
            else -> true
        }
    }

    /**
     * Dismissal happens only while showing, and only when the context is a ContextWrapper with a
     * non-null base context. If that base is an Activity, it must be neither finishing nor
     * destroyed. Otherwise nothing happens, and runCatching swallows any exception.
     */
    override fun dismiss() {
        if (isShowing) runCatching {
            val ctxWrapper = context as? ContextWrapper
            ctxWrapper?.baseContext?.let {
                if (it is Activity) {
                    if (!it.isFinishing && !it.isDestroyed) dismissInternal()
                } else dismissInternal()
            }
        }
    }

    /**
     * Every real dismissal is followed by an attempt to pop up the account status.
     */
    private fun dismissInternal() {
        super.dismiss()
        StockViewHelper.tryToPopupAccountStatus()
    }

    /**
     * show uses the same gate as dismiss, so a dialog built on a finishing or destroyed Activity
     * is never shown.
     */
    override fun show() {
        if (!isShowing) {
            runCatching {
                val ctxWrapper = context as? ContextWrapper
                ctxWrapper?.baseContext?.let {
                    if (it is Activity) {
                        if (!it.isFinishing && !it.isDestroyed) {
                            super.show()
                        }
                    } else {
                        super.show()
                    }
                }
            }
        }
    }

    /**
     * The clicked view is matched by identity against the binding's rows. A null or unknown view
     * does nothing.
     */
    override fun onClick(v: View?) {
        when (v) {
            binding.btnPhoneService -> {
                PhoneServiceDialog.showPhoneServiceDialog(context)
            }

            binding.btnOnlineService -> {
                PhoneServiceDialog.startOnlineService()
            }

            binding.layoutLogin -> {
                // The flag is set before the login or logout pop is shown, so that flow can tell
                // it was started from this menu.
                StockViewHelper.fromMorePopLogin = true
                AppFacade.showLoginOrLogoutPop(AuxiliaryUtil.getCurActivity())
            }

            binding.layoutNotificationCenter -> {
                StockViewHelper.startCommonActWithTitle(
                    R.string.com_talrotia_notification_center,
                    999
                )
            }

            // When logged in, it opens modify password (10134). When logged out, it opens reset
            // password (1000).
            binding.layoutResetPassword -> {
                if (CommonUtils.loginOn) StockViewHelper.startCommonActWithTitle(
                    R.string.modify_password,
                    10134
                )
                else StockViewHelper.startCommonActWithTitle(R.string.com_talrotia_resetpwd, 1000)
            }
        }
    }

    /**
     * Vertical scrolling is disabled so the RecyclerView defers to the outer scrollView.
     */
    class NoScrollLayoutManager(context: Context) : LinearLayoutManager(context) {
        override fun canScrollVertically(): Boolean = false
    }
}
