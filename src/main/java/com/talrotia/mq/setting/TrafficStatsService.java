/*
 * Keeps running totals of this app's sent and received bytes in shared preferences, split into
 * Wi-Fi and mobile buckets. Loading the class stores the current kernel counters for the app's uid
 * as a baseline. Each handleDataUsage call takes the growth since that baseline, moves the
 * baseline forward and adds the growth to the bucket for the given network type. A timer started
 * by calculateTrafficData reports the active network type every five minutes. resetTrafficData
 * zeroes the buckets and getTrafficDataFromFile reads them back.
 */
package com.talrotia.mq.setting;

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

import logging.AppLogger;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class TrafficStatsService extends Service {
	private static SharedPreferences prefs;
	/**
	 * Network type of the most recent handleDataUsage(int) call, or -1 until one happens; the
	 * no-argument overload reuses it.
	 */
	private static int lastNetworkType;
	private Timer timer;
	/**
	 * Both static fields are declared above the static block, so uid is already resolved when the
	 * block reads the counters. CommonUtils.context must be set before this class is first
	 * loaded.
	 */
	private final static ConnectivityManager connectivityManager = (ConnectivityManager) CommonUtils.context.getSystemService(Context.CONNECTIVITY_SERVICE);
	private final static int uid = getAppUid(CommonUtils.context);

	static{
		prefs = SettingHelper.getSetupPref();
		SharedPreferences.Editor editor = prefs.edit();
		// Storing the counters as the baseline means bytes counted before the class loaded never
		// reach any bucket.
		editor.putLong("historyTotalSendData",TrafficStats.getUidTxBytes(uid));
		editor.putLong("historyTotalReceivedData",TrafficStats.getUidRxBytes(uid));
		editor.apply();
		lastNetworkType = -1;
	}

	/**
	 * Gets this package's uid from its application info, or -1 if the package manager cannot find
	 * the package.
	 */
	private static int getAppUid(Context context) {
		String packageName = context.getPackageName();
		PackageManager pm = context.getPackageManager();
		int uid = -1;
		try {
			uid = pm.getApplicationInfo(packageName,
					PackageManager.GET_ACTIVITIES).uid;
		} catch (PackageManager.NameNotFoundException e) {
			// uid stays -1
		}
		return uid;
	}

	/**
	 * Returns the four byte counters, 0 for any never written, and resetTime, which is -1 if
	 * resetTrafficData has never run.
	 */
	@Keep
	public static HashMap<String,Long> getTrafficDataFromFile(){
		HashMap<String,Long> map = new HashMap<>();
		if (prefs == null) {
			prefs = SettingHelper.getSetupPref();
		}
		map.put("wifiSendData",prefs.getLong("wifiSendData", 0));
		map.put("wifiReceivedData",prefs.getLong("wifiReceivedData", 0));
		map.put("mobileSendData",prefs.getLong("mobileSendData", 0));
		map.put("mobileReceivedData",prefs.getLong("mobileReceivedData", 0));
		map.put("resetTime",prefs.getLong("resetTime", -1));
		return map;
	}
	
	@Keep
	public synchronized static void handleDataUsage(){
		handleDataUsage(lastNetworkType);
	}

	/**
	 * Zeroes both buckets and moves the baselines to the current counters, so bytes sent before
	 * the reset are not added afterwards; holding the class lock keeps it from interleaving with
	 * handleDataUsage.
	 */
	@Keep
	public synchronized static void resetTrafficData(){
		if (prefs == null) {
			prefs = SettingHelper.getSetupPref();
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("wifiSendData",0);
		editor.putLong("wifiReceivedData",0);
		editor.putLong("mobileSendData",0);
		editor.putLong("mobileReceivedData",0);
		editor.putLong("historyTotalSendData",TrafficStats.getUidTxBytes(uid));
		editor.putLong("historyTotalReceivedData",TrafficStats.getUidRxBytes(uid));
		editor.putLong("resetTime",System.currentTimeMillis());
		editor.apply();
	}
	@Keep
	public void calculateTrafficData() {
		// The task runs on this timer's own background thread, and onDestroy cancels the timer
		// held here.
		timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				try {
					if (connectivityManager == null) {
						throw new Exception();
					}
					NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
					// With no active network nothing is recorded, so that interval's bytes stay in
					// the next delta and go to whichever network is active then.
					if (activeNetwork == null) {
						throw new Exception();
					} else {
						int networkType = activeNetwork.getType();
						TrafficStatsService.handleDataUsage(networkType);
					}
				} catch (Exception e){
					AppLogger.d("TrafficStatsService","no network");
				}
			}
		};
		// The first run is immediate, then one every 300000 ms.
		timer.schedule(task,0,5 * 60 * 1000);//5 mins performance task
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timer != null){
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Example: with a stored baseline of 1000 and a counter now at 1500, the delta is 500, the
	 * baseline becomes 1500, and on Wi-Fi wifiSendData grows by 500. Any type other than Wi-Fi or
	 * mobile, including -1, still advances the baseline, so those bytes are dropped and not
	 * counted later.
	 */
	public synchronized static void handleDataUsage(int networkType){
		lastNetworkType = networkType;
		if (prefs == null) {
			prefs = SettingHelper.getSetupPref();
		}
		SharedPreferences.Editor editor = prefs.edit();
		long previousTotalSendData = prefs.getLong("historyTotalSendData", 0);
		long currentTotalSendData = TrafficStats.getUidTxBytes(uid) - previousTotalSendData;
		// previous plus delta equals the current counter, so this stores the new baseline.
		editor.putLong("historyTotalSendData", previousTotalSendData + currentTotalSendData);
		long previousTotalReceivedData = prefs.getLong("historyTotalReceivedData", 0);
		long currentTotalReceivedData = TrafficStats.getUidRxBytes(uid) - previousTotalReceivedData;
		editor.putLong("historyTotalReceivedData", previousTotalReceivedData + currentTotalReceivedData);
		if (lastNetworkType == ConnectivityManager.TYPE_WIFI){
			long preWifiSendData = prefs.getLong("wifiSendData",0);
			editor.putLong("wifiSendData",preWifiSendData + currentTotalSendData);
			long preWifiReceivedData = prefs.getLong("wifiReceivedData",0);
			editor.putLong("wifiReceivedData",preWifiReceivedData + currentTotalReceivedData);
		}else if (lastNetworkType == ConnectivityManager.TYPE_MOBILE){
			long preMobileSendData = prefs.getLong("mobileSendData",0);
			editor.putLong("mobileSendData",preMobileSendData + currentTotalSendData);
			long preMobileReceivedData = prefs.getLong("mobileReceivedData",0);
			editor.putLong("mobileReceivedData",preMobileReceivedData + currentTotalReceivedData);
		}
		// commit writes synchronously, unlike the apply used in the other writers.
		editor.commit();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Bound clients get this binder, whose getService hands back the running instance so they
		// can call its methods directly.
		return binder;
	}
	private final MyTrafficBinder binder = new MyTrafficBinder();

	@Keep
	public class MyTrafficBinder extends Binder {
		public TrafficStatsService getService() {
			return TrafficStatsService.this;
		}
	}
}
