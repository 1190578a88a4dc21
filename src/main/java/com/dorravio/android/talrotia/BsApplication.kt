/*
 * Application subclass that runs process-wide setup and implements the app-side callbacks the
 * shared library calls through AppStatus and ICcogAction. onCreate sets the HTTP user agent in
 * every process, then in the main process only it initializes crypto, push, session, networking
 * and library components, binds the traffic service and registers activity callbacks. Process
 * lifecycle events drive the foreground flag and the background handler, and the activity
 * callbacks keep MyActivityManager's stack and call exit once isExit is set. A ConnectionManager
 * created on demand turns pushed key=value text into a map for the chart fragment, and regCcog
 * retries registration on a background thread until that connection is up.
 */
package com.dorravio.android.talrotia

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import app.request.APIUtil
import app.request.BsSessionTokenUtil
import base.BaseApplication
import app.notifications.FcmMessageReceiver
import tcp.ConnectionManager
import com.dorravio.android.talrotia.bs_data.BsCcogCache
import com.dorravio.android.talrotia.chart.ChartFragment
import com.dorravio.android.talrotia.check_client_version.ClientVersionChecker
import com.dorravio.android.talrotia.domain_switching.ConnectionRouteSwitchingUtils
import com.dorravio.android.talrotia.impl.biometric_impl.BiometricLoginManager
import com.dorravio.android.talrotia.screen.notification.NotificationUtils
import com.dorravio.android.talrotia.services.KeepService
import com.dorravio.android.talrotia.setting.level_two.SettingHelper
import com.dorravio.android.talrotia.setting.level_two.TrafficStatsService
import com.dorravio.android.talrotia.util.IntentLauncher
import com.dorravio.android.talrotia.util.FirebaseCrashlyticsUtil
import com.dorravio.android.talrotia.util.DeviceInfo
import com.dorravio.android.request.login.ums.model.VerifyCompanyObject
import com.dorravio.android.request.server.UrlConfigCacheManager
import com.talrotia.library.android.interfaces.AppStatus
import com.talrotia.library.android.interfaces.ICcogAction
import com.talrotia.library.android.request.RequestCommand
import com.talrotia.library.android.util.CommonUtils
import com.talrotia.library.android.util.StockViewHelper
import com.talrotia.library.android.util.UMSVerifyUserUtil
import com.talrotia.library.external.BaseLibFragment
import com.talrotia.library.external.MyActivityManager
import com.talrotia.library.external.RefreshContentLibFragment
import com.talrotia.library.external.utils.AuxiliaryUtil
import com.talrotia.library.external.utils.SettingLibHelper
import com.talrotia.library.marketquote.basefragments.FidoLoginActivity
import com.talrotia.library.mq.basefragments.RefreshContentFragment
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.security.ProviderInstaller
import com.google.crypto.tink.streamingaead.StreamingAeadConfig
import component.AppComponentInitializer
import network.NetworkDisconnectManager
import ui.dialog.BaseMessageDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.chart.VerifyRequests
import app.chart.PushRegistry
import app.chart.AppInitializer
import app.chart.LauncherActivityHolder
import app.core.AppFacade
import app.network.ResultCallback
import com.dorravio.android.request.RetrofitProvider
import app.lifecycle.LifecycleLogger
import app.dorsadex.PasskeyInitializer
import app.notification2.NotificationReceiver
import app.crypto.StreamCrypto
import timber.log.Timber
import app.session.UserDataStore
import java.net.CookieHandler
import java.net.CookieManager

/**
 * Also acts as the provider-install listener for the asynchronous ProviderInstaller call made in
 * onCreate, so both outcomes arrive in the two callbacks below.
 */
open class BsApplication : BaseApplication(), AppStatus, ICcogAction, NotificationReceiver.NotificationStateProvider, ProviderInstaller.ProviderInstallListener {

    /**
     * Assigned in onCreate after the process observer is added; until then the observer's safe
     * calls skip it, so an early event only updates the foreground flag.
     */
    private var appStateHandler: AppLifecycleHandler? = null
    /**
     * True between the process-wide onStart and onStop, so it reflects whether any activity is
     * visible rather than one specific screen.
     */
    private var foreground = false

    /**
     * Registered on ProcessLifecycleOwner, so onStart and onStop fire for the whole app moving to
     * and from the foreground, not for each activity.
     */
    private val lifecycleObserver = object : LifecycleLogger() {
        override fun onStart(owner: LifecycleOwner) {
            super.onStart(owner)
            appStateHandler?.handleAppFromBackground(this@BsApplication)
            foreground = true
        }

        override fun onStop(owner: LifecycleOwner) {
            super.onStop(owner)
            appStateHandler?.handleAppToBackground(this@BsApplication)
            foreground = false
        }
    }

    companion object {
        @JvmStatic
        fun createWelcomeIntent(context: Context): Intent =
            Intent(context, Welcome::class.java)

        /**
         * Passed to AppLifecycleHandler as its callback, so the handler's decision ends up in the
         * flag that haveGoneToBackground reports.
         */
        @JvmStatic
        fun setWentToBackground(app: BsApplication, wentBackground: Boolean) {
            app.wentToBackground = wentBackground
        }

        /**
         * When true, the next activity destroy calls exit(); it is a static flag, so any caller
         * can request a shutdown that happens on that destroy.
         */
        var isExit = false

        /**
         * Parses newline-separated key=value lines into a map and hands it to the main fragment
         * only if that fragment is a ChartFragment; otherwise the data is dropped.
         */
        @JvmStatic
        fun dispatchTcpData(result: String?) {
            if (!TextUtils.isEmpty(result)) {
                val tcpData = HashMap<String, String>()
                // For "a=1\nb=2=3\nc" the map is {a=1}: "b=2=3" splits into three parts and "c"
                // into one, so both are skipped; a later duplicate key overwrites the earlier
                // value.
                val strs = result?.split("\n")
                strs?.forEach {
                    val data = it.split("=")
                    if (data.size == 2) {
                        tcpData[data[0]] = data[1]
                    }
                }
                val fragment = CommonUtils.mainFragment
                if (fragment is ChartFragment) {
                    fragment.setTCPData(tcpData)
                }
            }
        }

        /**
         * Called when the notification receiver passes a user name; it starts login only if the
         * current activity is a FidoLoginActivity, otherwise nothing happens.
         */
        @JvmStatic
        fun startLoginAuth(userName: String?) {
            if (!userName.isNullOrEmpty()) {
                val curActivity = AuxiliaryUtil.getCurActivity()
                if (curActivity is FidoLoginActivity) {
                    // The progress dialog is shown before doLoginAuth so the user sees loading
                    // while authentication runs.
                    curActivity.showProgressDialog(AuxiliaryUtil.getString(R.string.fa_loading))
                    curActivity.doLoginAuth(userName)
                }
            }
        }
    }

    /**
     * Volatile because RegCodeThread reads it from a background thread to decide when to stop
     * retrying and which client to use.
     */
    @Volatile
    private var ccogClient: ConnectionManager? = null
    private var receiver: NotificationReceiver? = null
    /**
     * Kept so exit() can unbind the traffic service; it is null until bindTrafficService runs in
     * the main process.
     */
    private var trafficConnection: ServiceConnection? = null
    /**
     * Installed as the process-wide default CookieHandler in onCreate, so java.net connections
     * share this one cookie store.
     */
    private val cookieManager: CookieManager = CookieManager()
    /**
     * Set only when KeepService is started on API 24 and below, which is the same condition under
     * which exit() stops it.
     */
    private var keepServiceIntent: Intent? = null
    private var activityCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            // Pushes every created activity so MyActivityManager.exit() can later finish the whole
            // stack; onActivityDestroyed pops it again.
            MyActivityManager.getInstance().pushActivity(activity)
            // Device parameters are refreshed on both create and start, so they follow changes
            // such as a new display configuration.
            AppInitializer.initDeviceParams(activity)
        }
        override fun onActivityStarted(activity: Activity) {
            AppInitializer.initDeviceParams(activity)
        }
        override fun onActivityDestroyed(activity: Activity) {
            MyActivityManager.getInstance().popActivity(activity)
            if (isExit) {
                exit()
                isExit = false
            }
        }
        override fun onActivityResumed(activity: Activity) { }
        override fun onActivityPaused(activity: Activity) { }
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) { }
        override fun onActivityStopped(activity: Activity) { }
    }

    /**
     * Only called from onCreate on API 24 and below, and the intent is stored so exit() can stop
     * the same service.
     */
    private fun startKeepService() {
        keepServiceIntent = Intent(this, KeepService::class.java);
        startService(keepServiceIntent)
    }

    /**
     * Does nothing when there is no current activity, so goNext is never called in that case.
     */
    override fun checkVersion(context: Context, goNext: () -> Unit) {
        CommonUtils.currentActivity?.let { activity ->
            ClientVersionChecker.checkClientVersion(activity, goNext)
        }
    }

    /**
     * Destroys the connection and clears the field; clearing it also makes isRunningThread false,
     * which ends any running RegCodeThread loop.
     */
    override fun closeCcog() {
        ccogClient?.destroy()
        ccogClient = null
    }

    /**
     * Finishes all tracked activities, releases the services, then kills the process; errors while
     * releasing are ignored so the kill always happens.
     */
    override fun exit() {
        MyActivityManager.getInstance().exit()
        try {
            // Mirrors the condition in onCreate under which KeepService is started.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                stopService(keepServiceIntent)
            }
            if (trafficConnection != null) {
                unbindService(trafficConnection!!)
            }
        } catch (e: Throwable) {
        }
        android.os.Process.killProcess(android.os.Process.myPid())
        System.exit(0)
    }

    /**
     * Binding with BIND_AUTO_CREATE creates the service if needed; the connection triggers a
     * traffic calculation as soon as it is connected.
     */
    private fun bindTrafficService() {
        val intent = Intent(this, TrafficStatsService::class.java)
        val serviceConnection = TrafficServiceConnection()
        bindService(intent, serviceConnection, BIND_AUTO_CREATE)
        trafficConnection = serviceConnection
    }

    class TrafficServiceConnection : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // Ignores binders of any other type, so only the service's own binder triggers the
            // calculation.
            if (service !is TrafficStatsService.MyTrafficBinder) {
                return
            }
            service.getService().calculateTrafficData()
        }

        override fun onServiceDisconnected(name: ComponentName) {
        }
    }

    fun getReceiver(): NotificationReceiver? {
        return receiver
    }

    /**
     * Written only through setWentToBackground, which the AppLifecycleHandler callback calls.
     */
    private var wentToBackground = false

    override fun haveGoneToBackground(): Boolean {
        return wentToBackground
    }

    /**
     * Replaces any existing client without destroying it; received text goes straight to
     * dispatchTcpData.
     */
    override fun initCcog() {
        ccogClient = ConnectionManager({ result ->
            dispatchTcpData(result)
        })
    }

    /**
     * The receiver forwards each user name from a notification to startLoginAuth.
     */
    fun initMainActivityBroadcastReceiver() {
        receiver = NotificationReceiver { userName ->
            startLoginAuth(userName)
        }
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.telletro.biometric.r2fas.uap.intent.action.FCM_NOTIFICATION")
        // On API 33 and above a receiver for a non-system broadcast must state its export flag;
        // here it is not exported, so only this app can deliver the action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(receiver, intentFilter)
        }
        Timber.i("MainActivityBroadcastReceiver registerReceiver")
    }

    /**
     * Guards against null but does not clear the field, so isNotificationShowing still asks the
     * old receiver afterwards.
     */
    fun unregisterReceiver() {
        val currentReceiver = receiver
        if (currentReceiver != null) {
            unregisterReceiver(currentReceiver)
            Timber.i("MainActivityBroadcastReceiver unregisterReceiver")
        }
    }

    override fun isAppOnForeground(): Boolean {
        return foreground
    }

    /**
     * Returns false when no receiver has been registered.
     */
    override fun isNotificationShowing(): Boolean {
        return receiver?.isNotificationShowing() ?: false
    }

    /**
     * Matches this process's pid against the running process list and checks the name equals the
     * package name, which is the default main process name.
     */
    private fun isMainProcess(): Boolean {
        val am = getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            ?: return false

        val processInfos = am.runningAppProcesses
        // An unavailable service or empty list is treated as not the main process, so main-only
        // setup is skipped rather than risked in a secondary process.
        if(processInfos.isNullOrEmpty()){
            return false
        }
        val mainProcessName = packageName
        val myPid = android.os.Process.myPid()
        for (info in processInfos) {
            if (info.pid == myPid && mainProcessName == info.processName) {
                // mainProcess
                return true
            }
        }
        return false
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        //only mainProcess need to cal change local
        if (false == isMainProcess()) {
            return
        }
        SettingLibHelper.changeLanOnly(
            AuxiliaryUtil.getGlobalContext(),
            SettingLibHelper.globalLan
        )
    }

    /**
     * The steps before the main-process check run in every process; everything after it runs only
     * in the main process.
     */
    override fun onCreate() {
        super.onCreate()
        try {
            // Registers Tink's streaming AEAD primitives; a failure is logged and startup
            // continues.
            StreamingAeadConfig.register()
        } catch (t: Throwable) {
            Timber.e(t, "Failed to register Tink Streaming Aead")
        }
        val context = this.applicationContext
        val userAgent = DeviceInfo.getUserAgent(context)
        // Setting http.agent before other setup means later HTTP clients in this process pick up
        // the same user agent, which is also handed to AppFacade and RetrofitProvider.
        System.setProperty("http.agent", userAgent)
        AppFacade.defaultText = userAgent
        RetrofitProvider.initUserAgent(userAgent)

        if (false == isMainProcess()) {
            return
        }
        // Passkey setup runs on the IO dispatcher so it does not block the main thread during
        // startup; it is not awaited.
        CoroutineScope(Dispatchers.IO).launch {
            PasskeyInitializer.initialize(this@BsApplication.applicationContext)
        }
        
        FirebaseCrashlyticsUtil.setUserId(null)
        StreamCrypto.init(this)
        // Route switching and session token setup run in sequence inside one IO coroutine, while
        // the rest of onCreate continues without waiting for them.
        CoroutineScope(Dispatchers.IO).launch {
            ConnectionRouteSwitchingUtils.init(this@BsApplication.applicationContext)
            BsSessionTokenUtil.init(applicationContext)
        }
        // The FCM receiver and an IntentLauncher are registered together so push data has both a
        // handler and a way to open screens.
        val dataCallBackController = FcmMessageReceiver()
        PushRegistry.init(
            dataCallBackController,
            IntentLauncher(applicationContext)
        )
        //全局观察者
        ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)
        // The handler reports background transitions back into wentToBackground through
        // setWentToBackground.
        appStateHandler = AppLifecycleHandler { setWentToBackground(this, it) }
        UrlConfigCacheManager.init(applicationContext)

        // Asynchronous; the result arrives in onProviderInstalled or onProviderInstallFailed,
        // which only log.
        ProviderInstaller.installIfNeededAsync(applicationContext, this)

        //init library
        LauncherActivityHolder.init(object : LauncherActivityHolder.LauncherActivityProvider {
            // The library uses this to build the intent for the Welcome screen when it needs to
            // restart the launcher flow.
            override fun getLauncherActivityIntent(context: Context): Intent = createWelcomeIntent(context)
        })
        UserDataStore.init(applicationContext)
        RequestCommand.initDomain(this)
        APIUtil.setSnackBarEnqueueActionListener(SnackbarTimeoutListener())
        UMSVerifyUserUtil.init(this)
        AppFacade.initApplication(applicationContext, this, this)
        AppComponentInitializer.init(this)
        BiometricLoginManager.init(this)
        StockViewHelper.getRegionForNewsFilter()

        //setting init
        SettingHelper.initLan(applicationContext)
        SettingHelper.initNoticeSetup(applicationContext)
        // 获取旧的注册ID
        if (NotificationUtils.getRegId().isNullOrEmpty()) {
            // Only when no registration id is stored does it read an older one, so an existing id
            // is never overwritten here.
            NotificationUtils.readOldRegisterId(this)
        }
        CookieHandler.setDefault(cookieManager)
        // Traffic service binding and activity callbacks are set up only in the main process, so
        // MyActivityManager tracks activities there alone.
        bindTrafficService()
        registerActivityLifecycleCallbacks(activityCallbacks)
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            startKeepService()
        }
        // The manager is initialized before its network callback is registered; onTerminate
        // unregisters it.
        NetworkDisconnectManager.init(this)
        NetworkDisconnectManager.registerNetworkCallback() // 監聽網路狀態變化
    }

    override fun onProviderInstallFailed(errorCode: Int, recoveryIntent: Intent?) {
        Timber.w("onProviderInstallFailed $errorCode")
        try {
            val googleApiAvailability = GoogleApiAvailability.getInstance()
            // Whether or not the error is user resolvable, the only action is a log entry; no
            // recovery intent is launched.
            if (googleApiAvailability.isUserResolvableError(errorCode)) {
                Timber.w("onProviderInstallFailed $errorCode user resolvable error")
            } else {
                Timber.w("onProviderInstallFailed $errorCode ProviderInstaller not available")
            }
        } catch (e: Exception) {
            // Any exception from GoogleApiAvailability is caught, so a failed lookup cannot crash
            // startup.
            Timber.w(e, "onProviderInstallFailed $errorCode GoogleApiAvailability Not available")
        }
    }

    override fun onProviderInstalled() {
        Timber.i("onProviderInstalled")
    }

    override fun onTerminate() {
        super.onTerminate()
        // 當應用要終止時，釋放網路監聽資源
        NetworkDisconnectManager.unregisterNetworkCallback()
    }

    /**
     * Ends a pull-to-refresh for the fragment that failed and optionally retries, but only when
     * the given fragments still match what is on screen.
     */
    override fun onErrorResponse(
        baseFM: BaseLibFragment?,
        mFM2: RefreshContentLibFragment?,
        mFM3: RefreshContentLibFragment?,
        retry: Boolean
    ) {
        val act = CommonUtils.mainFragment
        // Acts only when baseFM is the current main fragment; any other fragment's error is
        // ignored.
        if ((baseFM == act)) {
            val child = act?.childFM
            // Child fragments are matched by class name, and a null on either side counts as a
            // match, so a missing child does not block handling.
            if (mFM2 == null || child == null || mFM2.javaClass.name == child.javaClass.name) {
                val grandChild = child?.child
                if (mFM3 == null || grandChild == null || mFM3.javaClass.name == grandChild.javaClass.name) {
                    // The deepest RefreshContentFragment is handled first; mFM2 is used only when
                    // mFM3 is not one.
                    if (mFM3 is RefreshContentFragment) {
                        if (mFM3.isRefreshing) {
                            mFM3.isRefreshing = false
                            // Stops the swipe animation and marks the error as handled so the
                            // retry below is skipped.
                            mFM3.swipe.refreshFinish(1)
                            CommonUtils.refreshErrorHandled = true
                        }
                    } else if (mFM2 is RefreshContentFragment) {
                        if (mFM2.isRefreshing) {
                            mFM2.isRefreshing = false
                            mFM2.swipe.refreshFinish(1)
                            CommonUtils.refreshErrorHandled = true
                        }
                    }
                    if (!retry) return
                    // When the flag is true, whether just set above or set earlier, the retry
                    // action is not run.
                    if (CommonUtils.refreshErrorHandled) return
                    // The retry action is reset to zero margin before retrying.
                    val retryAction = CommonUtils.getmRetry()
                    retryAction?.setMargin(0)
                    retryAction?.retry()
                }
            }
        }
    }

    /**
     * Receives APIUtil events; failures are ignored and only the countdown timeout shows the
     * slow-network snackbar.
     */
    private inner class SnackbarTimeoutListener : APIUtil.SnackBarEnqueueActionListener {
        override fun onFailed(t: Throwable) {}

        override fun onCountDownTimeout() {
            //Update for countdown timer
            val dialog = CommonUtils.dialog
            // A visible dialog takes priority because a snackbar on the fragment view would be
            // hidden behind it; otherwise the main fragment is used only if it is added.
            if (dialog != null && dialog.isShowing && dialog.getWindow() != null) {
                CommonUtils.setSnackbar(
                    dialog.getWindow()?.decorView,
                    AuxiliaryUtil.getString(R.string.com_talrotia_slow_network)
                )
            } else if (CommonUtils.mainFragment != null && CommonUtils.mainFragment!!.isAdded()) {
                CommonUtils.setSnackbar(
                    CommonUtils.mainFragment!!.view,
                    AuxiliaryUtil.getString(R.string.com_talrotia_slow_network)
                )
            }
        }
    }

    /**
     * When CommonUtils.isSkipCompanyVerify() is set, the termination check is skipped. A null response or
     * a failed request still continues with goNext. Only a terminated company gets the closing
     * dialog, which exits the process.
     */
    override fun verifyCompany(context: Context, goNext: () -> Unit) {
        Timber.i("requestVerifyCompany")
        VerifyRequests.requestVerifyCompany(
            context,
            object : ResultCallback<VerifyCompanyObject> {
                override fun onResponse(response: VerifyCompanyObject?) {
                    if (CommonUtils.isSkipCompanyVerify()) {
                        goNext()
                    } else if (response != null && response.isTerminated) {
                        // The dialog is shown on the main thread, since the response callback's
                        // thread is not assumed to be the UI thread.
                        MainScope().launch {
                            BaseMessageDialog.showSingleButtonMessageDialog(
                                AuxiliaryUtil.getCurActivity()
                            ) {
                                setTitle(R.string.com_talrotia_checkversion_title)
                                setMessage(R.string.com_talrotia_checkversion_termination)
                                setButton(R.string.com_talrotia_checkversion_close) {
                                    AuxiliaryUtil.getMainActivity()?.finish()
                                    // Finishing the main activity and then exiting means no
                                    // further verification or navigation runs; goNext is never
                                    // called on this path.
                                    System.exit(0)
                                }
                            }
                        }
                    } else {
                        goNext()
                    }
                }

                override fun onFailure(t: Throwable) {
                    Timber.w(t,"requestVerifyCompany failed")
                    goNext()
                }
            }
        )
    }

    /**
     * Unregisters only codes the cache recognizes, using the mapped code; it does nothing when no
     * client exists.
     */
    override fun unRegCcog(ccog: String?) {
        if (!ccog.isNullOrEmpty()) {
            if (BsCcogCache.isValidCCOGMap()) {
                if (BsCcogCache.isCCOG(ccog)) {
                    ccogClient?.unRegCode(BsCcogCache.getBSCCOGCode(ccog))
                }
            }
        }
    }

    /**
     * Polls every 500 ms, stops when the listener reports registration done or when
     * isRunningThread turns false.
     */
    class RegCodeThread(val code: String, val actionListener: RegCodeListener) : Thread() {
        override fun run() {
            super.run()
            // 每 500ms 重試，直到連線可用並註冊成功或連線被關閉
            while (actionListener.isRunningThread()) {
                try {
                    // An interrupted sleep is ignored and the loop goes straight to the
                    // registration attempt.
                    sleep(500L)
                } catch (e: Throwable) {
                }
                if (actionListener.doRegCode(code)) {
                    break
                }
            }
        }

        /**
         * isRunningThread controls the loop; doRegCode returns true once the code is registered,
         * which ends the thread.
         */
        interface RegCodeListener {
            fun isRunningThread(): Boolean
            fun doRegCode(code: String): Boolean
        }
    }

    /**
     * Returns true for any recognized code at once, before registration actually happens on the
     * background thread.
     */
    override fun regCcog(ccog: String?): Boolean {
        if (ccog.isNullOrEmpty()) {
            return false
        }
        if (!BsCcogCache.isValidCCOGMap()) {
            return false
        }
        val isCCOG = BsCcogCache.isCCOG(ccog)
        // is BSCCOG and regCode success
        if (isCCOG) {
            // A client is created only when none exists, so an existing connection is reused.
            if (ccogClient != null) {
            } else {
                initCcog()
            }
            // A new thread is started per call, so repeated calls for the same code each register
            // it once the connection is up.
            RegCodeThread(ccog, object : RegCodeThread.RegCodeListener {
                override fun doRegCode(curCCogCode: String): Boolean {
                    val client = ccogClient
                    // Registration waits until the client reports connected; until then the
                    // attempt returns false and the thread tries again in 500 ms.
                    if (null != client && client.isConnected) {
                        client.regCode(BsCcogCache.getBSCCOGCode(curCCogCode))
                        return true
                    }
                    return false
                }

                // The loop runs while a client exists; closeCcog clears it and ends the thread.
                override fun isRunningThread(): Boolean {
                    return ccogClient != null
                }

            }).start()
        }
        return isCCOG
    }
}
