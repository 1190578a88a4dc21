/*
 * Sets up the app process at start-up, then acts as the app-wide status and callback object handed
 * to the libraries. onCreate works only in the main process and initialises libraries, request
 * settings, language, notifications, cookies, services and receivers in a fixed order. A process
 * lifecycle observer and an activity lifecycle callback keep the foreground flag and the activity
 * stack current. The rest handles version checks, refresh errors and a CCOG push client whose
 * codes are registered from a background thread once it connects.
 */
package com.talrotia.android.iq;

import requestconfig.RequestConfig;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import appstate.AppStateHandler;

import baseapp.BaseApplication;

import ccog.CcogClient;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.impl.biometric_impl.BiometricHelper;
import com.dorravio.android.talrotia.setting.level_two.SettingHelper;
import com.dorravio.android.talrotia.setting.level_two.TrafficStatsService;
import com.dorravio.android.talrotia.util.AppToolkit;
import com.dorravio.android.talrotia.util.FirebaseCrashlyticsUtil;
import com.dorravio.android.talrotia.util.GoogleSslPatchUtil;
import com.dorravio.android.talrotia.util.UserAgentUtil;
import com.dorravio.android.request.RequestHeaderConfig;
import com.dorravio.android.request.server.Region;
import com.talrotia.android.iq.components.KeepService;
import com.talrotia.library.android.interfaces.AppStatus;
import com.talrotia.library.android.interfaces.ICcogAction;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.CommonActivityLauncher;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.DeviceParams;
import com.talrotia.library.android.util.LaunchIntentConfig;
import com.talrotia.library.android.util.LibInitializer;
import com.talrotia.library.android.util.UMSVerifyUserUtil;
import com.talrotia.library.external.BaseLibFragment;
import com.talrotia.library.external.MyActivityManager;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.BaseAuthActivity;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.mq.bs.codelist.BSStockListUtil;
import com.talrotia.library.mq.notification.NotificationUtils;

import core.AppLog;
import core.TradeSession;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import libconfig.LibConfig;

import observer.SimpleLifecycleObserver;

import snackbar.SnackBarQueue;

import tcpdata.TcpDataFragment;

import versioncheck.ClientVersionChecker;

import versiontask.VersionCheckTask;

/**
 * base class for the application<br>
 * initialize some components(such as GCM,hashmap etc)<br>
 * check is the application is running in main process<br>
 */
public class MyApplication extends BaseApplication implements AppStatus, ICcogAction, FcmNotificationReceiver.AppCallback {
    /**
     * True between process onStart and onStop of the lifecycle observer; read through
     * isAppOnForeground.
     */
    private boolean appOnForeground = false;
    /**
     * Written only through setWentToBackground, which AppStateHandler receives as its callback;
     * read by haveGoneToBackground.
     */
    private boolean wentToBackground = false;

    private AppStateHandler connectionHelper;
    private ServiceConnection trafficServiceConnection;
    /**
     * When true, the next activity to be destroyed calls exit() and ends the process.
     */
    public static boolean exitPending;
    /**
     * Installed as the JVM-wide default CookieHandler in onCreate, so HttpURLConnection requests
     * share its cookies.
     */
    public static CookieManager cookieManager;
    public FcmNotificationReceiver fcmReceiver;
    /**
     * Volatile because CcogRegistrationThread polls it from another thread while closeCcog may set
     * it to null.
     */
    private volatile CcogClient ccogClient;
    /**
     * Only set on API 24 and below, where the keep service is started; exit() stops it under the
     * same check.
     */
    private Intent keepServiceIntent;

    @Override
    public void onCreate() {
        super.onCreate();
        // In any process other than the main one, onCreate stops here and none of the set-up below
        // runs.
        if (!isMainProcess()) return;

        // 1. initial lib base function and toolkit
        LibInitializer.init(new LibConfig(), new AppToolkit(getApplicationContext()));

        // track whether the app is in the foreground
        ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleObserver);
        // Reports background transitions back through setWentToBackground and is driven by the
        // lifecycle observer's onStart and onStop.
        connectionHelper = new AppStateHandler(this::setWentToBackground);

        // 2. initial firebase crashlytics
        FirebaseCrashlyticsUtil.setUserId(null);

        // 3. update SSL erlier before call any API
        GoogleSslPatchUtil.startSslPatch(this);

        // 4. initialize requests
        Region.initRegions();

        // 5. initialize the core config for the launch intent in lib base
        LaunchIntentConfig.init(context -> createWelcomeIntent(context));

        // 6. initialize the request setting
        RequestConfig.init(getApplicationContext());

        // 7. set the user agent for http request header-line
        RequestHeaderConfig.initUserAgent(UserAgentUtil.getUserAgent(getApplicationContext()));

        // 8. set the domain
        RequestCommand.initDomain(this);

        // init snack bar
        SnackBarQueue.setSnackBarEnqueueActionListener(new SnackBarQueue.EnqueueActionListener() {

            @Override
            public void onFailed(Throwable throwable) {
                // The toast appears only while the app is in the foreground, a current fragment is
                // attached and the error has a non-empty message.
                if (CommonUtils.getAppStatus() != null && CommonUtils.getAppStatus().isAppOnForeground()) {
                    if (CommonUtils.currentFragment != null && CommonUtils.currentFragment.isAdded() && !TextUtils.isEmpty(throwable.getMessage())) {
                        String message = throwable.getMessage();
                        // A 146-character message becomes its first 140 characters plus "...",
                        // while one of 145 characters is shown whole.
                        if (message.length() > 145)
                            message = message.substring(0, 140) + "...";
                        Toast.makeText(CommonUtils.currentFragment.getContext(), message, Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onCountDownTimeout() {
                // A showing dialog takes priority, so the slow-network snackbar goes on the dialog
                // window's decor view rather than behind it; otherwise it goes on the current
                // fragment's view.
                if (CommonUtils.currentDialog != null && CommonUtils.currentDialog.isShowing() && CommonUtils.currentDialog.getWindow() != null)
                    CommonUtils.setSnackbar(CommonUtils.currentDialog.getWindow().getDecorView(), AuxiliaryUtil.getString(R.string.com_talrotia_slow_network));
                else if (CommonUtils.currentFragment != null && CommonUtils.currentFragment.isAdded())
                    CommonUtils.setSnackbar(CommonUtils.currentFragment.getView(), AuxiliaryUtil.getString(R.string.com_talrotia_slow_network));
            }
        });

        UMSVerifyUserUtil.init(this);
        TradeSession.initApplication(getApplicationContext(), this, this, UserAgentUtil.getUserAgent(getApplicationContext()));

        // 10 biometric
        if (BiometricHelper.checkBiometricFeatureFitSDKVersion())
            BiometricHelper.init(this);

        // 11 Connection Router
        SettingHelper.initConnectionRoute(getApplicationContext());
        CommonActivityLauncher.getRegionForNewsFilter();

        // 12 language
        SettingHelper.initLan(getApplicationContext());

        //13 Init Notice
        SettingHelper.initNoticeSetup(getApplicationContext());

        //14 read the old register id
        if (TextUtils.isEmpty(NotificationUtils.regId))
            NotificationUtils.readOldRegisterId(this);

        // 16 cookieManager part
        CookieHandler.setDefault(cookieManager = new CookieManager());

        // bind the traffic service
        bindTrafficService();

        // Tracks every activity in MyActivityManager from creation to destruction, and refreshes
        // DeviceParams each time an activity is created or started.
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity act, Bundle state) {
                MyActivityManager.getInstance().pushActivity(act);

                // update device info
                DeviceParams.initDeviceParams(act);
            }

            @Override
            public void onActivityStarted(Activity act) {
                DeviceParams.initDeviceParams(act);
            }

            @Override
            public void onActivityResumed(Activity act) {
            }

            @Override
            public void onActivityPaused(Activity act) {
            }

            @Override
            public void onActivityStopped(Activity act) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity act, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity act) {
                // remove current activity from the list
                MyActivityManager.getInstance().popActivity(act);

                // exit the application
                if (exitPending) {
                    // exit() kills the process, so the pending exit happens at the first activity
                    // destruction after the flag is set.
                    exit();
                    exitPending = false;
                }
            }
        });

        // Start the keep service
        startKeepService();

        // 18 add selected webview shared library files to applicationInfo
        String sharedLibs[] = getApplicationInfo().sharedLibraryFiles;

        // The array grows by one slot for the WebView provider: with two shared libraries the new
        // array has three entries and the provider path goes at index 2; with none, it has one
        // entry at index 0.
        int size = sharedLibs != null ? sharedLibs.length : 0;
        String tempSharedLibs[] = new String[size + 1];
        if (sharedLibs != null) {
            System.arraycopy(sharedLibs, 0, tempSharedLibs, 0, sharedLibs.length);
        }

        // Package of the WebView provider chosen in the global system settings; its APK path is
        // appended to this app's shared library files.
        String webviewProPkgName = Settings.Global.getString(getContentResolver(), "webview_provider");
        try {
            PackageInfo webviewProvider = getPackageManager().getPackageInfo(webviewProPkgName, PackageManager.GET_META_DATA);
            tempSharedLibs[size] = webviewProvider.applicationInfo.sourceDir;
            // The array is swapped in only after the provider package is found; on
            // NameNotFoundException the trace is printed and sharedLibraryFiles keeps its old
            // value.
            getApplicationInfo().sharedLibraryFiles = tempSharedLibs;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Register the network state listener
        initNetworkReceiver();
    }

    /**
     * Starts KeepService only on API 24 and below; on newer versions nothing is started and
     * keepServiceIntent stays null.
     */
    private void startKeepService() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N)
            return;
        keepServiceIntent = new Intent(this, KeepService.class);
        startService(keepServiceIntent);
    }

    private void bindTrafficService() {
        // When the traffic service binds, a MyTrafficBinder is used to ask the service to
        // calculate traffic data; binders of any other type are ignored.
        trafficServiceConnection = new ServiceConnection() {


            @Override
            public void onServiceDisconnected(ComponentName name) {
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service instanceof TrafficStatsService.MyTrafficBinder) {
                    TrafficStatsService.MyTrafficBinder iBinder = (TrafficStatsService.MyTrafficBinder) service;
                    iBinder.getService().calculateTrafficData();
                }
            }
        };
        Intent stIntent = new Intent(this, TrafficStatsService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; the connection is kept in a
        // field so exit() can unbind it.
        bindService(stIntent, trafficServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private static VersionCheckTask getVersionCheckTask() {
        return VersionCheckTask.INSTANCE;
    }

    // register the receiver for biometric FCM notifications
    protected void initMainActivityBroadcastReceiver() {
        // The receiver hands the auth string from each broadcast to loginWithAuth; registering it
        // as not exported keeps broadcasts from other apps out.
        fcmReceiver = new FcmNotificationReceiver(MyApplication::loginWithAuth);
        IntentFilter intent = new IntentFilter();
        intent.addAction("com.telletro.biometric.r2fas.uap.intent.action.FCM_NOTIFICATION");
        ContextCompat.registerReceiver(this, fcmReceiver, intent, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * No-argument overload: the call inside resolves to
     * Context.unregisterReceiver(BroadcastReceiver) and is skipped when the FCM receiver was never
     * created.
     */
    protected void unregisterReceiver() {
        if (fcmReceiver != null)
            unregisterReceiver(fcmReceiver);
    }

    /**
     * Logs in only when auth is non-empty and the current activity is a BaseAuthActivity, showing
     * the loading dialog before doLoginAuth; otherwise it does nothing.
     */
    private static void loginWithAuth(String auth) {
        FragmentActivity act = AuxiliaryUtil.getCurActivity();
        if (!TextUtils.isEmpty(auth) && act instanceof BaseAuthActivity) {
            BaseAuthActivity mAct = (BaseAuthActivity) act;
            mAct.showProgressDialog(AuxiliaryUtil.getString(R.string.fa_loading));
            mAct.doLoginAuth(auth);
        }
    }

    private void setWentToBackground(boolean wentToBackground) {
        this.wentToBackground = wentToBackground;
    }

    /**
     * Observes the whole process rather than single activities, so onStart and onStop fire when
     * the app as a whole enters or leaves the foreground.
     */
    private final SimpleLifecycleObserver lifecycleObserver = new SimpleLifecycleObserver() {
        @Override
        public void onStart(@NonNull LifecycleOwner lifecycleOwner) {
            super.onStart(lifecycleOwner);
            connectionHelper.handleAppFromBackground(MyApplication.this);

            appOnForeground = true;

        }

        @Override
        public void onStop(@NonNull LifecycleOwner lifecycleOwner) {
            super.onStop(lifecycleOwner);
            connectionHelper.handleAppToBackground(MyApplication.this);
            appOnForeground = false;
        }
    };

    /**
     * Given to LaunchIntentConfig in onCreate, so the library's launch intents open Welcome.
     */
    private static Intent createWelcomeIntent(Context context) {
        Intent intent = new Intent(context, Welcome.class);
        return intent;
    }


    // check is application is running in main process.
    private boolean isMainProcess() {
        // Finds the entry with this pid and requires its name to equal the package name, the
        // default name of the main process; a null or empty process list gives false.
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        if (processInfos != null && !processInfos.isEmpty()) {
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the main process acts, matching onCreate; the stored global language is reapplied
        // after each configuration change.
        if (!isMainProcess()) return;

        SettingLibHelper.changeLanOnly(AuxiliaryUtil.getGlobalContext(), SettingLibHelper.globalLan);
    }

    @Override
    public void checkVersion(Context context) {
        // The check runs against CommonUtils.currentActivity rather than the given context and is
        // skipped when there is none.
        if (CommonUtils.currentActivity != null) {
            ClientVersionChecker.checkClientVersion(CommonUtils.currentActivity, () -> getVersionCheckTask());
        }
    }

    @Override
    public void verifyCompany(Context context) {
        TradeSession.requestVerifyCompany(context);
    }

    @Override
    public void exit() {
        // Activities are finished first; the keep service is stopped under the same API 24 check
        // as startKeepService, and a failure while stopping or unbinding is printed without
        // blocking the process kill.
        MyActivityManager.getInstance().exit();
        try {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                stopService(keepServiceIntent);
            }

            unbindService(trafficServiceConnection);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    @Override
    public void initCcog() {
        // Each call replaces ccogClient with a new client whose listener parses the pushed text
        // into key-value pairs.
        ccogClient = new CcogClient(new CcogClient.DataListener() {

            @Override
            public void dataReceived(String obtainData) {
                HashMap<String, String> ccogMap = new HashMap<>();
                if (!TextUtils.isEmpty(obtainData)) {
                    // Lines are split at "=" and only those with exactly two parts are kept: "A=1"
                    // maps A to 1, while "A=1=2" and "A" are dropped.
                    List<String> rawDatas = Arrays.asList(obtainData.split("\n"));
                    for (String rawData : rawDatas) {
                        if (rawData.split("=").length == 2)
                            ccogMap.put(rawData.split("=")[0], rawData.split("=")[1]);
                    }
                    // The parsed map is delivered only when the current fragment is a
                    // TcpDataFragment; otherwise it is discarded.
                    if (CommonUtils.currentFragment instanceof TcpDataFragment) {
                        ((TcpDataFragment) CommonUtils.currentFragment).setTCPData(ccogMap);
                    }
                }
            }
        });
    }

    @Override
    public void closeCcog() {
        // Clearing the field also ends any CcogRegistrationThread still waiting, since its loop
        // runs only while ccogClient is non-null.
        if (ccogClient != null) {
            ccogClient.onDestroy();
            ccogClient = null;
        }
    }

    @Override
    public void onErrorResponse(BaseLibFragment fragmentActivity, RefreshContentLibFragment topQuoteFragment, RefreshContentLibFragment childFragment, boolean isPortrait) {
        // Only errors for the fragment on screen are handled: the caller must be
        // CommonUtils.currentFragment, and a given top or child fragment must match the class of
        // childFM or its child, where those exist.
        if (fragmentActivity != CommonUtils.currentFragment)
            return;
        if (topQuoteFragment != null && CommonUtils.currentFragment.childFM != null && !topQuoteFragment.getClass().getName().equals(CommonUtils.currentFragment.childFM.getClass().getName()))
            return;
        if (childFragment != null && CommonUtils.currentFragment.childFM != null && CommonUtils.currentFragment.childFM.child != null && !childFragment.getClass().getName().equals(CommonUtils.currentFragment.childFM.child.getClass().getName()))
            return;

        // A child fragment takes priority over the top fragment; a running pull-to-refresh is
        // stopped with refreshFinish(1) and CommonUtils.refreshFailed is set.
        if (childFragment instanceof RefreshContentFragment) {
            if (((RefreshContentFragment) childFragment).isRefreshing) {
                ((RefreshContentFragment) childFragment).isRefreshing = false;
                ((RefreshContentFragment) childFragment).swipe.refreshFinish(1);
                CommonUtils.refreshFailed = true;
            }
        } else if (topQuoteFragment instanceof RefreshContentFragment) {
            if (((RefreshContentFragment) topQuoteFragment).isRefreshing) {
                ((RefreshContentFragment) topQuoteFragment).isRefreshing = false;
                ((RefreshContentFragment) topQuoteFragment).swipe.refreshFinish(1);
                CommonUtils.refreshFailed = true;
            }
        }

        // In portrait, and only while refreshFailed is false, the retry bar is placed below the
        // header (or at margin 0 without one) and triggered, so a refresh just stopped above does
        // not also trigger it.
        if (isPortrait && CommonUtils.retryBar != null && !CommonUtils.refreshFailed) {
            if (fragmentActivity != null && fragmentActivity.headerView != null)
                CommonUtils.retryBar.setMargin(fragmentActivity.headerView.getHeight());
            else
                CommonUtils.retryBar.setMargin(0);
            CommonUtils.retryBar.retry();
        }
    }

    @Override
    public boolean regCcog(String code) {
        // A code counts as CCOG only when the CCOG map is loaded and non-empty and BSStockListUtil
        // recognises it; for other codes nothing starts and false is returned.
        boolean isAvailable = BSStockListUtil.getCCOGMap() != null && !BSStockListUtil.getCCOGMap().isEmpty() && BSStockListUtil.isCCOG(code);
        if (isAvailable) {
            if (ccogClient == null)
                initCcog();
            // Registration runs on its own thread because the client may not be connected yet;
            // each call starts a new thread.
            CcogRegistrationThread ccogregThread = new CcogRegistrationThread(code);
            ccogregThread.start();
        }
        return isAvailable;
    }

    @Override
    public void unRegCcog(String code) {
        if (BSStockListUtil.getCCOGMap() != null && !BSStockListUtil.getCCOGMap().isEmpty() && BSStockListUtil.isCCOG(code)) {
            if (ccogClient != null) {
                ccogClient.unRegCode(BSStockListUtil.getBSCCOGCode(code));
            }
        }
    }

    /**
     * Waits for the CCOG client to connect, then registers one code converted with getBSCCOGCode.
     */
    private class CcogRegistrationThread extends Thread {
        private final String ccogCode;

        CcogRegistrationThread(String ccogCode) {
            this.ccogCode = ccogCode;
        }

        @Override
        public synchronized void run() {
            // Polls every 500 ms: if the client connects after 1.2 s, the code is registered on
            // the third check; if closeCcog clears the client first, the loop ends without
            // registering.
            while (ccogClient != null) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The volatile field is read once into a local so the null check and both calls
                // use the same client even if another thread clears the field.
                CcogClient client = ccogClient;
                if (client != null && client.isConnect()) {
                    client.regCode(BSStockListUtil.getBSCCOGCode(ccogCode));
                    break;
                }
            }
        }
    }

    @Override
    public boolean isAppOnForeground() {
        return appOnForeground;
    }

    @Override
    public boolean haveGoneToBackground() {
        return wentToBackground;
    }

    @Override
    public boolean isNotificationShowing() {
        // Requires initMainActivityBroadcastReceiver to have run, since fcmReceiver is created
        // only there.
        return fcmReceiver.isNotificationShowing() ;
    }

    protected void initNetworkReceiver() {
        // Registers a new NetworkReceiver for connectivity broadcasts; from API 33, the overload
        // taking an export flag is used and marks it exported.
        if (networkReceiver == null || !networkReceiver.isOrderedBroadcast()) {
            networkReceiver = new NetworkReceiver();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), Context.RECEIVER_EXPORTED);
            else
                registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            AppLog.d("network", "registerReceiver");
        }
    }

    protected void unregisterNetworkReceiver() {
        // Clearing the field makes a second call do nothing instead of unregistering again.
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
            AppLog.d("network", "unregisterReceiver");
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        unregisterNetworkReceiver();
    }

    public NetworkReceiver networkReceiver = null;
}
