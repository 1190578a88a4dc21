package com.dorravio.android.talrotia.util

import android.content.Context

import com.talrotia.library.android.util.UUIDUtil
import com.telletro.biometric.r2fas.uap.util.SharedPreferencesHelper

/**
 * A null or empty stored token counts as missing, and the UUID is used instead.
 */
object DeviceIdentifier {
    @JvmStatic
    fun getFirebaseTokenOrUUID(context: Context): String {
        // Prefer the stored FCM device token, fall back to the device UUID
        return SharedPreferencesHelper.loadFcmDeviceToken(context).takeUnless { it.isNullOrEmpty() }
            ?: UUIDUtil.getUUID(context)
    }
}
