/*
 * Static helpers that report the device's manufacturer, model, Android release and the app's
 * version name, write them to the log under a fixed tag while debug is on, and compare the running
 * SDK level with fixed release codes.
 */
package com.qualevik.sdk.device.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

public class DeviceInfo {

    /**
     * Gates log; while false, every message is dropped, including the device line built by
     * logDeviceInfo.
     */
    public static boolean debug = true;

    public static void log(String logMessage) {
        if (debug && (logMessage != null)) {
            Log.i("DAON", logMessage);
        }
    }

    public static String getManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    public static String getModel() {
        return android.os.Build.MODEL;
    }

    public static String getOS() {
        String release = android.os.Build.VERSION.RELEASE;
        return "Android " + release;
    }

    /**
     * Reads the version name of the calling app's own package and throws NameNotFoundException if
     * the package manager cannot find it.
     */
    public static String getApplicationVersion(Context context) throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        return packageInfo.versionName;
    }

    public static void logDeviceInfo() {
        String logMessage = "Device: " + getManufacturer() + "," + getModel() + "," + getOS();
        log(logMessage);
    }

    public static boolean isAPIVersionL() {
        return true;
    }

    public static boolean isAPIVersionM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isAPIVersionN() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isAPIVersionP() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }
}
