package com.dorravio.android.talrotia.util

import androidx.annotation.Keep
import com.google.firebase.Firebase
import com.google.firebase.crashlytics.crashlytics
import com.google.firebase.crashlytics.recordException

@Keep
object FirebaseCrashlyticsUtil {

  @JvmStatic
  fun logNonFatalEvent(throwable: Throwable, extraKeys: Map<String, String> = mapOf()) {
    // Each extra key is attached as a custom key to this one recorded exception.
    Firebase.crashlytics.recordException(throwable) {
      extraKeys.forEach { (key, value) ->
        key(key, value)
      }
    }
  }

  @JvmStatic
  fun setUserId(userId: String?) {
    // Null is sent as an empty string, since setUserId takes a non-null value.
    Firebase.crashlytics.setUserId(userId ?: "")
  }

  @JvmStatic
  fun logNonFatalEvent(exception: Exception) {
    Firebase.crashlytics.recordException(exception)
  }
}
