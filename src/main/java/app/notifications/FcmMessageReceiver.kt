/*
 * Routes incoming Firebase Cloud Messaging messages and new tokens. onMessageReceived sends each
 * message down one of three paths. Server-user messages become a package-scoped broadcast. Typed,
 * background or selected-category messages become a Bundle for StockViewHelper.handleMessage.
 * Other foreground messages that carry both a title and a body become a broadcast.
 * refreshCurrentScreen is shared by the last two paths, and registerPushTokenIfNecessary swaps the
 * stored registration for the new token.
 */
package app.notifications

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.screen.notification.NotificationUtils
import app.sort.TradeMainFragment
import app.sort.TradeRestorableFragment
import com.talrotia.library.android.util.CommonUtils
import com.talrotia.library.android.util.StockViewHelper
import com.talrotia.library.external.utils.AuxiliaryUtil
import com.google.firebase.messaging.RemoteMessage
import com.telletro.biometric.r2fas.uap.util.SharedPreferencesHelper
import logging.Logger
import prefs.PreferenceKeys
import app.push.PushManager

class FcmMessageReceiver : PushManager {

    /**
     * Calls refresh only when the app is on top and CommonUtils.mainFragment is attached and is a
     * TradeMainFragment or TradeRestorableFragment; in any other state it does nothing.
     */
    private fun refreshCurrentScreen() {
        if (NotificationUtils.isTopActivity()) {
            val currentFragment = CommonUtils.mainFragment
            if (currentFragment != null && currentFragment.isAdded) {
                if (currentFragment is TradeMainFragment || currentFragment is TradeRestorableFragment) {
                    currentFragment.refresh()
                }
            }
        }
    }

    override fun onMessageReceived(context: Context, message: RemoteMessage) {
        val notification = message.notification
        // Messages for a server user are passed on as a broadcast
        if (notification != null && message.data.containsKey("srvUserId")) {
            // setPackage keeps the broadcast inside this app's own package. A message with
            // srvUserId but no notification payload skips this branch and is judged by the checks
            // below.
            val smsIntent = Intent("com.telletro.biometric.r2fas.uap.intent.action.FCM_NOTIFICATION")
            smsIntent.setPackage(context.packageName)
            smsIntent.putExtra("OUT_FCM_SRV_USER_ID", message.data["srvUserId"])
            smsIntent.putExtra("OUT_FCM_NOTIFICATION_MESSAGE", notification.body)
            smsIntent.putExtra("OUT_FCM_NOTIFICATION_TITLE", notification.title)
            context.sendBroadcast(smsIntent)
            return
        }

        // Any one condition is enough to take the Bundle path, and category is compared in any
        // letter case. Example: a foreground message with category "promotion" and no typeId still
        // comes here.
        if (
            message.data.containsKey("typeId")
            || AuxiliaryUtil.getCurActivity() == null
            || !NotificationUtils.isTopActivity()
            || "PROMOTION".equals(message.data["category"], ignoreCase = true)
            || "DEVICE_BIND".equals(message.data["category"], ignoreCase = true)
            || "APP_APPROVAL".equals(message.data["category"], ignoreCase = true)
        ) {
            val data = Bundle()
            if (message.data.isNotEmpty()) {
                Logger.i("Message data payload: %s", message.data)
                for ((key, value) in message.data) {
                    data.putString(key, value)
                    Logger.i("Message data $key : $value")
                }
            }

            // This test must run before the typeId defaults below are added. At this point data
            // holds typeId only when the incoming data had one, so only untyped foreground
            // messages refresh the screen.
            if (!data.containsKey("typeId") && NotificationUtils.isTopActivity()) {
                refreshCurrentScreen()
            }

            data.putInt("my_fcm_icon", R.drawable.fcm_push_icon)
            data.putString("app_name", context.getString(com.qualevik.fidosdklib.R.string.app_name))
            // Values fill in a fixed order, so later sources win. app_name starts as the string
            // resource, a non-empty data title replaces it, and a non-empty notification title
            // below replaces that. Example: data title "A" with notification title "B" ends as
            // app_name "B".
            if (message.data.containsKey("title") && !TextUtils.isEmpty(message.data["title"])) {
                data.putString("app_name", message.data["title"])
            }
            if (message.data.containsKey("body") && !TextUtils.isEmpty(message.data["body"])) {
                data.putString("message", message.data["body"])
            }
            // image setting
            if (message.data.containsKey("image") && !TextUtils.isEmpty(message.data["image"])) {
                data.putString("image_url", message.data["image"])
                if (!data.containsKey("typeId")) {
                    data.putString("typeId", "BS")
                }
            }
            // Notification payload
            if (notification != null) {
                Logger.i("Message Notification payload: %s, %s, %s, %s", notification.title, notification.body, notification.icon, notification.sound)
                // The notification body is only a fallback for message, while the notification's
                // title and image URL override values taken from the data.
                if (TextUtils.isEmpty(data.getString("message"))) {
                    data.putString("message", notification.body)
                }
                if (!TextUtils.isEmpty(notification.title)) {
                    data.putString("app_name", notification.title)
                }
                if (notification.imageUrl != null) {
                    data.putString("image_url", notification.imageUrl.toString())
                    if (!data.containsKey("typeId")) {
                        data.putString("typeId", "BS")
                    }
                }
            }
            // default setting
            if (!data.containsKey("typeId")) {
                data.putString("typeId", "BS")
            }

            // background
            val isGetFromBackground = (AuxiliaryUtil.getCurActivity() == null) || !NotificationUtils.isTopActivity()
            // The flag is recomputed rather than taken from the branch test, because that test
            // also passes on typeId or category with the app in front, where this stays false.
            data.putBoolean("isGetFromBackground", isGetFromBackground)
            StockViewHelper.handleMessage(context, data)
        } else {
            // Foreground message without typeId: passed on as a broadcast
            if (message.data.containsKey("body") && message.data.containsKey("title")) {
                // Messages lacking either the title or the body key fall through here and are
                // dropped, with no notification and no refresh.
                val smsIntent = Intent("com.telletro.biometric.r2fas.uap.intent.action.FCM_NOTIFICATION")
                smsIntent.setPackage(context.packageName)
                smsIntent.putExtra("OUT_FCM_NOTIFICATION_MESSAGE", message.data["body"])
                smsIntent.putExtra("OUT_FCM_NOTIFICATION_TITLE", message.data["title"])
                // Optional keys missing from the data are sent as empty strings, so receivers
                // never get null for these extras.
                smsIntent.putExtra("OUT_FCM_CATEGORY", message.data["category"] ?: "")
                smsIntent.putExtra("OUT_FCM_LINK", message.data["link"] ?: "")
                smsIntent.putExtra("OUT_FCM_LINK_TYPE", message.data["link_type"] ?: "")
                smsIntent.putExtra("OUT_FCM_DISABLE_KNOWN_BUTTON", message.data["disable_known_button"] ?: "")
                context.sendBroadcast(smsIntent)
                refreshCurrentScreen()
            }
        }
    }

    override fun registerPushTokenIfNecessary(context: Context, token: String) {
        Logger.i("token refreshed")
        // An empty token returns at once, without saving, unregistering or registering anything.
        if (token.isNotEmpty()) {
            SharedPreferencesHelper.saveFcmDeviceToken(context, token)
            Logger.i("token saved")

            // The unregister with the value stored under REGISTRATION_ID runs before the new token
            // is registered. An empty stored value skips the unregister step.
            val sp = context.getSharedPreferences("PrefAll", Context.MODE_PRIVATE)
            val originToken = sp?.getString(PreferenceKeys.REGISTRATION_ID, "") ?: ""
            if (originToken.isNotEmpty()) {
                NotificationUtils.unregisterAll(context, originToken)
            }

            NotificationUtils.registerAlert4Server(context, token, true)
        }
    }

    companion object
}
