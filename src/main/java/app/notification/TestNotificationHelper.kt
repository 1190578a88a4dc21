/*
 * Builds and posts a test notification for one topic key. The key is compared in uppercase, so
 * "web_auth_login" and "WEB_AUTH_LOGIN" take the same path. Web auth login is sent as a broadcast
 * carrying the first stored service user's id. Every other key becomes a Bundle passed to
 * BsNotificationUtils.generateNotification, with extra fields for some keys. runCatching catches
 * any exception in the whole block and logs it as a warning, so the caller never sees a failure.
 */
package app.notification

import android.content.Context
import android.content.Intent
import android.os.Bundle
import logging.Logger2
import app.push.BsNotificationUtils
import com.talrotia.library.external.utils.SettingLibHelper
import com.telletro.biometric.r2fas.uap.util.SharedPreferencesHelper
import java.util.Locale

object TestNotificationHelper {
    fun generateTestNotification(context: Context, topic: String, title: String) {
        runCatching {
            // Web auth login notifications are delivered through the biometric SDK broadcast
            if (topic.uppercase(Locale.ROOT) == "WEB_AUTH_LOGIN") {
                // runCatching is inline, so this return leaves generateTestNotification itself,
                // without sending anything and without a log entry, when no service user is
                // stored.
                val data = SharedPreferencesHelper.getServiceUserData(context).firstOrNull() ?: return
                Intent("com.telletro.biometric.r2fas.uap.intent.action.FCM_NOTIFICATION").apply {
                    putExtra("OUT_FCM_SRV_USER_ID", data.userId)
                    putExtra("OUT_FCM_NOTIFICATION_MESSAGE", "[$topic] Test Notification")
                }.also {
                    context.sendBroadcast(it)
                }
                return
            }
            // These defaults are overwritten wherever a branch below puts the same key.
            val data = Bundle().apply {
                putString("message", "[$topic] Test Notification")
                putString("app_name", title)
                putString("typeId", topic)
                // Only the match uses the uppercase form; message and typeId keep the topic
                // exactly as it was passed in.
                when (topic.uppercase(Locale.ROOT)) {
                    "101" -> putString("code", "700")

                    "109", "105", "205" -> {
                        // These three keys share the same refId and add the app language in
                        // uppercase.
                        putString("refId", "2145792")
                        putString("lang", SettingLibHelper.getLang().uppercase(Locale.ROOT))
                    }

                    "DEVICE_BIND" -> {
                        val name = SharedPreferencesHelper.getServiceUserData(context).firstOrNull()?.userDisplayName
                        // A null or empty display name leaves the default message, title and
                        // typeId in place, so a plain test notification still posts.
                        if (name.isNullOrEmpty().not()) {
                            putString("client_acc_id", name)
                            putString("category", "DEVICE_BIND")
                            putString("message", "[Test] 示例金融:閣下另一部手機現正進行綁定。煩請確認。")
                            putString("app_name", "[Test] 確認新增手機綁定")
                            putString("typeId", "BS")
                        }
                    }

                    "APP_APPROVAL" -> {
                        val name = SharedPreferencesHelper.getServiceUserData(context).firstOrNull()?.userDisplayName
                        if (name.isNullOrEmpty().not()) {
                            putString("client_acc_id", name)
                            putString("category", "APP_APPROVAL")
                            // app_name is not replaced here, so the title passed in stays.
                            putString("message", "[Test] 請按此，驗證帳戶${name}的網頁/專業版平台的交易指示")
                            putString("typeId", "BS")
                        }
                    }

                    else -> Unit
                }
            }
            // Runs for every key except web auth login, including keys that match no branch.
            BsNotificationUtils.generateNotification(context, data)
        }.onFailure {
            Logger2.w(it, "generateTestNotification failed")
        }


    }
}
