/*
 * Runs the app's launch screen. It reads deep-link and push-notification data from the launching
 * intent and keeps it in companion fields, then drives a chain of asynchronous startup steps that
 * ends by opening MainActivity. Control flows from onCreate to requestNotificationPermission, then
 * initData and its route callbacks, then onCreateContinue, the EnterpriseLoginUtil callback,
 * continueAppStart and finally navigateToMain, stepping the progress bar through 16, 32, 48, 64,
 * 80 and 100. Background work runs on the Default and IO dispatchers, while progress and
 * retry-view updates are moved back to the main thread.
 */
package com.dorravio.android.talrotia

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.UrlQuerySanitizer
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.fennelix.BsBondNominalDataUtil
import app.chart.AppInitializer
import com.talrotia.library.android.util.RootCheckUtil
import app.binding.WelcomeBinding
import app.qualevik.BindedSecuritiesHelper
import app.ipo.ListedIpoCache
import com.dorravio.android.request.ApiRepositories
import app.push.BsNotificationUtils
import app.push.TopicManager
import app.session.UserDataStore
import com.dorravio.android.talrotia.domain_switching.ConnectionRouteSwitchingUtils
import com.dorravio.android.talrotia.impl.biometric_impl.BiometricLoginManager
import com.dorravio.android.talrotia.login.enterprise.EnterpriseLoginUtil
import com.dorravio.android.talrotia.setting.level_two.SettingHelper
import com.dorravio.android.talrotia.util.DeviceInfo
import com.dorravio.android.talrotia.util.PermissionHelper
import com.dorravio.android.talrotia.util.logBoolean
import com.dorravio.android.request.server.ConnectionRoute
import com.talrotia.library.android.interfaces.RetryInterface
import com.talrotia.library.android.util.OrientationCheckUtil
import com.talrotia.library.android.util.UserInfoUtil
import com.talrotia.library.external.utils.AuxiliaryUtil
import com.talrotia.library.external.utils.SettingLibHelper
import com.talrotia.library.mq.bs.BSWebAPI
import com.talrotia.library.mq.bs.BSWebAPILanding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.core.LocaleContextWrapper
import app.core.AppFacade
import timber.log.Timber
import ui.dialog.BaseMessageDialog
import ui.dialog.SingleButtonMessageDialog

/**
 * 启动欢迎页：处理深链接与推送通知的启动参数，初始化路由与设置，
 * 按进度条逐步完成启动流程后跳转到 [MainActivity]。
 * 若设备UUID与缓存的不一致，则清理已缓存的用户绑定信息。
 */
class Welcome : AppCompatActivity(), RetryInterface {
    /**
     * Assigned in onCreate before any listener, callback or progress update that reads it is set
     * up.
     */
    private lateinit var binding: WelcomeBinding

    /**
     * These fields belong to the class, not the instance, so they keep their values across
     * launches in the same process; onCreate resets only hasPendingNotification, and
     * openAccountFlag and pendingLandingSanitizer keep whatever an earlier launch set.
     */
    companion object {
        /** 由开户流程的深链接启动时为 true */
        var openAccountFlag = false

        /** Welcome 已跳转到主界面时为 true */
        @JvmField
        var welcomeFinished = false

        /** 待主界面处理的侧边栏落地页深链接 */
        var pendingLandingSanitizer: UrlQuerySanitizer? = null

        /**
         * 携带推送通知的启动 Intent
         */
        @JvmField
        var pendingIntent: Intent? = null

        /** 启动 Intent 是否携带推送通知 */
        var hasPendingNotification = false

    }

    /**
     * Wraps the base context with the locale from SettingHelper before the activity is attached,
     * so resources loaded by this screen follow the app's chosen language rather than the system
     * one.
     */
    override fun attachBaseContext(newBase: Context) {
        val locale = SettingHelper.getCurLocale()
        val context = LocaleContextWrapper.wrap(newBase, locale)
        super.attachBaseContext(context)
    }

    /**
     * 处理深链接与 FCM 发来的消息，然后开始初始化流程
     */
    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = WelcomeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // 底部 View 的下边距适配系统栏，避免被底部导航栏遮盖
        ViewCompat.setOnApplyWindowInsetsListener(binding.layoutBottom) { v, insets ->
            val systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val lp = v.layoutParams as ViewGroup.MarginLayoutParams
            lp.bottomMargin = systemBarInsets.bottom
            v.layoutParams = lp
            return@setOnApplyWindowInsetsListener WindowInsetsCompat.CONSUMED
        }
        // Back press does not just close this screen; it asks the application to exit. If the
        // application is not a BsApplication, the safe cast yields null and back does nothing.
        onBackPressedDispatcher.addCallback {
            (application as? BsApplication)?.exit()
        }

        // A path containing the account-opening segment only raises openAccountFlag; the flag is
        // never cleared in this file.
        intent.data?.path?.let {
            if (it.contains("/account/uat-et-app-account-open")) {
                openAccountFlag = true
            }
        }
        //处理APP开启对应的 Deep-link, 用于主页获取后的继续传递
        intent.data?.let {
            val dataStr = it.toString()
            // Only URIs with the baobao scheme that also contain "landing" are treated as landing
            // deep links.
            if (dataStr.startsWith("baobao://") && dataStr.contains("landing")) {
                val query = UrlQuerySanitizer(dataStr)
                /**
                 * 已有界面时直接交给它处理；侧边栏落地页则留待主界面处理
                 */
                AuxiliaryUtil.getCurActivity()?.let { curActivity ->
                    BSWebAPILanding.deepLinkLandingHandle(
                        curActivity,
                        query,
                        { landingType ->
                            if (landingType == BSWebAPILanding.LANDING_SIDEBAR) {
                                pendingLandingSanitizer = query
                            }
                        })
                    finish()
                    return
                }
                // On a cold start no activity is current, so the parsed link is kept for the main
                // screen to consume after startup.
                pendingLandingSanitizer = query
            }
        }

        // Cleared on each launch because the companion value would otherwise carry a previous
        // notification's state into this one.
        hasPendingNotification = false
        //判断是否有通知
        val bundle = intent.extras
        bundle?.let { it ->
            if (!it.keySet().isEmpty()) {
                for (key in it.keySet()) {
                    // Each extra is logged inside runCatching, so an exception while reading or
                    // printing one value cannot abort the launch.
                    runCatching {
                        Timber.tag("Welcome_Intent").d("%s : %s", key, it[key].toString())
                    }
                }

                // The DEVICE_BIND and APP_APPROVAL checks both need a non-empty client_acc_id and
                // match the category case-insensitively. For example, category "device_bind" with
                // client_acc_id "A1" qualifies, but the same category with an empty client_acc_id
                // does not.
                val isClientAccIdValid = it.containsKey("client_acc_id") &&
                        !it.getString("client_acc_id").isNullOrEmpty()
                val isTopServiceDeviceBind = it.containsKey("category") &&
                        !it.getString("category")
                            .isNullOrEmpty() && isClientAccIdValid && "DEVICE_BIND".equals(
                    it.getString("category"),
                    true
                )

                val isTopServiceAppApproval = it.containsKey("category") &&
                        !it.getString("category")
                            .isNullOrEmpty() && isClientAccIdValid && "APP_APPROVAL".equals(
                    it.getString("category"),
                    true
                )


                // A bundle with both body and title but neither typeId nor srvUserId counts as a
                // notification regardless of category.
                val isMift =
                    (it.containsKey("body") && it.containsKey("title") && !it.containsKey("typeId") && !it.containsKey(
                        "srvUserId"
                    ))
                if (isMift || isTopServiceDeviceBind || isTopServiceAppApproval) {
                    hasPendingNotification = true
                }
            }
        }
        if (hasPendingNotification) {
            // Copies the launching intent so its extras survive after this activity finishes.
            pendingIntent = Intent(intent)
        }

        //处理FCM传递过来的消息
        BsNotificationUtils.handleFCMBundle(intent.extras)

        // Deep-link and notification data are recorded before this check so they are kept even
        // when a duplicate Welcome on top of an existing task closes immediately.
        if (!isTaskRoot) {
            finish()
            return
        }
        AppInitializer.init(this)

        //锁定为竖屏
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Runs after portrait is requested so the stored default orientation reflects the locked
        // value.
        OrientationCheckUtil.initDefaultOrientation(this)

        binding.retry.setOnClickListener { view: View? ->
            AppFacade.onWelcomeRetryClick(this)
        }
        showAppVersion()
        requestNotificationPermission()
    }

    /**
     * 申请通知权限
     */
    fun requestNotificationPermission(){
        // Runtime notification permission exists only from Android 13 (TIRAMISU). Older versions
        // go straight to initData.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PermissionHelper.requestNotificationPermission(
                this,
                this::shouldShowRequestPermissionRationale,
                permissionLauncher::launch,
                { onRequestPermission, _ -> onRequestPermission() },
                { initData() }
            )
        } else {
            initData()
        }
    }

    /**
     * Registered as a property initializer so registration happens during construction, before the
     * activity is started, as the Activity Result API requires. initData runs whether or not the
     * permission was granted.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            initData()
        }

    /**
     * 初始化连接路由后继续启动流程
     */
    fun initData() {
        // The two route-initialization callbacks run in sequence, and each advances the bar.
        // Because updateProgress and onCreateContinue are suspend functions, these callbacks must
        // be suspend contexts.
        ConnectionRoute.initRoutes {
            updateProgress(16)
            ConnectionRouteSwitchingUtils.initRoute(applicationContext) {
                updateProgress(32)
                onCreateContinue()
            }
        }
    }

    /**
     * 查询域名配置
     */
    fun requestDomain(callback: () -> Unit) {
        // The callback is invoked whatever result the domain request returns, so callers cannot
        // tell success from failure through it.
        BSWebAPI.requestGetDomainAPI(this){ callback() }
    }

    private fun showAppVersion() {
        val version: String = DeviceInfo.getAppVersionString(this, true)
        binding.version.setText(version)
    }


    /**
     * Runs on the Default dispatcher. The outer withContext does not return until the three IO
     * jobs launched inside it have completed, but the enterprise check is started without waiting
     * for them.
     */
    private suspend fun onCreateContinue() {
        withContext(Dispatchers.Default) {
            // 初始化Login相关
            AppFacade.setRetryInterface(this@Welcome)

            // 校验 APP包名，不通过则转到空白页
            if (!AppInitializer.isPackageNameVerified(this@Welcome)) {
                // On a failed package check, BlankActivity is started on the main thread, and the
                // return skips the rest of startup, so the progress bar stops at 32.
                withContext(Dispatchers.Main) {
                    val intent =
                        Intent(this@Welcome, BlankActivity::class.java)
                    startActivity(intent)
                    finish()
                }
                return@withContext
            }

            // 初始化 SDK 与应用信息相关的 信息
            AppInitializer.initSetting(this@Welcome)

            // 设备UUID与缓存不一致时，清理已缓存的用户绑定信息
            if (DeviceInfo.startDeviceSecureUUIDChecking(this@Welcome)) {
                Timber.i("current UUID == cached UUID")
            } else {
                Timber.w("current UUID != cached UUID -> possible transferred device")
                Timber.w("wiping existing user binding")
                // A mismatched UUID clears the user store, bound securities, biometric users and
                // user info before ApiRepositories and the app data are initialized, so those
                // later steps never see the old bindings.
                UserDataStore.clear()

                BindedSecuritiesHelper.clear(this@Welcome)
                BiometricLoginManager.removeAllBiometricUsers()
                UserInfoUtil.clear(this@Welcome)
            }

            ApiRepositories.init(applicationContext)

            withContext(Dispatchers.IO) { AppInitializer.initData(this@Welcome) }
            updateProgress(48)

            launch(Dispatchers.IO) {
                requestDomain{
                }
            }
            launch(Dispatchers.IO) {
                ListedIpoCache.refreshListedIpoCache();
            }
            launch(Dispatchers.IO) {
                BsBondNominalDataUtil.initBsBondNominalData();
            }
            updateProgress(64)

            // The callback continues startup whether or not isPassed is true; the result is only
            // logged.
            EnterpriseLoginUtil.startChecking(
                this@Welcome,
                { isPassed: Boolean ->
                    Timber.i(
                        "EnterpriseLoginUtil.startChecking " + "isLevelOneStreaming".logBoolean(
                            isPassed
                        )
                    )
                    // A fresh IO scope is used here because the callback may run after the
                    // enclosing withContext block has finished. It raises the bar to 80, waits 500
                    // ms, then continues.
                    val scope = CoroutineScope(Dispatchers.IO)
                    scope.launch {
                        updateProgress(80)
                        delay(500)
                        continueAppStart()
                    }
                }
            )
        }
    }

    /**
     * 启动收尾任务后进入主界面
     */
    suspend fun continueAppStart() {
        // The three launched jobs are children of this block, while navigateToMain runs inside it,
        // so MainActivity can open while they are still running.
        withContext(Dispatchers.Default) {
            launch { applyUpDownColorSetting() }

            launch { migrateNewsTopics() }

            launch(Dispatchers.IO) { checkRootedDevice() }

            updateProgress(100)

            // ---- 正式进入 Main主界面 ----
            withContext(Dispatchers.Main) {
                navigateToMain()
            }
        }
    }


    /**
     * 设备已 Root 时请求Root检查API
     */
    private fun checkRootedDevice() {
        // The server check is requested only when the local root test reports a rooted device.
        if (RootCheckUtil.isDeviceRooted()) {
            checkRoot()
        }
    }

    /**
     * 未设置过涨跌颜色时，按是否受限版本设置默认值
     */
    private fun applyUpDownColorSetting() {
        // The default colour is applied only when no upDownColor preference exists: "N" selects
        // RED_UP and "Y" selects GREEN_UP. Any other value leaves the setting unset.
        val restrictedCopy = AppFacade.getIsRestrictedCopy()
        if (restrictedCopy == "N") {
            if (!SettingHelper.prefs.contains("upDownColor")) {
                SettingHelper.changeUpDownColor(SettingLibHelper.RED_UP)
            }
        } else if (restrictedCopy == "Y") {
            if (!SettingHelper.prefs.contains("upDownColor")) {
                SettingHelper.changeUpDownColor(SettingLibHelper.GREEN_UP)
            }
        }
    }

    private fun navigateToMain() {
        Timber.i("Welcome finish")
        // Set before starting MainActivity so that anything reading the flag afterwards sees
        // startup as complete.
        welcomeFinished = true

        // 跳转到 主界面，并关闭当前
        val eMainIntent = Intent(this@Welcome, MainActivity::class.java)
        startActivity(eMainIntent)
        finish()
    }

    /**
     * 迁移已订阅的新闻推送主题
     */
    private fun migrateNewsTopics() {
        Timber.i("ready to run News Topic Migration from 105 -> 205")
        TopicManager.newsTopicSubscriptionMigration()
    }

    /**
     * 请求Root检查API
     */
    private fun checkRoot() {
        // The last non-error response is cached so a warning can still be shown when a later
        // request returns "error".
        val prefs = getSharedPreferences("checkroot", Context.MODE_PRIVATE)
        val locale = if (SettingLibHelper.checkLan(SettingLibHelper.SC)) "sc" else "tc"

        BSWebAPI.requestRootCheckAPI(
            this,
            { response: String ->
                when (response) {
                    "" -> {
                        prefs.edit().putString("checkroot", response).apply()
                    }

                    "error" -> {
                        val root = prefs.getString("checkroot", "")

                        if (!root.isNullOrEmpty()) {
                            showRootWarning(root)
                        }
                    }

                    else -> {
                        showRootWarning(response)
                        prefs.edit().putString("checkroot", response).apply()
                    }
                }
            }, null, "?lang=${locale}&device=AOS&vendor=ET"
        )
    }

    private fun showRootWarning(result: String) {
        // The dialog is attached to whichever activity is current, not necessarily this one. If no
        // activity is current, nothing is shown.
        AuxiliaryUtil.getCurActivity()?.let {
            BaseMessageDialog.showSingleButtonMessageDialog(
                it
            ) {
                showStatementDialog(
                    result,
                    this
                )
            }
        }
    }


    private fun showStatementDialog(result: String, builder: SingleButtonMessageDialog.Builder) {
        // Fills the single-button builder with a dialog 75% of the screen wide, a statement title,
        // the server text as the message, and a confirm button.
        builder.setWidthPercent(0.75f)
        builder.setTitle(R.string.com_talrotia_setting_statement)
        builder.setMessage(result)
        builder.setButton(R.string.confirm)
    }


    override fun retry() {
        // Posting to the view moves the visibility change onto the main thread, since retry may be
        // called from background work through the interface registered in onCreateContinue.
        binding.retry.post {
            binding.retry.visibility = View.VISIBLE
        }
    }

    override fun retryFinish() {
        binding.retry.post {
            // INVISIBLE rather than GONE keeps the button's layout space, so the screen does not
            // shift when it hides.
            binding.retry.visibility = View.INVISIBLE
        }
    }

    override fun setMargin(margin: Int) {}

    private suspend fun updateProgress(value: Int) {
        // Switching to Main lets callers on the Default and IO dispatchers update the bar; the
        // change is animated.
        withContext(Dispatchers.Main) { binding.progressBar.setProgress(value, true) }
    }
}
