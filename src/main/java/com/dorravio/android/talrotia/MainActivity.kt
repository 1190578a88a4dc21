/*
 * Hosts the app's main screen: it builds the bottom tab bar from the menu list for the current
 * login state, and swaps the main fragment whenever a tab gets checked. On creation it registers
 * itself with AppFacade as the current activity and as several callbacks, and it hands its
 * main-thread handler to CommonUtils. Other code then posts numbered messages to that handler to
 * trigger reconnect dialogs, session renewal, enterprise checks and toasts. The first tab is
 * chosen by comparing the previous login state with the current one. Side bar pages are held in
 * pendingSideBarPage until BraveVoHelper.isBraveVoHandled is set, either after the web setting
 * request or after the start ad.
 */
package com.dorravio.android.talrotia

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.Toast
import androidx.activity.addCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import app.api.request.GeneralApiRequests
import daon.auth.BaseFidoActivity
import app.fennelix.BsBondNominalDataUtil
import com.dorravio.android.talrotia.bs_data.BsCcogCache
import com.dorravio.android.talrotia.bs_data.BsQuabetecStockDataUtil
import com.dorravio.android.talrotia.check_client_version.ClientVersionChecker
import com.dorravio.android.talrotia.login.enterprise.EnterpriseLoginUtil
import com.dorravio.android.talrotia.login.util.LoginUtil
import com.dorravio.android.talrotia.login.util.TradeLoginUtilKT
import com.dorravio.android.talrotia.navigation.AfterLoginLandingUtil
import com.dorravio.android.talrotia.navigation.model.MenuStruct
import com.dorravio.android.talrotia.reconnect.ReconnectManager
import com.dorravio.android.talrotia.screen.notification.NotificationUtils
import com.dorravio.android.talrotia.screen.open_acc.BSCreateAccountFramingActivity
import com.dorravio.android.talrotia.setting.level_one.PersonalCenterActivity
import com.dorravio.android.talrotia.setting.level_two.SettingHelper
import com.dorravio.android.talrotia.setting.more.MorePop
import com.dorravio.android.talrotia.sidebar.BsSideBarUtil
import com.dorravio.android.talrotia.util.setInsetForView
import com.dorravio.android.request.DefaultResponse
import com.dorravio.android.request.login.enterprise.model.BsSideBarDisplayPage
import com.dorravio.android.request.login.ums.model.VerifyCompanyObject
import com.talrotia.library.android.ModuleManager
import com.talrotia.library.android.interfaces.ISideBarControl
import com.talrotia.library.android.interfaces.MenuChangeCallBack
import com.talrotia.library.android.interfaces.RetryInterface
import com.talrotia.library.android.interfaces.TradeAPIInterface
import com.talrotia.library.android.interfaces.WindowHandleInterface
import com.talrotia.library.android.util.StockViewHelper
import com.talrotia.library.android.util.BackgroundHandlingUtil
import com.talrotia.library.android.util.CommonUtils
import com.talrotia.library.android.util.ConfigurationUtils
import com.talrotia.library.android.util.GsonUtil
import com.talrotia.library.component.TalroTiaCustomToast
import com.talrotia.library.external.MyActivityManager
import com.talrotia.library.external.utils.AuxiliaryUtil
import com.talrotia.library.mq.bs.BSWebAPI
import com.talrotia.library.mq.bs.BSWebAPILanding
import com.talrotia.library.mq.bs.BSWebSettingObject
import app.chart.AppInitializer
import app.chart.VerifyRequests
import app.bravevo.BraveVoDialog
import app.bravevo.BraveVoHelper
import app.binding.MainActivityBinding
import ui.dialog.BaseMessageDialog
import app.disclaimer.DisclaimerDialogManager
import app.core.StatusBarUtil
import app.core.AppFacade
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import login2.LoginOrLogoutInterface
import menu.MenuStructProvider
import app.network.ResultCallback
import app.notice.AccountStatusDialogs
import orientation.OrientationChangeListener
import app.dorsadex.PasskeyInitializer
import app.request.APIUtil
import app.lifecycle.AppRestarter
import app.serverconfig.ServerConfig
import timber.log.Timber
import com.dorravio.android.talrotia.screen.trade.TradeUtil
import app.watchlist3.WatchlistManager
import java.util.concurrent.Executors
import kotlin.system.exitProcess

class MainActivity : BaseFidoActivity(), MenuChangeCallBack, ISideBarControl,
    RetryInterface, TradeAPIInterface {

    companion object

    /**
     * Assigned in onCreate before any other member reads it. Handler messages, MainScope blocks
     * and listeners all reach views through it, so none of them may run before setContentView.
     */
    private lateinit var binding: MainActivityBinding

    /**
     * Set in onPause and cleared in onResume. While it is true, the root layout listener ignores
     * size changes and leaves CommonUtils.deviceHeight untouched.
     */
    var paused = false

    /** While set, onResume leaves the checked tab's jump and the notice check alone. */
    var skipMenuJumpOnResume = false

    /**
     * Keeps only the latest page passed to updateSideBar while BraveVoHelper.isBraveVoHandled is
     * false. An earlier pending page is overwritten, and the field is cleared when the page is
     * finally applied.
     */
    private var pendingSideBarPage: BsSideBarDisplayPage? = null

    /**
     * Reloads the quabetec-stock, CCOG and bond-nominal data on an IO thread with the reload
     * flag set to true. onCreate does its first load with false. The observer is bound to this
     * activity's lifecycle and is also removed explicitly in onDestroy.
     */
    private val sameTradeDayObserver = Observer<Boolean> { isSameTradeDay ->
        CoroutineScope(Dispatchers.IO).launch {
            val info = "CCOGMap isSameTradeDay = $isSameTradeDay"
            Timber.i(info)
            BsQuabetecStockDataUtil.initData(this@MainActivity, true)
            BsCcogCache.initBSCCOGList(this@MainActivity, true)
            // In this class, bond nominal data is loaded only here. The first load in onCreate
            // covers just the other two sets.
            BsBondNominalDataUtil.initBsBondNominalData()
        }
    }

    /**
     * Runs on the main looper and is published through CommonUtils.setHandler, so code outside
     * this class picks an action by msg.what. Codes 1, 2 and 13 cover reconnects and timeout, 3, 5
     * and 6 cover session and enterprise state, 11 and 12 are toasts, and 15 dismisses the loading
     * dialog. Any other code is ignored.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                2 -> onReconnectFromBackground()
                // A non-Int obj becomes null here, and onReconnectTcp then returns at once.
                1 -> onReconnectTcp(msg.obj as? Int)
                3 -> renewSessionAndRestart(this@MainActivity)
                5 -> startEnterpriseChecking(this@MainActivity)
                // restartActivity is passed as the callback, so the downgrade decides whether and
                // when the screen restarts.
                6 -> EnterpriseLoginUtil.downgradeToLv1Snapshot(
                    this@MainActivity,
                    ::restartActivity
                )
                15 -> StockViewHelper.dismissLoadingDialog()
                // The toast is built on CommonUtils.currentActivity rather than on this activity,
                // so it appears over whatever screen is in front.
                11 -> TalroTiaCustomToast(CommonUtils.currentActivity).setText(R.string.com_talrotia_net_error).setDuration(
                    Toast.LENGTH_LONG
                ).show()
                12 -> TalroTiaCustomToast(CommonUtils.currentActivity).setText(R.string.com_talrotia_login_error_pass)
                    .setDuration(Toast.LENGTH_LONG).show()
                13 -> StockViewHelper.showMessage(R.string.com_talrotia_timeout_logout, false)
            }
        }
    }

    /**
     * Handed to AppFacade.setWindowHandleInterface in onCreate. Other screens use it to open the
     * exit and login/logout popups and to ask whether any of them is open.
     */
    private val windowHandleCallback = object : WindowHandleInterface {

        private var exitDialog: BaseMessageDialog? = null

        // Any previous exit dialog is dismissed first, so at most one is open. Confirming sets
        // BsApplication.isExit before finishing.
        override fun showExitPop() {
            if (exitDialog?.isShowing == true) {
                exitDialog?.dismiss()
            }
            exitDialog = null
            exitDialog = BaseMessageDialog.createTwinButtonMessageDialog(this@MainActivity) {
                setMessage(R.string.com_talrotia_exit_the_system)
                setButtonLeft(R.string.com_talrotia_cancel, null)
                setButtonRight(R.string.com_talrotia_confirm) {
                    try {
                        BsApplication.isExit = true
                        finish()
                    } catch (e: Throwable) {
                        Timber.w(e, "showExitWindow failed")
                    }
                }
            }

            exitDialog?.show()
        }

        override fun showLoginOrLogoutPop(context: Context) = LoginOrLogoutInterface.show(context)
        override fun dismissLoginOrLogoutPop() = LoginOrLogoutInterface.dismiss()
        // Reports true when either this activity's More popup or the login/logout popup is
        // showing.
        override fun isWindowShowing(): Boolean {
            if (this@MainActivity.morePopup?.isShowing == true) {
                return true
            }
            return LoginOrLogoutInterface.isShowing()
        }
    }

    /**
     * Reached from the tab bar's check listener. It shifts the current menu id into lastMenuId
     * before storing the new one, which lets changeMainTheme return to the earlier tab. The
     * refresh executor is replaced on every switch, and shutdownNow interrupts whatever the old
     * tab still had queued or running. A Throwable from the fragment swap is caught so that the
     * bar still redraws. ModuleManager.getFragment returning null leaves the current fragment in
     * place.
     */
    fun selectMenu(menuId: Int) {
        ModuleManager.lastMenuId = ModuleManager.curMenuId
        ModuleManager.curMenuId = menuId
        AppFacade.getRefreshExecutorService().shutdownNow()
        AppFacade.setRefreshExecutorService(Executors.newFixedThreadPool(1))
        try {
            retryFinish()
            val fragment = ModuleManager.getFragment(menuId)
            if (fragment != null) {
                AppFacade.changeMainFragment(this, R.id.main_content, fragment)
            }
        } catch (_: Throwable) {
        }

        binding.navigationBar.invalidate()
    }

    /**
     * Only the five radio items that can be checked are mapped. Create-account, login and the -1
     * sent by clearCheck give null, and every caller then skips selection.
     */
    fun menuIdForRadioId(resId: Int?): Int? {
        return when (resId) {
            binding.tormeTorItem.id -> MenuStruct.TormeTorMenu.menuId
            binding.quoteItem.id -> MenuStruct.QuoteMenu.menuId
            binding.newsItem.id -> MenuStruct.NewsMenu.menuId
            binding.ipoItem.id -> MenuStruct.IpoMenu.menuId
            binding.tradeItem.id -> MenuStruct.TradeMenu.menuId
            else -> null
        }
    }

    /**
     * Fixes the HK quote right at 1 and turns enterprise streaming off before restarting, so the
     * new MainActivity starts with those settings.
     */
    fun applyEnterpriseSettingsAndRestart(context: Context) {
        ConfigurationUtils.setCurrentHKQuoteRight(1)
        ConfigurationUtils.setUsingEnterpriseStreaming(false)
        restartActivity()
    }

    /**
     * Does nothing while logged out. For a TormeTor landing it passes a block that closes the More
     * popup and checks the TormeTor tab, which in turn runs selectMenu. Every other landing kind
     * is handed to land() without a block.
     */
    fun landAfterLogin() {
        if (!AppFacade.isLoginOn()) return
        val landing = AfterLoginLandingUtil.afterLoginLandingObject
        if (landing is AfterLoginLandingUtil.Landing.AfterLoginToTormeTor) {
            AfterLoginLandingUtil.land {
                dismissMorePop()
                changeMainMenu(MenuStruct.TormeTorMenu.menuId)
            }
        } else {
            AfterLoginLandingUtil.land()
        }
    }

    /**
     * The renewal request is only sent here. The restart follows at once and does not wait for its
     * response.
     */
    fun renewSessionAndRestart(context: Context) {
        renewSession(LoginUtil.getSessionID())
        applyEnterpriseSettingsAndRestart(context)
    }

    /**
     * Acts only while a background reconnection is flagged. Clearing the flag after showing the
     * dialog makes a repeated message 2 return early.
     */
    fun onReconnectFromBackground() {
        if (! BackgroundHandlingUtil.isHandlingBackgroundReconnection()) return

        Timber.i("RECONNECT_TCP_FROM_BACKGROUND")
        ReconnectManager.displayReconnectDialog()
        BackgroundHandlingUtil.setHandlingBackgroundReconnection(false)
    }

    /**
     * Shows the reconnect dialog with the flag only when the app is in the foreground and no
     * background reconnection is being handled. For example, flag 1 in the foreground with no
     * background handling gives displayReconnectDialog(1). In the background it does nothing, and
     * during background handling it leaves the dialog to message 2.
     */
    fun onReconnectTcp(flag: Int?) {
        if (flag == null) return

         if (! CommonUtils.getAppStatus().isAppOnForeground()) return

         if (! BackgroundHandlingUtil.isHandlingBackgroundReconnection()) {
             Timber.i("RECONNECT_TCP")
             ReconnectManager.displayReconnectDialog(flag)
             return
         }

        Timber.i("RECONNECT_TCP -> should be handled by RECONNECT_TCP_FROM_BACKGROUND")
    }

    @SuppressLint("ClickableViewAccessibility")
    fun setupNavigation() {
        val isLoginOn = AppFacade.isLoginOn()
        val menuPadding = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            CommonUtils.navigationBarPaddingDp.toFloat(),
            resources.displayMetrics
        )
        val menuStructs= MenuStructProvider.getMenuStructs(isLoginOn)
        // Each item gets an equal share of the screen width left after the padding. For example, a
        // 1080 px screen with 60 px of padding and five menus gives (1080 - 60) / 5 = 204 px per
        // item.
        val menuItemW = ((resources.displayMetrics.widthPixels - menuPadding) / menuStructs.size).toInt()
        with(binding) {
            // Logged in shows TormeTor and Trade and hides Create Account and Login. Logged out
            // shows the reverse.
            createAccountItem.visibility = if (isLoginOn) View.GONE else View.VISIBLE
            tormeTorItem.visibility = if (isLoginOn) View.VISIBLE else View.GONE
            loginItem.visibility = if (isLoginOn) View.GONE else View.VISIBLE
            tradeItem.visibility = if (isLoginOn) View.VISIBLE else View.GONE
            menuStructs.forEachIndexed { index, menuStruct ->
                val view = when (menuStruct) {
                    MenuStruct.CreateAccountMenu -> createAccountItem
                    MenuStruct.TormeTorMenu -> tormeTorItem
                    MenuStruct.QuoteMenu -> quoteItem
                    MenuStruct.NewsMenu -> newsItem
                    MenuStruct.IpoMenu -> ipoItem
                    MenuStruct.LoginMenu -> loginItem
                    MenuStruct.TradeMenu -> tradeItem
                }
                // Holds only for the first four entries, index 0 to 3, when logged in on a game
                // server. It switches setState's fourth argument from 2 to 3.
                val showDot = isLoginOn && LoginUtil.isGameServer() && index < 4
                view.setState(menuItemW, menuStruct.nameRes, menuStruct.iconRes, if (showDot) 3 else 2, 11)
                view.setGravity(Gravity.CENTER)
                if (LoginUtil.isGameServer()) {
                    // On a game server every touch is consumed, so no tab can be checked or
                    // clicked from the bar.
                    view.setOnTouchListener { _, _ -> true }
                } else if (menuStruct.isClickable) {
                    // For clickable structs only ACTION_DOWN returns true, so create-account and
                    // login act at press time. The view's own press handling never sees that
                    // press.
                    view.setOnTouchListener { _, event ->
                        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                            when (menuStruct) {
                                MenuStruct.CreateAccountMenu -> handleCreateAccount()
                                MenuStruct.LoginMenu -> {
                                    StockViewHelper.isLoginMenuClicked = true
                                    AppFacade.showLoginOrLogoutPop(AuxiliaryUtil.getCurActivity())
                                }
                                else -> {}
                            }
                            true
                        } else false
                    }
                } else {
                    // A click on a tab whose fragment is already the current main fragment
                    // refreshes it and scrolls to the top instead of switching.
                    view.setOnClickListener {
                        val id = ModuleManager.getFragment(menuStruct.menuId)
                        if (id == AppFacade.getCurrentMainFragment()) {
                            AppFacade.getCurrentMainFragment().refreshBaseAndScrollTop()
                        }
                    }
                }
            }
            binding.menuMoreImage.setImageResource(
                if (SettingHelper.isDarkTheme()) R.drawable.tab_bar_more_black
                else R.drawable.tab_bar_more_white
            )
            binding.menuMoreImage.invalidate()
            // the strip behind the More key takes the bar's colour of the theme now in force, as the items do
            menuLayout.setBackgroundColor(TypedValue().also { theme.resolveAttribute(R.attr.com_talrotia_nav_bar_bg, it, true) }.data)
            // Logged in on a game server, the More key opens the login/logout popup instead of the
            // More popup.
            binding.menuMoreImage.setOnClickListener {
                if (AppFacade.isLoginOn() && LoginUtil.isGameServer()) {
                    AppFacade.showLoginOrLogoutPop(AuxiliaryUtil.getCurActivity())
                } else {
                    showMorePop(false)
                }
            }
        }
    }

    /**
     * The flag survives recreate. The new instance's onCreate clears it and reopens the More popup
     * with scrolling enabled.
     */
    override fun changeLan() {
        StockViewHelper.isLanChange = true
        dismissMorePop()
        recreate()
    }

    /**
     * Checking a radio item fires the bar's check listener, which calls selectMenu. An item that
     * is already checked fires nothing, and an unmapped id changes nothing.
     */
    override fun changeMainMenu(menuId: Int) {
        when (menuId) {
            MenuStruct.TormeTorMenu.menuId -> binding.tormeTorItem.setChecked(true)
            MenuStruct.QuoteMenu.menuId -> binding.quoteItem.setChecked(true)
            MenuStruct.NewsMenu.menuId -> binding.newsItem.setChecked(true)
            MenuStruct.IpoMenu.menuId -> binding.ipoItem.setChecked(true)
            MenuStruct.TradeMenu.menuId -> binding.tradeItem.setChecked(true)
        }
    }

    /**
     * clearCheck runs before changeMainMenu, so the re-check always fires and selectMenu rebuilds
     * the fragment, even for the same item. The tab restored is lastMenuId rather than curMenuId.
     * Any Throwable is logged and the rest of the steps are skipped.
     */
    override fun changeMainTheme(isFromSetting: Boolean) {
        try {
            StockViewHelper.setTheme(this, true)
            if (isFromSetting) {
                showMorePop(false)
            }
            setupNavigation()
            ModuleManager.basesLists.clear()
            binding.navigationBar.clearCheck()
            changeMainMenu(ModuleManager.lastMenuId)
        } catch (e: Throwable) {
            Timber.w(e, "changeMainTheme failed")
        }
    }

    override fun dismissMorePop() {
        morePopup?.dismiss()
    }

    /**
     * Requested with code 8800. onActivityResult below returns early for every code but 90, so
     * this result reaches only super.
     */
    fun handleCreateAccount() {
        val accountIntent = Intent(AuxiliaryUtil.getCurActivity(), BSCreateAccountFramingActivity::class.java)
        startActivityForResult(accountIntent, 8800)
    }

    override fun hideSideBar() {
        binding.sideBarPlayground.visibility = View.GONE
    }

    val isMorePopShowing: Boolean
        get() = morePopup?.isShowing == true

    override fun jumpToAccount() {
        startActivity(Intent(this, PersonalCenterActivity::class.java))
    }

    /**
     * When Welcome has not finished, the app is relaunched and the whole setup block is skipped.
     * The web setting request, landAfterLogin and the popup flags after it still run in both
     * cases.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = MainActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The root view takes the system insets as margins, so content stays clear of the status
        // and navigation bars.
        binding.root.setInsetForView { insets ->
            topMargin = insets.top
            leftMargin = insets.left
            bottomMargin = insets.bottom
            rightMargin = insets.right
        }

        PasskeyInitializer.initialize(applicationContext)

        // The handler is installed before anything else registers, so messages posted during the
        // setup below already reach this instance.
        CommonUtils.setHandler(handler)

        AppFacade.handleMainExtra(intent)
        AppFacade.setCurActivity(this)
        AppFacade.setPortfolioHoldingInterface(this)
        AppFacade.setMenuChangeCallBack(this)
        AppFacade.setISideBarControl(this)
        AppFacade.setWindowHandleInterface(windowHandleCallback)

        // Runs only when the root height actually changes while not paused. For example, top 0 and
        // bottom 2000 against an old bottom of 1900 gives 2000 against 1900, so the device
        // parameters, deviceHeight and login window attributes are refreshed. A move with the same
        // height is ignored.
        binding.root.addOnLayoutChangeListener {
                _, _, top, _, bottom, _, oldTop, _, oldBottom ->
            if (!paused && bottom - top != oldBottom - oldTop) {
                AppInitializer.initDeviceParams(this@MainActivity)
                CommonUtils.deviceHeight = bottom - top
                MainScope().launch { LoginOrLogoutInterface.Login.refreshWindowAttr() }
            }
        }

        // The callback is always enabled, so back presses go only to
        // StockViewHelper.handleOnKeyBack and the dispatcher never finishes the activity by
        // itself.
        onBackPressedDispatcher.addCallback {
            StockViewHelper.handleOnKeyBack()
        }

        Timber.i("onCreate isStaticDataExist: %s", Welcome.welcomeFinished)
        if (!Welcome.welcomeFinished) {
            AppRestarter.relaunch()
        } else {
            AppFacade.initMenuParam(this)

            binding.root.setLayerType(View.LAYER_TYPE_SOFTWARE, null)

            binding.retryText.setOnClickListener {
                AppFacade.getCurrentMainFragment().refresh()
            }

            setupNavigation()
            ModuleManager.basesLists.clear()
            // The listener is attached after setupNavigation and before the changeMainMenu calls
            // below, so those calls load the first fragment through selectMenu.
            binding.navigationBar.setOnCheckedChangeListener { _, checkedId ->
                val menuId = menuIdForRadioId(checkedId)
                if (menuId != null) selectMenu(menuId)
            }
            binding.adView.visibility = if (AppFacade.isLoginOn()) View.GONE else View.VISIBLE
            CommonUtils.setmOrientationEventListener(OrientationChangeListener(this))
            if (!CommonUtils.canDetectOrientation()) {
                StockViewHelper.showMessage("Can't Detect Orientation!", false)
            }
            // The orientation listener is created and stored but left disabled here. The toast
            // above only warns when detection is unavailable.
            CommonUtils.disableOrientationEventListener()
            if (StockViewHelper.isLanChange) {
                StockViewHelper.isLanChange = false
                showMorePop(true)
            }
            // after login
            if ((!AuxiliaryUtil.lastLoginState && AppFacade.isLoginOn())) {
                DisclaimerDialogManager.displayAfterLoginDisclaimerDialog(this)
                AccountStatusDialogs.displayAccountStatusRelatedDialog(this)
                TradeUtil.showUmsLoginFailedDialog(this)
                if (StockViewHelper.comActTypeListForJump.isEmpty()) {
                    // The streaming downgrade dialog is skipped while a jump is queued, so it does
                    // not compete with the activity started below.
                    TradeUtil.showNonChinaRegionStreamingDowngradeDialog(this)
                }

                if (!AfterLoginLandingUtil.afterLoginGotoTrade && !LoginUtil.isGameServer()) {
                    val menuId = ModuleManager.curMenuId
                    // Create Account has no radio item, so passing its id on would check nothing.
                    // Quote is shown instead.
                    if (menuId == MenuStruct.CreateAccountMenu.menuId) {
                        changeMainMenu(MenuStruct.QuoteMenu.menuId)
                    } else {
                        changeMainMenu(menuId)
                    }

                    // Only the first queued jump is taken and removed. Its event is looked up in
                    // commonEventMap, and a missing key leaves commonEvent null. Later entries
                    // wait for another pass.
                    if (StockViewHelper.comActTypeListForJump.isNotEmpty()) {
                        val landing = StockViewHelper.comActTypeListForJump.first()
                        StockViewHelper.comActTypeListForJump.removeAt(0)
                        StockViewHelper.commonEvent = StockViewHelper.commonEventMap[landing]
                        StockViewHelper.startCommonAct(landing)
                    }
                } else {
                    if (LoginUtil.isGameServer()) dismissMorePop()

                    // The trade flag is one-shot. It is cleared before the Trade tab is checked,
                    // so the next creation follows curMenuId again.
                    AfterLoginLandingUtil.afterLoginGotoTrade = false
                    changeMainMenu(MenuStruct.TradeMenu.menuId)
                }
            } else if (AuxiliaryUtil.lastLoginState && !AppFacade.isLoginOn()) {
                changeMainMenu(MenuStruct.QuoteMenu.menuId)
            } else {
                changeMainMenu(ModuleManager.curMenuId)
            }

            if (!AppFacade.isLoginOn()) {
                // The client version check runs only after company verification passes or fails. A
                // terminated company stops at the exit dialog instead.
                verifyCompany { ClientVersionChecker.checkClientVersion(this, null) }
            }

            NotificationUtils.registerAlert4Server(this, NotificationUtils.getRegId(), false)
            // Saved after all the comparisons above, so the next onCreate can detect a login or
            // logout that happened in between.
            AuxiliaryUtil.lastLoginState = AppFacade.isLoginOn()
            MyActivityManager.getInstance().clearBackgroundActivity(this)

            // First load with the reload flag false. Later reloads with true come from
            // sameTradeDayObserver.
            CoroutineScope(Dispatchers.IO).launch {
                BsQuabetecStockDataUtil.initData(this@MainActivity, false)
                BsCcogCache.initBSCCOGList(this@MainActivity, false)
            }

            val isSameTradeDayLiveData = AuxiliaryUtil.isSameTradeDay()
            // 將監聽器綁定到生命週期

            isSameTradeDayLiveData.observe(this, sameTradeDayObserver)
            if (AppFacade.isLoginOn() && ConfigurationUtils.isHkQuoteTypeSs()) {
                NotificationUtils.updatePid(this)
                // Both watchlist collections are emptied before getAllPorMap(true), so entries
                // from an earlier session cannot mix with the reload.
                WatchlistManager.porMap.clear()
                WatchlistManager.porCodes.clear()
                WatchlistManager.getAllPorMap(true)
            }
            showIntentDialog()

            // 若不是 log in 的狀態，將跟登入相關的參數重設
            if (!AppFacade.isLoginOn()) {
                LoginUtil.resetGameServer()
                LoginUtil.resetLoginPromptMessage()
                ServerConfig.isSupportNewAPIServer = false
                APIUtil.setTradeDomain(getString(R.string.domain_bs_trade))
                ServerConfig.resetTradeDomain()
            }
        }

        // 抓 web config
        BSWebAPI.requestWebSetting(
            this,
            { response ->
                try {
                    // A settings object with the start ad enabled leads to the ad. A null or
                    // disabled setting, a parse failure or a request error each mark the ad as
                    // handled and release any pending side bar page, so none of these paths leaves
                    // a page waiting.
                    val responseObj = GsonUtil.gson.fromJson(response, BSWebSettingObject::class.java)
                    val settings = responseObj.settings
                    if (settings != null && settings.enableOnStartAdv) {
                        showStartAd(this, settings.onStartAdvCountDownSecond)
                    } else {
                        BraveVoHelper.isBraveVoHandled = true
                        applyPendingSideBar()
                    }
                } catch (t: Throwable) {
                    Timber.w(t, "requestWebSetting parsing failed")
                    BraveVoHelper.isBraveVoHandled = true
                    applyPendingSideBar()
                }
            },
            { error ->
                Timber.w(error, "requestWebSetting failed")
                BraveVoHelper.isBraveVoHandled = true
                applyPendingSideBar()
            },
        )

        landAfterLogin()

        if (StockViewHelper.isClickRegNow) {
            AppFacade.dismissLoginOrLogoutPop()
            // A stored error message opens the login/logout popup with that text and is then
            // emptied, so it shows only once. Without a message the plain popup opens, and
            // isClickRegNow is reset in both cases.
            if (!TextUtils.isEmpty(StockViewHelper.bsErrorMsg)) {
                LoginOrLogoutInterface.show(
                    this, StockViewHelper.bsErrorMsg
                )
                StockViewHelper.bsErrorMsg = ""
            } else {
                AppFacade.showLoginOrLogoutPop(this)
            }
            StockViewHelper.isClickRegNow = false
        }

        if (StockViewHelper.isAddLoginButtonClicked) {
            AppFacade.showLoginOrLogoutPop(this)
            StockViewHelper.isAddLoginButtonClicked = false
        }
    }

    /**
     * The observer is removed by hand because isSameTradeDay() is called again here. The ad dialog
     * reference is only dropped, while the More and login popups are dismissed.
     */
    override fun onDestroy() {
        StockViewHelper.onMainActivityDestroy()
        AuxiliaryUtil.isSameTradeDay().removeObserver(sameTradeDayObserver)

        braveVoPopup = null

        dismissMorePop()
        CommonUtils.dismissLoginOrLogoutPop()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        paused = true
        binding.adView.onPause()
    }

    /**
     * Any login dialog still open after a restore is dismissed. If dismissing throws, its views
     * are cleared instead, and the outer catch keeps a restore failure from crashing the activity.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        try {
            super.onRestoreInstanceState(savedInstanceState)

            if (LoginOrLogoutInterface.Login.isLoginDialogShowing()) {
                try {
                    LoginOrLogoutInterface.Login.dismissLoginDialog()
                } catch (e: Throwable) {
                    LoginOrLogoutInterface.Login.clearLoginViews()
                }
            }
        } catch (e: Throwable) {
            Timber.w(e, "onRestoreInstanceState failed")
        }
    }

    override fun onResume() {
        super.onResume()

        paused = false
        // These registrations are repeated on every resume, so the facade points at this instance
        // again after another screen was in front.
        AppFacade.setCurActivity(this)
        AppFacade.setMainActivity(this)
        AppFacade.setRetryInterface(this)

        // Re-issues the jump for the checked tab, so its screen is brought back in line after
        // returning.
        if (!skipMenuJumpOnResume) {
            val menuId = menuIdForRadioId(binding.navigationBar.checkedRadioButtonId)
            if (menuId != null) StockViewHelper.jumpToMenu(menuId)

            SettingHelper.checkNoticeRight()
        }

        AppFacade.showLoginByKickOut()

        // A one-shot flag cleared before use. The account screen opens from whichever activity is
        // current, with the same request code 8800 as handleCreateAccount.
        if (Welcome.openAccountFlag) {
            Welcome.openAccountFlag = false
            val curActivity = AuxiliaryUtil.getCurActivity()
            if (curActivity != null) {
                val accountIntent = Intent(curActivity, BSCreateAccountFramingActivity::class.java)
                curActivity.startActivityForResult(accountIntent, 8800)
            }
        }

        // goto landing
        Welcome.pendingLandingSanitizer?.let {
            BSWebAPILanding.deepLinkLandingHandle(AuxiliaryUtil.getCurActivity(), it) { landing ->
                if (landing == BSWebAPILanding.LANDING_SIDEBAR ) {
                    BsSideBarUtil.handleDeeplink(this)
                }
            }
            Welcome.pendingLandingSanitizer = null
        }

        binding.adView.onResume()
    }

    /** The binding a trade login opened (FAActivity, 90): 990 goes on with that login, any other end stops it. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Missing extras become empty strings, so the login continues even without them.
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != 90) return
        if (resultCode == 990) {
            TradeLoginUtilKT.Login.proceedLoginAfterBinding(
                this, data?.getStringExtra("encryptedUsername") ?: "", data?.getStringExtra("encryptedPassword") ?: ""
            )
        } else {
            StockViewHelper.dismissLoadingDialog()
            LoginOrLogoutInterface.Login.enableWhenLoginFailed(this, 0)
        }
    }

    /** 套用暫存的 side bar 頁面。 */
    fun applyPendingSideBar() {
        pendingSideBarPage?.let { updateSideBar(it) }
    }

    /**
     * The current session is renewed with SettingHelper.timeout. The response is not read, and a
     * failure is only logged.
     */
    override fun renewSession(sessionId: String) {
        GeneralApiRequests.postRenewSession(
            this,
            object : ResultCallback<DefaultResponse> {
                override fun onResponse(response: DefaultResponse?) {

                }

                override fun onFailure(t: Throwable) {
                    Timber.w(t, "renewSession failed")
                }
            },
            sessionId,
            SettingHelper.timeout
        )
    }

    override fun retry() {
        // Both retry methods post to the main thread, so any thread may call them. retry also
        // stops the current fragment's loading indicators before showing the retry strip.
        MainScope().launch {
            AppFacade.getCurrentMainFragment().dismissAllLoading()
            binding.retryLayout.visibility = View.VISIBLE
        }
    }

    override fun retryFinish() {
        MainScope().launch { binding.retryLayout.visibility = View.GONE }
    }

    /**
     * Readable from outside but assigned only by showStartAd's show callback, and set to null in
     * onDestroy.
     */
    var braveVoPopup: BraveVoDialog? = null
        private set

    /**
     * BraveVoHelper decides whether to build the ad. Its first callback shows the dialog and keeps
     * a reference to it, and its second releases the pending side bar page.
     */
    fun showStartAd(context: Context, countDownTime: Int) {
        BraveVoHelper.handleBraveVo(
            context,
            countDownTime,
            { dialog ->
                dialog.show()
                braveVoPopup = dialog
            },
            {
                applyPendingSideBar()
            },
        )
    }

    /**
     * The URL is loaded only when it is non-empty and differs from the one already shown. Passing
     * the same link again changes visibility without reloading the page.
     */
    fun setAdVisibleWithLink(show: Boolean, url: String?) {
        MainScope().launch {
            binding.adView.visibility = if (show) View.VISIBLE else View.GONE
            if (!url.isNullOrEmpty() && binding.adView.getUrl() != url) {
                binding.adView.loadUrl(url)
            }
        }
    }

    /**
     * The margin is applied only when the retry strip's params are ConstraintLayout params.
     * Otherwise nothing changes.
     */
    override fun setMargin(margin: Int) {
        val tParams = binding.retryLayout.layoutParams as? ConstraintLayout.LayoutParams
        if (tParams != null) {
            tParams.bottomMargin = margin
            binding.retryLayout.setLayoutParams(tParams)
        }
    }

    override fun showSideBar() {
        binding.sideBarPlayground.visibility = View.VISIBLE
    }

    /**
     * The bottom ad loads only while logged out, with a non-empty URL, and while this class is the
     * current activity.
     */
    override fun updateAD(url: String?) {
        val isThisBanner = CommonUtils.currentActivity is MainActivity
        if (!AppFacade.isLoginOn() && !url.isNullOrEmpty() && isThisBanner) {
            Timber.i("updated bottom ad -> $url")
            binding.adView.loadUrl(url)
        }
    }

    /**
     * Applies the page at once when the start ad is handled. Otherwise it stores the page for
     * applyPendingSideBar to apply later.
     */
    override fun updateSideBar(page: BsSideBarDisplayPage) {
        if (BraveVoHelper.isBraveVoHandled) {
            pendingSideBarPage = null
            BsSideBarUtil.updateSideBarPlaygroundView(this, binding.sideBarPlayground, page) { this }
        } else {
            pendingSideBarPage = page
        }
    }

    /**
     * A terminated company gets a single-button dialog whose button finishes and ends the process,
     * and completeBlock is then never called. A null response, an active company or a failed
     * request all call completeBlock.
     */
    fun verifyCompany(completeBlock: () -> Unit) {
        VerifyRequests.requestVerifyCompany(this, object : ResultCallback<VerifyCompanyObject> {
            override fun onResponse(response: VerifyCompanyObject?) {
                if (response != null && response.isTerminated) {
                    MainScope().launch {
                        val curActivity = AuxiliaryUtil.getCurActivity()
                        BaseMessageDialog.showSingleButtonMessageDialog(curActivity){
                            setTitle(R.string.com_talrotia_checkversion_title)
                            setMessage(R.string.com_talrotia_checkversion_termination)
                            setButton(
                                R.string.com_talrotia_checkversion_close
                            ){
                                finish()
                                exitProcess(0)
                            }
                        }
                    }
                } else {
                    completeBlock()
                }
            }

            override fun onFailure(t: Throwable) {
                Timber.w(t, "requestVerifyCompany failed")
                completeBlock()
            }
        })
    }

    /**
     * Starts a new MainActivity from the current activity, then finishes the registered main
     * activity and clears its registration. Finishing the current activity last also closes any
     * screen stacked above.
     */
    fun restartActivity() {
        val curActivity = AuxiliaryUtil.getCurActivity()
        val intent = Intent(curActivity, MainActivity::class.java)
        val mainActivity = AuxiliaryUtil.getMainActivity()
        curActivity.startActivity(intent)
        if (mainActivity != null) {
            mainActivity.finish()
            AppFacade.setMainActivity(null)
        }
        curActivity.finish()
    }

    fun showIntentDialog() {
        // Shown only when the intent carries a non-empty body. Both extras are removed afterwards,
        // so a later call on this intent does not show the dialog again.
        if (intent != null && intent.extras != null && !TextUtils.isEmpty(intent.getStringExtra("body"))) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(intent.getStringExtra("title"))
            builder.setMessage(intent.getStringExtra("body"))
            builder.setPositiveButton(R.string.confirm, null)
            builder.show()
            intent.removeExtra("title")
            intent.removeExtra("body")
        }
    }

    private var morePopup: MorePop? = null

    /**
     * Any open More popup is closed before a new one is built, so at most one stays referenced in
     * morePopup.
     */
    fun showMorePop(isScroll: Boolean) {
        dismissMorePop()
        val dialog = MorePop(this, isScroll)
        dialog.show()
        morePopup = dialog
        StatusBarUtil.setDialogColor(dialog)
    }

    fun startEnterpriseChecking(context: Context) {
        Timber.i("startEnterpriseChecking")
        // The enterprise state is read before checking starts, and the callback compares it with
        // the result on the main thread. A changed state restarts the activity. An unchanged
        // enterprise state force-refreshes the main fragment, and an unchanged non-enterprise
        // state does nothing.
        val beforeLoginEnterPrise = ConfigurationUtils.isUsingEnterpriseBeforeLoginStreaming()
        EnterpriseLoginUtil.startChecking(context) { afterLoginEnterPrise ->
            CoroutineScope(Dispatchers.Main).launch {
                if (beforeLoginEnterPrise != afterLoginEnterPrise) {
                    // different state
                    Timber.i("startEnterpriseChecking different state -> need restart activity")
                    Timber.i("startEnterpriseChecking -> before $beforeLoginEnterPrise | after $afterLoginEnterPrise")
                    restartActivity()
                } else if (afterLoginEnterPrise) {
                    // eq state -> refresh fragment
                    Timber.i("startEnterpriseChecking refresh fragment")
                    CommonUtils.mainFragment?.forceRefresh()
                }
            }
        }
    }
}
