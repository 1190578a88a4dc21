/*
 * Returns the saved push-messaging token when it is non-empty and otherwise the identifier from
 * UUIDUtil, so callers get one device identifier from either source.
 */
package com.dorravio.android.talrotia.util

import android.content.Context
import com.talrotia.library.android.util.UUIDUtil
import com.telletro.biometric.r2fas.uap.util.SharedPreferencesHelper

object DeviceTokenUtil {

  @JvmStatic
  fun getFirebaseTokenOrUUID(context: Context): String {
    val fcmDeviceToken = SharedPreferencesHelper.loadFcmDeviceToken(context)
    return if (fcmDeviceToken.isNullOrEmpty()) {
      UUIDUtil.getUUID(context)
    } else {
      fcmDeviceToken
    }
  }
}
