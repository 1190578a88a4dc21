/*
 * Builds readable strings for the app version, Android release and device model, which are joined
 * into a basic info string and a user-agent string. It also checks whether the device's secure
 * Android ID has changed. That check keeps the last seen ID in a private SharedPreferences file
 * named after the package, so its answer depends on earlier calls on the same install.
 */
package com.dorravio.android.talrotia.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.provider.Settings

import com.dorravio.android.talrotia.R

object DeviceInfo2 {

    @JvmStatic
    fun getBasicDeviceInfo(): String {
        // getUserAgent puts the userAgentAppName string and a slash in front of this result.
        return "${getAppVersion()} (${getAndroidVersion()}) ${getDeviceModel()}"
    }

    @JvmStatic
    fun getAppVersion(): String {
        return "4.7.0"
    }

    @JvmStatic
    fun getAppVersionString(context: Context, withBuildType: Boolean): String {
        var builder = "${context.getString(R.string.com_talrotia_version)} ${getAppVersion()}"

        return builder
    }

    @JvmStatic
    fun getAndroidVersion(): String {
        return "Android ${Build.VERSION.RELEASE}"
    }

    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getDeviceSecureUUID(context: Context): String? {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    @JvmStatic
    fun getDeviceModel(): String {
        return "${Build.MANUFACTURER} ${Build.MODEL}"
    }

    @JvmStatic
    fun getUserAgent(context: Context): String {
        return "${context.getString(R.string.userAgentAppName)}/${getBasicDeviceInfo()}"
    }

    /**
     * Returns false only when a non-empty ID stored by an earlier call differs from the current
     * one. For example, stored "a1" and current "b2" gives false, and "b2" is then stored, so the
     * next call gives true.
     */
    fun startDeviceSecureUUIDChecking(context: Context): Boolean {
        var ansable = true
        var sharedPreferences = getDeviceInfoPrefs(context)
        var currentUid = getDeviceSecureUUID(context)

        // When there is no readable current ID, the stored value is left alone and the result
        // stays true.
        if (!currentUid.isNullOrEmpty()) {
            var prevUid = sharedPreferences.getString("device_info", null)

            if (sharedPreferences.contains("device_info") && !prevUid.isNullOrEmpty()) {
                ansable = prevUid == currentUid
            }

            sharedPreferences.edit().let {
                it.putString("device_info", currentUid)
                it.apply()
            }
        }

        return ansable
    }

    private fun getDeviceInfoPrefs(context: Context): SharedPreferences {
        return context.getSharedPreferences("${context.packageName}_device_info", Context.MODE_PRIVATE)
    }
}
