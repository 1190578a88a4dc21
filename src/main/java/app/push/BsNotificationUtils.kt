/*
 * Turns push payload bundles into system notifications and feeds push data into app state.
 * generateNotification takes a new id from nextNotificationId and makes sure a channel keyed by
 * the package name exists. It then builds the notification and posts it either at once or after
 * Glide fetches an image, with a click PendingIntent from createClickIntent keyed by the same id.
 * handleFCMBundle records the push type, account id and news fields in CommonUtils or in
 * Welcome.pendingIntent, then asks the current activity to check for the push. Alert codes of type
 * 101 reach the shown quote fragment through handleAlertCode on the main thread.
 */
package app.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import app.core.AppFacade
import app.market.global.QuoteHomeFragment as AlertContainerFragment
import com.dorravio.android.talrotia.screen.quote.StockQuoteFragment as AlertFragment
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.Welcome
import com.dorravio.android.talrotia.notifications.GCMNotificationService
import com.dorravio.android.talrotia.notifications.NotificationTrampolineActivity
import com.dorravio.android.talrotia.setting.level_two.SettingHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.talrotia.library.android.util.CommonUtils
import com.talrotia.library.android.util.ConfigurationUtils
import com.talrotia.library.external.utils.AuxiliaryUtil
import com.talrotia.library.external.utils.SettingLibHelper
import com.talrotia.library.marketquote.basefragments.FidoLoginActivity
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import timber.log.Timber

object BsNotificationUtils {

    // Id counter kept in preferences, wraps back to 1 after 1,000,000
    @JvmStatic
    fun nextNotificationId(context: Context): Int {
        // The counter lives under GCM_NUM in the private prefSetting file; an absent value reads
        // as 0, so the first id handed out is 1.
        val prefSetting: SharedPreferences = context.getSharedPreferences("prefSetting", Context.MODE_PRIVATE)
        var nid = prefSetting.getInt("GCM_NUM", 0)
        nid++
        if (nid > 1_000_000)
            nid = 1
        val editor = prefSetting.edit()
        editor.putInt("GCM_NUM", nid)
        // apply writes to disk in the background, but the new value is already visible to later
        // reads in this process.
        editor.apply()
        return nid
    }

    @OptIn(ExperimentalStdlibApi::class)
    @JvmStatic
    fun generateNotification(context: Context,  data: Bundle?) {
        // The id is taken first so that the posted notification and its PendingIntent request code
        // share it.
        val alertId = nextNotificationId(context)
        // Title starts as the app_name resource; a payload app_name replaces it only after the
        // channel check, so the channel is always named with the resource string.
        var title = context.getString(com.qualevik.fidosdklib.R.string.app_name)
        var message = ""
        val typeId = data?.getString("typeId") ?: ""
        data?.getString("message")?.let { message = it }
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        //if VERSION.SDK_INT >= 26: create notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is the package name; it is created again when absent or when its
            // stored name differs from the title ignoring case, and creating one with an existing
            // id updates its name.
            val channel = notificationManager?.getNotificationChannel(context.packageName)
            if (channel == null || !title.equals(channel.name.toString(), true)) {
                NotificationChannel(
                    context.packageName,
                    title,
                    NotificationManager.IMPORTANCE_HIGH
                ).let {
                    notificationManager?.createNotificationChannel(it)
                    Timber.i("generateNotification channel(\$${it.id}) created")
                }
            }
        }

        //color
        val color = runCatching {
            // A non-empty color entry wins; otherwise the bs_orange_push resource is written as
            // #AARRGGBB, e.g. 0xFFFF8800 becomes #ffff8800. Any parse failure, including a
            // malformed payload string, falls through to color 0.
            var colorStr =
                if (data?.containsKey("color") == true && data.get("color").toString().isNotEmpty())
                    data.get("color").toString() else
                    "#${ContextCompat.getColor(context, R.color.bs_orange_push).toHexString()}"
            Color.parseColor(colorStr)
        }.getOrNull() ?: 0
        val builder = NotificationCompat.Builder(context, context.packageName)
        data?.getString("app_name")?.let { if (it.isNotEmpty()) title = it }

        // The small icon is the my_fcm_icon int when the bundle has one, else fcm_push_icon;
        // BigTextStyle lets long messages expand.
        builder.setContentTitle( title )
            .setSmallIcon(if(data?.containsKey("my_fcm_icon") == true) data.getInt("my_fcm_icon") else R.drawable.fcm_push_icon)
            .setColor(color)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setContentText( message )
            .setAutoCancel(true)
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
        // Vibration follows the app setting; an empty pattern turns it off for this builder.
        if (SettingHelper.enable_vibration)
            builder.setDefaults(Notification.DEFAULT_VIBRATE)
        else
            builder.setVibrate(LongArray(0))

        // Without a NotificationManager nothing is posted, but the type 101 handling below still
        // runs.
        if (notificationManager != null) {
            // Using alertId as the request code keeps one PendingIntent per notification, so
            // FLAG_UPDATE_CURRENT does not overwrite the extras of earlier ones.
            builder.setContentIntent(createClickIntent(context, alertId, data))
            if (data?.containsKey("image_url") == true) {
                val notificationManager2 = notificationManager
                // Glide loads the image asynchronously and the notification is posted only from a
                // callback: with BigPictureStyle on success, or with the text style on failure.
                // This method therefore returns before it appears.
                Glide.with(context)
                    .asBitmap()
                    .load(data.getString("image_url"))
                    .into(object : CustomTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            builder.setStyle(
                                NotificationCompat.BigPictureStyle().bigPicture(resource)
                            )
                            notificationManager2.notify(alertId, builder.build())
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {}

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            notificationManager2.notify(alertId, builder.build())
                        }
                    })
            }
            else {
                val notification = builder.build()
                notificationManager.notify(alertId, notification)
            }
        }
        // Type 101 also forwards the payload's code to the quote screen, whether or not a
        // notification was posted.
        if(typeId == "101")
            handleAlertCode(data?.getString("code"))
    }

    /**
     * A null bundle does nothing. The stored pushTypeId decides the branch below, and the current
     * activity is then asked to look for the pending push.
     */
    @JvmStatic
    fun handleFCMBundle(data: Bundle?) {
        if (data != null) {
            val category = data.getString("category")
            // DEVICE_BIND and APP_APPROVAL categories, matched ignoring case, take precedence over
            // typeId as the push type.
            if("DEVICE_BIND".equals(category, true)
                || "APP_APPROVAL".equals(category, true))
                CommonUtils.pushTypeId = category
            else
                CommonUtils.pushTypeId = data.getString("typeId")

            // An empty or missing client_acc_id leaves the previously stored account id in place.
            data.getString("client_acc_id")?.let {
                if(it.isNotEmpty())
                    CommonUtils.pushClientAccId = it
            }

            Timber.i("handleFCMBundle ${CommonUtils.pushTypeId}")
            // Matching is on the uppercased type; a null type matches no branch, and only the
            // activity check below runs.
            when(CommonUtils.pushTypeId?.uppercase()) {
                "BS", "DEVICE_BIND", "APP_APPROVAL" ->{
                    data.let { bundle->
                        val intent = Intent()
                        // The whole payload is copied into an Intent kept on Welcome for later
                        // handling.
                        intent.putExtras(bundle)
                        Welcome.pendingIntent = intent
                    }
                }
                "105", "109", "205" -> {
                    CommonUtils.setPushNewsRefId(data.getString("refId"))
                    CommonUtils.setPushNewsTitle(data.getString("message"))
                    // Without a non-empty lang, the language falls back to SC when checkLan(1)
                    // holds and to TC otherwise.
                    CommonUtils.setPushNewsLang(
                        if (!(data.getString("lang")?.isNotEmpty() == true)) {
                            if(SettingLibHelper.checkLan(1)) "SC" else "TC"
                        } else
                            data.getString("lang")
                    )
                }
            }
            // A FidoLoginActivity is told directly and any other activity except Welcome uses the
            // static check; with Welcome or no activity nothing is triggered here.
            val curActivity = AuxiliaryUtil.getCurActivity()
            if (curActivity is FidoLoginActivity) {
                curActivity.checkBSPromoPush()
            }
            else if (curActivity !is Welcome && curActivity != null)
                FidoLoginActivity.checkBSPromoPushWithoutReceiver()
        }
    }

    /**
     * On Android 12 (S) and above a tap opens NotificationTrampolineActivity with the click
     * action; below that it starts GCMNotificationService with its click action. Both copy the
     * payload as extras and are marked immutable, and Android 12 requires that mutability be
     * declared.
     */
    fun createClickIntent(context: Context, alertId: Int, extras: Bundle?): PendingIntent {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getActivity(
                context,
                alertId,
                Intent(context, NotificationTrampolineActivity::class.java).apply {
                    if (extras != null)
                        putExtras(extras)
                    action = "com.talrotia.android.mq.notification.click"
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                },
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        } else {
            PendingIntent.getService(
                context,
                alertId,
                Intent(context, GCMNotificationService::class.java).apply {
                    if (extras != null)
                        putExtras(extras)
                    action = GCMNotificationService.notificationClickAction
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                },
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
    }

    /**
     * Runs only for a non-empty code while logged in and while isHkQuoteTypeSs holds. The fragment
     * is looked up inside a main-thread coroutine, so it is the one current when that coroutine
     * runs.
     */
    fun handleAlertCode(code: String?) {
        if (!code.isNullOrEmpty() && AppFacade.isLoginOn() && ConfigurationUtils.isHkQuoteTypeSs()) {
            MainScope().launch {
                val frag = CommonUtils.mainFragment
                if (frag is AlertFragment)
                    frag.handleNotification(code)
                else if (frag is AlertContainerFragment) {
                    frag.quoteFragment?.handleNotification(code)
                }
            }
        }
    }

}
