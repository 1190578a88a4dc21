/*
 * Sets up the app's main process at launch and then acts as the app-wide status and callback
 * object for the shared library code. onCreate first confirms it runs in the process named after
 * the package, then wires up libraries, networking, cookies, services, receivers and activity
 * tracking. A process lifecycle observer keeps the foreground and background flags that the
 * AppStatus methods report. The ICcogAction methods manage one CcogClient, whose code registration
 * waits on a helper thread until the client reports a connection, while closeCcog stops that
 * thread by clearing the field.
 */
package com.dorravio.android.talrotia;

import ac.ClientVersionCallback;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.dorravio.android.talrotia.broadcast_receiver.NetworkReceiver;
import com.dorravio.android.talrotia.impl.biometric_impl.BiometricHelper;
import com.dorravio.android.talrotia.services.KeepService;
import com.dorravio.android.talrotia.setting.level_two.SettingHelper;
import com.dorravio.android.talrotia.setting.level_two.TrafficStatsService;
import com.dorravio.android.talrotia.util.FirebaseCrashlyticsUtil;
import com.dorravio.android.talrotia.util.GoogleSslPatchUtil;
import com.dorravio.android.talrotia.util.UserAgentUtil;
import com.dorravio.android.talrotia.util.AppContextProvider;
import com.dorravio.android.talrotia.util.ClientVersionChecker;
import com.dorravio.android.request.RequestConfig;
import com.dorravio.android.request.server.Region;
import com.talrotia.library.android.interfaces.AppStatus;
import com.talrotia.library.android.interfaces.ICcogAction;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.UMSVerifyUserUtil;
import com.talrotia.library.android.util.IntentFactoryHolder;
import com.talrotia.library.android.util.DeviceParamsUtil;
import com.talrotia.library.android.util.NewsRegionUtil;
import com.talrotia.library.android.util.LibraryInitializer;
import com.talrotia.library.external.BaseLibFragment;
import com.talrotia.library.external.MyActivityManager;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.mq.basefragments.LoginAuthCapable;
import com.talrotia.library.mq.bs.codelist.BSStockListUtil;
import com.talrotia.library.mq.notification.NotificationUtils;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import l7.AppStateHandler;

import base.BaseApplication;

import appcommon.DebugLogger;

import p7.TcpDataReceiver;

import s3.AppLifecycleObserver;

import t3.MainBroadcastReceiver;

import f9.CcogClient;

import k5.SnackBarQueue;

import c4.HttpClientInitializer;

import g4.LibraryConfig;

import n8.AppInitializer;

public class MyApplication extends BaseApplication implements AppStatus, ICcogAction, MainBroadcastReceiver.MainReceiverCallback {


    /**
     * Created once in onCreate and installed as the JVM-wide default CookieHandler, so java.net
     * HTTP connections in this process share one cookie store.
     */
    public static CookieManager cookieManager;
    /**
     * When set, the next activity destroyed in onActivityDestroyed triggers exit(), after which
     * the flag is reset.
     */
    public static boolean exitAppRequested;
    public MainBroadcastReceiver mainReceiver;
    /**
     * Volatile because RegisterCcogThread polls it from another thread; closeCcog setting it to
     * null is what ends that polling loop.
     */
    private volatile CcogClient ccogClient;
    private ServiceConnection trafficServiceConnection;
    /**
     * Only assigned when the keep service is started on SDK 24 or lower, which is why exit() stops
     * it under the same version check.
     */
    private Intent keepServiceIntent;
    public NetworkReceiver networkReceiver = null;
    private boolean appOnForeground = false;
    private AppStateHandler appStateHandler;
    private boolean wentToBackground = false;
    /**
     * Driven by ProcessLifecycleOwner, so onStart and onStop fire for the whole app moving between
     * foreground and background, not for single activities; both rely on appStateHandler being
     * assigned in onCreate before the first start event, or the call would throw a
     * NullPointerException.
     */
    private final AppLifecycleObserver lifecycleObserver = new AppLifecycleObserver() {
        @Override
        public void onStart(LifecycleOwner owner) {
            super.onStart(owner);
            appStateHandler.handleAppFromBackground(MyApplication.this);
            appOnForeground = true;
        }

        @Override
        public void onStop(LifecycleOwner owner) {
            super.onStop(owner);
            appStateHandler.handleAppToBackground(MyApplication.this);
            appOnForeground = false;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // When the running-process list is null or empty, isMainProcess returns false, so all of
        // the setup below is skipped as well.
        if (!isMainProcess()) {
            return;
        }

        // Initialize the library
        LibraryInitializer.init(new LibraryConfig(), new AppContextProvider(getApplicationContext()));

        // Initialize lifecycle observer
        ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleObserver);

        // Initialize app state handler
        appStateHandler = new AppStateHandler(go2bg -> setWentToBackground(go2bg));

        FirebaseCrashlyticsUtil.setUserId(null);

        GoogleSslPatchUtil.startSslPatch(this);

        Region.initRegions();
        // The library side asks this factory for its welcome-screen intent, built by
        // createWelcomeIntent.
        IntentFactoryHolder.init(MyApplication::createWelcomeIntent);
        HttpClientInitializer.init(getApplicationContext());
        RequestConfig.initUserAgent(UserAgentUtil.getUserAgent(getApplicationContext()));
        RequestCommand.initDomain(this);

        SnackBarQueue.setSnackBarEnqueueActionListener(new SnackBarQueue.SnackBarListener() {
            @Override
            public void onCountDownTimeout() {
                // A slow-network snackbar goes onto the decor view of a dialog only if that dialog
                // is showing and has a window; otherwise it goes onto the main fragment's view,
                // and only if that fragment is attached.
                if (CommonUtils.currentDialog != null && CommonUtils.currentDialog.isShowing() && CommonUtils.currentDialog.getWindow() != null)
                    CommonUtils.setSnackbar(CommonUtils.currentDialog.getWindow().getDecorView(), AuxiliaryUtil.getString(R.string.com_talrotia_slow_network));
                else if (CommonUtils.mainFragment != null && CommonUtils.mainFragment.isAdded()) {
                    CommonUtils.setSnackbar(CommonUtils.mainFragment.getView(), AuxiliaryUtil.getString(R.string.com_talrotia_slow_network));
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                // Failures are reported only while the app status is known and the app is in the
                // foreground, so no toast appears from the background.
                if (CommonUtils.getAppStatus() == null || !CommonUtils.getAppStatus().isAppOnForeground()) {
                    return;
                }
                if (CommonUtils.mainFragment != null && CommonUtils.mainFragment.isAdded() && !TextUtils.isEmpty(throwable.getMessage())) {
                    String msg = throwable.getMessage();
                    // Messages of up to 145 characters are shown whole; a 200-character message is
                    // cut to its first 140 characters plus "...", giving 143.
                    if (msg.length() > 145) {
                        msg = msg.substring(0, 140) + "...";
                    }
                    Toast.makeText(CommonUtils.mainFragment.getContext(), msg, Toast.LENGTH_LONG).show();
                }
            }
        });


        UMSVerifyUserUtil.init(this);
        AppInitializer.initApplication(getApplicationContext(), this, this, UserAgentUtil.getUserAgent(getApplicationContext()));


        if (BiometricHelper.checkBiometricFeatureFitSDKVersion()) {
            BiometricHelper.init(this);
        }

        SettingHelper.initConnectionRoute(getApplicationContext());
        NewsRegionUtil.getRegionForNewsFilter();

        SettingHelper.initLan(getApplicationContext());
        SettingHelper.initNoticeSetup(getApplicationContext());

        // The stored registration id is read only when none is already held in memory.
        if(TextUtils.isEmpty(NotificationUtils.regId)) {
            NotificationUtils.readOldRegisterId(this);
        }

        cookieManager = new CookieManager();
        CookieHandler.setDefault(cookieManager);
        bindTrafficStatsService();
        // Activities are pushed onto MyActivityManager on creation and popped on destruction,
        // which keeps the stack that exit() later closes; device parameters are refreshed on both
        // create and start.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                MyActivityManager.getInstance().pushActivity(activity);
                DeviceParamsUtil.initDeviceParams(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                DeviceParamsUtil.initDeviceParams(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                MyActivityManager.getInstance().popActivity(activity);
                if (exitAppRequested) {
                    exit();
                    exitAppRequested = false;
                }
            }
        });

        // The keep service is started only on SDK 24 and below.
        if (Build.VERSION.SDK_INT <= 24) {
            startKeepService();
        }


        try {
            // Copies any existing shared library paths into an array one slot longer and puts the
            // installed WebView provider's APK path in the last slot, e.g. two existing entries
            // give a three-entry array; if the provider package is not found, the stack trace is
            // printed and the list is left as it was.
            String[] provider_list = getApplicationInfo().sharedLibraryFiles;
            int len = (provider_list == null ? 0 : provider_list.length);
            String[] new_provider_list = new String[len + 1];
            if (provider_list != null)
                System.arraycopy(provider_list, 0, new_provider_list, 0, provider_list.length);
            String WebView = Settings.Global.getString(this.getContentResolver(), "webview_provider");
            new_provider_list[len] = getPackageManager().getPackageInfo(WebView, 128).applicationInfo.sourceDir;
            getApplicationInfo().sharedLibraryFiles = new_provider_list;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Registered last, after the rest of the setup; onTerminate unregisters it.
        this.registerNetworkReceiver();
    }

    private boolean isMainProcess() {
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procs = mActivityManager.getRunningAppProcesses();
        if (procs == null || procs.isEmpty()) {
            return false;
        }
        String mainProcessName = getPackageName();
        int myPid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo proc : procs) {//找到当前进程的信息，并判断进程名是否为包名，由此判断该进程是否为主进程
            if (proc.pid == myPid && mainProcessName.equals(proc.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reapplies the language saved in SettingLibHelper.globalLan after a configuration change, so
     * a system change cannot replace the app's chosen language; other processes return early as in
     * onCreate.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (!isMainProcess()) {
            return;
        }
        SettingLibHelper.changeLanOnly(AuxiliaryUtil.getGlobalContext(), SettingLibHelper.globalLan);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        unregisterNetworkReceiver();
    }

    @Override
    public void onErrorResponse(BaseLibFragment fragment, RefreshContentLibFragment parent, RefreshContentLibFragment child, boolean isShowSnackBar) {

        if (fragment != CommonUtils.mainFragment) {
            return;
        }

        if (parent != null && CommonUtils.mainFragment.childFM != null && !parent.getClass().getName().equals(CommonUtils.mainFragment.childFM.getClass().getName())) {
            return;
        }
        if (child != null && CommonUtils.mainFragment.childFM != null
                && CommonUtils.mainFragment.childFM.child != null
                && !child.getClass().getName().equals(CommonUtils.mainFragment.childFM.child.getClass().getName())) {
            return;
        }

        // The child takes priority over the parent: a refreshing child has its swipe refresh
        // finished, and the parent is checked only if the child is not a RefreshContentFragment.
        if (child instanceof RefreshContentFragment) {
            RefreshContentFragment cur = (RefreshContentFragment) child;
            if (cur.isRefreshing) {
                cur.isRefreshing = false;
                cur.swipe.refreshFinish(1);
                CommonUtils.refreshStopped = true;
            }
        } else if (parent instanceof RefreshContentFragment) {
            RefreshContentFragment cur = (RefreshContentFragment) parent;
            if (cur.isRefreshing) {
                cur.isRefreshing = false;
                cur.swipe.refreshFinish(1);
                CommonUtils.refreshStopped = true;
            }
        }

        // CommonUtils.refreshStopped is only ever set, never cleared, in this method, so once a
        // refresh has been stopped the retry bar stays hidden here until the flag is reset; the
        // bar's margin is the fragment's header height, or 0 without a header.
        if (isShowSnackBar && CommonUtils.retryBar != null && !CommonUtils.refreshStopped) {
            if(fragment!= null && fragment.headerView!= null)
                CommonUtils.retryBar.setMargin(fragment.headerView.getHeight());
            else
                CommonUtils.retryBar.setMargin(0);
            CommonUtils.retryBar.retry();
        }
    }

    @Override
    public void verifyCompany(Context context) {
        AppInitializer.requestVerifyCompany(context);
    }

    @Override
    public void checkVersion(Context context) {
        final FragmentActivity currentActivity = CommonUtils.currentActivity;
        if (currentActivity != null) {
            ClientVersionChecker.checkClientVersion(currentActivity, MyApplication::getClientVersionUpdater);
        }
    }

    @Override
    public void exit() {
        MyActivityManager.getInstance().exit();
        try {
            if (Build.VERSION.SDK_INT <= 24) {
                stopService(keepServiceIntent);
            }
            unbindService(trafficServiceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    @Override
    public boolean isAppOnForeground() {
        return appOnForeground;
    }

    @Override
    public boolean haveGoneToBackground() {
        return wentToBackground;
    }

    private void setWentToBackground(boolean go2bg) {
        wentToBackground = go2bg;
    }

    /**
     * Kept running on SDK 24 and below; the intent is kept so exit() can stop the same service.
     */
    private void startKeepService() {
        keepServiceIntent = new Intent(this, KeepService.class);
        startService(keepServiceIntent);
    }

    private void bindTrafficStatsService() {
        Intent intent = new Intent(this, TrafficStatsService.class);
        // BIND_AUTO_CREATE creates the service if needed; on each connection, a binder of the
        // service's own MyTrafficBinder type is used to get the service and start its traffic
        // calculation, while any other binder is ignored.
        trafficServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                if (iBinder instanceof TrafficStatsService.MyTrafficBinder) {
                    TrafficStatsService trafficService = ((TrafficStatsService.MyTrafficBinder) iBinder).getService();
                    trafficService.calculateTrafficData();
                }

            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
            }
        };
        bindService(intent, trafficServiceConnection, BIND_AUTO_CREATE);
    }

    private void registerNetworkReceiver() {
        // A new receiver is created and registered when none exists or when isOrderedBroadcast()
        // on the current one returns false; DebugLogger records each registration.
        if (networkReceiver == null || !networkReceiver.isOrderedBroadcast()) {
            networkReceiver = new NetworkReceiver();
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), 2);
            } else {
                registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
            DebugLogger.d("network", "registerReceiver");
        }
    }

    private void unregisterNetworkReceiver() {
        // Unregisters only when the receiver exists.
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
            DebugLogger.d("network", "unregisterReceiver");
        }
    }

    /**
     * Listens only for the FCM notification action and is registered as not exported, so
     * broadcasts from other apps are not delivered to it; pushed tokens go to
     * authenticateFromPush.
     */
    public void initMainActivityBroadcastReceiver() {
        mainReceiver = new MainBroadcastReceiver(MyApplication::authenticateFromPush);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.telletro.biometric.r2fas.uap.intent.action.FCM_NOTIFICATION");
        ContextCompat.registerReceiver(this, mainReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Leaves mainReceiver set after unregistering, so isNotificationShowing can still query it.
     */
    public void unregisterReceiver() {
        if (mainReceiver != null) {
            unregisterReceiver(mainReceiver);
        }
    }

    private static ClientVersionCallback getClientVersionUpdater() {
        return ClientVersionCallback.INSTANCE;
    }

    /**
     * Starts login only for a non-empty token and only when the current activity implements
     * LoginAuthCapable, showing the loading dialog before the login request.
     */
    private static void authenticateFromPush(String oauthToken) {
        FragmentActivity activity = AuxiliaryUtil.getCurActivity();
        if (!TextUtils.isEmpty(oauthToken) && activity instanceof LoginAuthCapable) {
            final LoginAuthCapable fragment = (LoginAuthCapable) activity;
            fragment.showProgressDialog(AuxiliaryUtil.getString(R.string.fa_loading));
            fragment.doLoginAuth(oauthToken);
        }
    }

    @Override
    public boolean isNotificationShowing() {
        return mainReceiver.isNotificationShowing();
    }

    @Override
    public void initCcog() {
        ccogClient = new CcogClient(new CcogClient.CcogDataListener() {
            @Override
            public void dataReceived(String data) {
                // Parses newline-separated key=value lines: "a=1\nb=2=3\nc\nd=" yields only {a=1},
                // since "b=2=3" splits into three parts, while "c" and "d=" split into one; later
                // duplicate keys overwrite earlier ones.
                HashMap<String, String> dataMap = new HashMap<>();
                if (!TextUtils.isEmpty(data)) {
                    for (String s : Arrays.asList(data.split("\n"))) {
                        if (s.split("=").length == 2) {
                            dataMap.put(s.split("=")[0], s.split("=")[1]);
                        }
                    }
                    // The parsed map reaches the UI only if the main fragment implements
                    // TcpDataReceiver; otherwise it is dropped.
                    if (CommonUtils.mainFragment instanceof TcpDataReceiver) {
                        TcpDataReceiver fragment = (TcpDataReceiver) CommonUtils.mainFragment;
                        fragment.setTCPData(dataMap);
                    }
                }
            }
        });
    }

    @Override
    public boolean regCcog(String bsNo) {
        boolean isCCOG;
        // A code counts as CCOG only when the CCOG map is non-null, non-empty and contains it; the
        // returned flag says whether registration was started.
        if (BSStockListUtil.getCCOGMap() == null || BSStockListUtil.getCCOGMap().isEmpty() || !BSStockListUtil.isCCOG(bsNo)) {
            isCCOG = false;
        } else {
            isCCOG = true;
        }
        if (isCCOG) {
            // The client is created on first use; registration then happens asynchronously on a
            // new thread, so the code is not yet registered when this method returns.
            if (ccogClient == null) {
                initCcog();
            }
            new RegisterCcogThread(bsNo).start();
        }
        return isCCOG;
    }

    @Override
    public void unRegCcog(String bsNo) {
        // Uses the same CCOG checks as regCcog and, with no client, does nothing.
        if (BSStockListUtil.getCCOGMap() != null && !BSStockListUtil.getCCOGMap().isEmpty() && BSStockListUtil.isCCOG(bsNo)) {
            if (ccogClient != null) {
                ccogClient.unRegCode(BSStockListUtil.getBSCCOGCode(bsNo));
            }
        }
    }

    @Override
    public void closeCcog() {
        // Setting the field to null after destroying the client also stops any RegisterCcogThread
        // still waiting for a connection.
        if (ccogClient != null) {
            ccogClient.onDestroy();
            ccogClient = null;
        }
    }

    private static Intent createWelcomeIntent(Context context) {
        return new Intent(context, Welcome.class);
    }

    /**
     * Thread for ccog
     */
    private class RegisterCcogThread extends Thread {
        private final String ccogCode;

        RegisterCcogThread(String bsNo) {
            ccogCode = bsNo;
        }

        @Override
        public synchronized void run() {
            // Polls every 500 ms and reads ccogClient into a local each time, so closeCcog
            // clearing the field between the check and the use cannot cause a null call; the loop
            // exits after one successful registration or once the field is null, and an interrupt
            // only prints its trace and does not stop the loop.
            while (ccogClient != null) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                CcogClient client = ccogClient;
                if (client != null && client.isConnect()) {
                    //register then break the thread
                    client.regCode(BSStockListUtil.getBSCCOGCode(ccogCode));
                    break;
                }
            }
        }
    }
}
