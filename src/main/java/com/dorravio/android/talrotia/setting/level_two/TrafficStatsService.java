/*
 * Tracks the bytes this app sends and receives and keeps running Wi-Fi and mobile totals in
 * SharedPreferences. A stored baseline holds the last seen per-UID counters. handleDataUsage
 * subtracts that baseline from the current counters, adds the difference to the total for the
 * network type, and then moves the baseline forward. calculateTrafficData starts a timer that
 * samples the active network every 300000 ms (five minutes), and onDestroy cancels it.
 * resetTrafficData zeroes the totals, rebaselines and records the reset time, and
 * getTrafficDataFromFile reads the values back. The static fields read CommonUtils.context, so it
 * must be set before this class is first used.
 */
package com.dorravio.android.talrotia.setting.level_two;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Binder;
import android.os.IBinder;

import androidx.annotation.Keep;

import com.talrotia.library.android.util.CommonUtils;

import logging.Logger;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class TrafficStatsService extends Service {
    private static final ConnectivityManager connectivityManager = (ConnectivityManager) CommonUtils.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * Set to -1 when the package lookup fails.
     */
    private static final int appUid = getAppUid(CommonUtils.context);
    private static SharedPreferences prefs = SettingHelper.getSharedPreferences();
    /**
     * Stays -1 until a type is recorded. A sample with -1 still moves the baseline but adds to
     * neither total.
     */
    private static int lastNetworkType = -1;
    private Timer timer;

    static {
        // The baseline is written at class load, so bytes moved before that point are never
        // counted.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("historyTotalSendData", TrafficStats.getUidTxBytes(appUid));
        editor.putLong("historyTotalReceivedData", TrafficStats.getUidRxBytes(appUid));
        editor.apply();
    }

    static ConnectivityManager getConnectivityManager() {
        return connectivityManager;
    }

    private static int getAppUid(Context context) {
        String packageName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.
                    getApplicationInfo(packageName, PackageManager.GET_ACTIVITIES).uid;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    @Keep
    public static HashMap<String, Long> getTrafficDataFromFile() {
        HashMap<String, Long> result = new HashMap<>();

        if (prefs == null)
            prefs = SettingHelper.getSharedPreferences();

        result.put("wifiSendData", prefs.getLong("wifiSendData", 0));
        result.put("wifiReceivedData", prefs.getLong("wifiReceivedData", 0));
        result.put("mobileSendData", prefs.getLong("mobileSendData", 0));
        result.put("mobileReceivedData", prefs.getLong("mobileReceivedData", 0));
        result.put("resetTime", prefs.getLong("resetTime", -1L));

        return result;
    }

    @Keep
    public static synchronized void handleDataUsage() {
        handleDataUsage(lastNetworkType);
    }

    @Keep
    public static synchronized void resetTrafficData() {
        if (prefs == null)
            prefs = SettingHelper.getSharedPreferences();

        SharedPreferences.Editor editor = prefs.edit();

        editor.putLong("wifiSendData", 0);
        editor.putLong("wifiReceivedData", 0);
        editor.putLong("mobileSendData", 0);
        editor.putLong("mobileReceivedData", 0);

        // The baseline moves to the current counters so that the next sample counts only bytes
        // moved after the reset.
        editor.putLong("historyTotalSendData", TrafficStats.getUidTxBytes(appUid));
        editor.putLong("historyTotalReceivedData", TrafficStats.getUidRxBytes(appUid));

        editor.putLong("resetTime", System.currentTimeMillis());

        editor.apply();
    }

    @Keep
    public void calculateTrafficData() {
        timer = new Timer();

        // The first run is immediate and later runs follow every 300000 ms on the Timer's own
        // thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    if (getConnectivityManager() != null) {
                        NetworkInfo networkInfo = getConnectivityManager().getActiveNetworkInfo();
                        if (networkInfo != null) {
                            handleDataUsage(networkInfo.getType());
                            return;
                        }
                    }
                    // With no active network the sample is only logged. The baseline does not
                    // move, so those bytes are charged to whatever type the next sample sees.
                    throw new Exception();
                } catch (Exception e) {
                    Logger.w(e, "no network");
                }
            }
        }, 0, 300000L);
    }

    @Keep
    public class MyTrafficBinder extends Binder {
        /**
         * Lets bound clients reach this instance, for example to call calculateTrafficData.
         */
        public TrafficStatsService getService() {
            return TrafficStatsService.this;
        }
    }

    private final MyTrafficBinder binder = new MyTrafficBinder();

    /**
     * Synchronized on the class, so the timer and other callers cannot interleave this
     * read-modify-write of the preferences.
     */
    public static synchronized void handleDataUsage(int networkType) {
        lastNetworkType = networkType;

        if (prefs == null)
            prefs = SettingHelper.getSharedPreferences();

        SharedPreferences.Editor editor = prefs.edit();

        long historyTotalSendData = prefs.getLong("historyTotalSendData", 0);
        // For example, a baseline of 1000 and a counter of 1500 give a delta of 500, and the new
        // baseline is 1000 + 500 = 1500, the current counter.
        long latestTotalSendData = TrafficStats.getUidTxBytes(appUid) - historyTotalSendData;
        editor.putLong("historyTotalSendData", historyTotalSendData + latestTotalSendData);

        long historyTotalReceivedData = prefs.getLong("historyTotalReceivedData", 0);
        long latestTotalReceivedData = TrafficStats.getUidRxBytes(appUid) - historyTotalReceivedData;
        editor.putLong("historyTotalReceivedData", historyTotalReceivedData + latestTotalReceivedData);

        // For any type other than Wi-Fi or mobile, only the baseline advances, so those bytes are
        // dropped.
        if (TrafficStatsService.lastNetworkType == ConnectivityManager.TYPE_WIFI) {
            editor.putLong("wifiSendData", prefs.getLong("wifiSendData", 0) + latestTotalSendData);
            editor.putLong("wifiReceivedData", prefs.getLong("wifiReceivedData", 0) + latestTotalReceivedData);
        } else if (TrafficStatsService.lastNetworkType == ConnectivityManager.TYPE_MOBILE) {
            editor.putLong("mobileSendData", prefs.getLong("mobileSendData", 0) + latestTotalSendData);
            editor.putLong("mobileReceivedData", prefs.getLong("mobileReceivedData", 0) + latestTotalReceivedData);
        }

        // commit writes synchronously, unlike the apply calls elsewhere, so the new baseline is
        // stored before the lock is released.
        editor.commit();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The null check lets onDestroy run safely when no timer was started or when it runs more
        // than once.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
