package com.dorravio.android.talrotia.util

import androidx.annotation.Keep
import com.google.firebase.crashlytics.FirebaseCrashlytics

@Keep
object FirebaseCrashlyticsUtil {

  @JvmStatic
  fun logNonFatalEvent(throwable: Throwable, extraKeys: Map<String, String> = mapOf()) {
    // Each extra key is set as a custom key just before the exception is recorded.
    val crashlytics = FirebaseCrashlytics.getInstance()
    extraKeys.forEach { (key, value) ->
      crashlytics.setCustomKey(key, value)
    }
    crashlytics.recordException(throwable)
  }

  @JvmStatic
  fun setUserId(userId: String?) {
    // Null is sent as an empty string, since setUserId takes a non-null value.
    FirebaseCrashlytics.getInstance().setUserId(userId ?: "")
  }

  @JvmStatic
  fun logNonFatalEvent(exception: Exception) {
    FirebaseCrashlytics.getInstance().recordException(exception)
  }
}
