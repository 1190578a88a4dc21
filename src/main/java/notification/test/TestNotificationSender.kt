/*
 * Builds a test push notification for a chosen topic. A web auth login topic is sent as a
 * broadcast limited to this app's package, carrying the first stored service user's id. Every
 * other topic becomes a Bundle handed to NotificationHelper.generateNotification, with extra keys
 * for some topics. Any Throwable raised while building or sending is caught and logged with
 * Logger.w.
 */
package notification.test

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.talrotia.library.external.utils.SettingLibHelper
import com.telletro.biometric.r2fas.uap.util.SharedPreferencesHelper
import logging.Logger
import app.notifications.NotificationHelper

object TestNotificationSender {
    fun generateTestNotification(context: Context, topic: String, title: String) {
        try {
            // Topic matching here and in the when below ignores case because the topic is
            // uppercased first; the original spelling is still used in the message text.
            if (topic.uppercase() == "WEB_AUTH_LOGIN") {
                // Web auth notifications are delivered through the biometric library's broadcast.
                val data = SharedPreferencesHelper.getServiceUserData(context).firstOrNull()
                    ?: return
                val intent = Intent("com.telletro.biometric.r2fas.uap.intent.action.FCM_NOTIFICATION")
                intent.setPackage(context.packageName)
                intent.putExtra("OUT_FCM_SRV_USER_ID", data.userId)
                intent.putExtra("OUT_FCM_NOTIFICATION_MESSAGE", "[$topic] Test Notification")
                context.sendBroadcast(intent)
            } else {
                // These three keys are the defaults for every topic; topics not listed in the
                // when, such as "001" or "701", are sent with only these.
                val bundle = Bundle()
                bundle.putString("message", "[$topic] Test Notification")
                bundle.putString("app_name", title)
                bundle.putString("typeId", topic)
                when (topic.uppercase()) {
                    "101" -> {
                        bundle.putString("code", "700")
                    }

                    "109",
                    "205",
                    "105",
                    -> {
                        bundle.putString("refId", "2145792")
                        bundle.putString("lang", SettingLibHelper.getLang().uppercase())
                    }

                    "DEVICE_BIND" -> {
                        val userDisplayName = SharedPreferencesHelper.getServiceUserData(context)
                            .firstOrNull()?.userDisplayName
                            ?: ""
                        // With no stored display name the bundle keeps its default message, title
                        // and typeId, and a notification is still generated.
                        if (userDisplayName.isNotEmpty()) {
                            bundle.putString("client_acc_id", userDisplayName)
                            bundle.putString("category", "DEVICE_BIND")
                            bundle.putString(
                                "message",
                                "[Test] 示例公司:閣下另一部手機現正進行綁定。煩請確認。",
                            )
                            bundle.putString("app_name", "[Test] 確認新增手機綁定")
                            bundle.putString("typeId", "BS")
                        }
                    }
                    "APP_APPROVAL" -> {
                        val userDisplayName = SharedPreferencesHelper.getServiceUserData(context)
                            .firstOrNull()?.userDisplayName
                            ?: ""
                        // Unlike DEVICE_BIND, this branch keeps the caller's title as app_name.
                        if (userDisplayName.isNotEmpty()) {
                            bundle.putString("client_acc_id", userDisplayName)
                            bundle.putString(
                                "category",
                                "APP_APPROVAL"
                            )
                            bundle.putString(
                                "message",
                                "[Test] 請按此，驗證帳戶${userDisplayName}的網頁/專業版平台的交易指示"
                            )
                            bundle.putString("typeId", "BS")
                        }
                    }
                }
                NotificationHelper.generateNotification(context, bundle)
            }
        } catch (t: Throwable) {
            Logger.w(t, "generateTestNotification failed")
        }
    }
}
