/*
 * Builds version, device and user-agent strings from build constants. It also tracks whether the
 * device's Android ID has changed since the last check by storing that ID in a private preferences
 * file.
 */
package com.dorravio.android.talrotia.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.provider.Settings
import androidx.core.content.edit
import com.dorravio.android.talrotia.R

object DeviceInfo {

  @JvmStatic
  fun getAndroidVersion(): String {
    return "Android ${Build.VERSION.RELEASE}"
  }

  @JvmStatic
  fun getAppVersion(): String {
    return "4.9.1"
  }

  @JvmStatic
  fun getAppVersionString(context: Context, withBuildType: Boolean): String {
    return "${context.getString(R.string.com_talrotia_version)} ${getAppVersion()}"
  }

  @JvmStatic
  fun getBasicDeviceInfo(): String {
    // For example, this yields "4.9.1 (Android <release>) <manufacturer> <model>", which
    // getUserAgent prefixes with the app name and a slash.
    return "${getAppVersion()} (${getAndroidVersion()}) ${getDeviceModel()}"
  }

  @JvmStatic
  fun getDeviceModel(): String {
    return "${Build.MANUFACTURER} ${Build.MODEL}"
  }

  @SuppressLint("HardwareIds")
  @JvmStatic
  fun getDeviceSecureUUID(context: Context): String? {
    return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
  }

  @JvmStatic
  fun getUserAgent(context: Context): String {
    val appName = context.getString(R.string.userAgentAppName)
    return "$appName/${DeviceInfo.getBasicDeviceInfo()}"
  }

  private fun getDeviceInfoPreferences(context: Context): SharedPreferences {
    return context.getSharedPreferences("${context.packageName}_device_info", Context.MODE_PRIVATE)
  }

  // if uuid not same with last time, return false
  fun startDeviceSecureUUIDChecking(context: Context): Boolean {
    val deviceInfoPreferences = getDeviceInfoPreferences(context)
    val deviceSecureUUID = getDeviceSecureUUID(context)
    // Without a readable ID there is nothing to compare, so the check passes and nothing is
    // stored.
    if (deviceSecureUUID.isNullOrEmpty()) {
      return true
    }

    val deviceInfo = deviceInfoPreferences.getString("device_info", null)
    // On first run, or when the stored value is empty, the current ID is recorded and the check
    // passes.
    if (!deviceInfoPreferences.contains("device_info") || deviceInfo.isNullOrEmpty()) {
      deviceInfoPreferences.edit {
        putString("device_info", deviceSecureUUID)
      }
      return true
    }
    // The current ID is stored before comparing, so a change is reported once; the next call
    // compares against the new ID and passes.
    deviceInfoPreferences.edit {
      putString("device_info", deviceSecureUUID)
    }

    return deviceInfo == deviceSecureUUID
  }
}
