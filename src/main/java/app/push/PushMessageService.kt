/*
 * Receives Firebase push messages and refreshed tokens for the app. onMessageReceived picks one of
 * three paths. Messages with a notification block and srvUserId are rebroadcast under the
 * FCM_NOTIFICATION action. Foreground messages without typeId are rebroadcast with their display
 * fields. All others are flattened into a Bundle with defaults and passed to
 * StockViewHelper.handleMessage. refreshTopFragment reloads the visible trade screen after
 * foreground pushes, and registerPushTokenIfNecessary stores a new token and registers it with the
 * server again.
 */
package app.push

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.screen.notification.NotificationUtils
import com.talrotia.library.android.util.StockViewHelper
import com.talrotia.library.android.util.CommonUtils
import com.talrotia.library.external.utils.AuxiliaryUtil
import com.google.firebase.messaging.RemoteMessage
import com.telletro.biometric.r2fas.uap.util.SharedPreferencesHelper
import app.push.PushManager
import app.sort.TradeMainFragment
import app.sort.TradeRestorableFragment
import registration.constants.RegistrationKeys
import timber.log.Timber

class PushMessageService : PushManager {

    override fun onMessageReceived(context: Context, message: RemoteMessage) {
        val notification = message.notification
        // This path returns early, so these messages never reach the bundle built below.
        if (notification != null && message.data.containsKey("srvUserId")) {
            val intent = Intent("com.telletro.biometric.r2fas.uap.intent.action.FCM_NOTIFICATION")
            intent.putExtra("OUT_FCM_SRV_USER_ID", message.data["srvUserId"])
            intent.putExtra("OUT_FCM_NOTIFICATION_MESSAGE", notification.body)
            intent.putExtra("OUT_FCM_NOTIFICATION_TITLE", notification.title)
            context.sendBroadcast(intent)
            return
        }
        val isStandardMessage = message.data.containsKey("typeId")
        // Applies only in the foreground when the category is none of PROMOTION, DEVICE_BIND or
        // APP_APPROVAL (ignoring case). The method returns here even when body or title is
        // missing, so such messages go no further.
        if (!isStandardMessage && AuxiliaryUtil.getCurActivity() != null && NotificationUtils.isTopActivity() && !"PROMOTION".equals(message.data["category"], true) && !"DEVICE_BIND".equals(message.data["category"], true) && !"APP_APPROVAL".equals(message.data["category"], true)
        ) {
            if (message.data.containsKey("body") && message.data.containsKey("title")) {
                val data = message.data
                val intent = Intent("com.telletro.biometric.r2fas.uap.intent.action.FCM_NOTIFICATION")
                intent.putExtra("OUT_FCM_NOTIFICATION_MESSAGE", data["body"])
                intent.putExtra("OUT_FCM_NOTIFICATION_TITLE", data["title"])
                // Optional fields are sent as empty strings rather than left out.
                intent.putExtra("OUT_FCM_CATEGORY", data["category"] ?: "")
                intent.putExtra("OUT_FCM_LINK", data["link"] ?: "")
                intent.putExtra("OUT_FCM_LINK_TYPE", data["link_type"] ?: "")
                intent.putExtra("OUT_FCM_DISABLE_KNOWN_BUTTON", data["disable_known_button"] ?: "")
                context.sendBroadcast(intent)
                refreshTopFragment()
            }
            return
        }
        val bundle = Bundle()
        val data = message.data
        // Check if message contains a data payload.
        if (data.isNotEmpty()) {
            Timber.i("Message data payload: %s", message.data)
            // Every data entry is copied as a string, so a payload typeId survives into the
            // bundle.
            for (entry in data)
            {
                val key: String = entry.key
                val value: String? = entry.value
                bundle.putString(key, value)
                Timber.i("Message data $key : $value")
            }
        }

        // not a standard notification, do refresh
        if (!bundle.containsKey("typeId") && NotificationUtils.isTopActivity())
            refreshTopFragment()

        bundle.putInt("my_fcm_icon", R.drawable.fcm_push_icon)

        // app_name precedence: the resource name, then the data title, then the notification
        // title, with the last one set winning.
        bundle.putString("app_name", context.getString(com.qualevik.fidosdklib.R.string.app_name))

        if (data.containsKey("title") && !TextUtils.isEmpty(data["title"])) {
            bundle.putString("app_name", data["title"])
        }
        if (data.containsKey("body") && !TextUtils.isEmpty(data["body"])) {
            bundle.putString("message", data["body"])
        }

        if (data.containsKey("image") && !TextUtils.isEmpty(data["image"])) {
            bundle.putString("image_url", data["image"])
            if(!bundle.containsKey("typeId")) bundle.putString("typeId", "BS")
        }

        if (notification != null) {
            Timber.i("Message Notification payload: %s, %s, %s, %s", notification.title, notification.body, notification.icon, notification.sound)
            // The notification body fills message only when the data body was empty, while a
            // notification image URL overrides the data image.
            if (TextUtils.isEmpty(bundle.getString("message"))) {
                bundle.putString("message", notification.body)
            }
            if (!TextUtils.isEmpty(notification.title)) {
                bundle.putString("app_name", notification.title)
            }
            if (notification.imageUrl != null) {
                bundle.putString("image_url", notification.imageUrl.toString())
                if(!bundle.containsKey("typeId")) bundle.putString("typeId", "BS")
            }
        }
        // Any message still without a type defaults to BS.
        if(!bundle.containsKey("typeId")) bundle.putString("typeId", "BS")
        // True when there is no current activity or the app is not on top.
        bundle.putBoolean("isGetFromBackground", !(AuxiliaryUtil.getCurActivity() != null && NotificationUtils.isTopActivity()))
        StockViewHelper.handleMessage(context, bundle)
    }

    /**
     * Empty tokens are ignored. A stored registration id marks an earlier registration, which is
     * removed before registerAlert4Server registers the new token.
     */
    override fun registerPushTokenIfNecessary(context: Context, token: String) {
        Timber.i("token refreshed = [$token]")
        if (token.isNotEmpty()) {
            SharedPreferencesHelper.saveFcmDeviceToken(context, token)
            Timber.i("token saved")

            val prefAll = context.getSharedPreferences("PrefAll", Context.MODE_PRIVATE)
            var registrationId: String? = ""
            if (prefAll != null) {
                registrationId = prefAll.getString(RegistrationKeys.registrationIdKey, "")
            }
            if (!TextUtils.isEmpty(registrationId))
            {
                NotificationUtils.unregisterAll(context, registrationId)
            }

            NotificationUtils.registerAlert4Server(context, token, true)
        }
    }

    fun refreshTopFragment(){
        if (NotificationUtils.isTopActivity()) {
            val activeFrag = CommonUtils.mainFragment
            // Only an attached TradeMainFragment or TradeRestorableFragment is refreshed; other
            // screens are left alone.
            if (activeFrag != null && activeFrag.isAdded && (activeFrag is TradeMainFragment || activeFrag is TradeRestorableFragment)) {
                activeFrag.refresh()
            }
        }
    }

    companion object
}
