/*
 * Builds and posts system notifications from push Bundles and applies a tapped push's Bundle to
 * shared app state. generateNotification takes a wrapping id from nextNotificationId and makes
 * sure a high-importance channel named after the app exists. It then builds the notification from
 * Bundle keys such as app_name, message, my_fcm_icon, color and image_url, and posts it at once or
 * after a Glide image load. handleFCMBundle copies the push type, client account and news fields
 * into CommonUtils, stores some bundles on Welcome.pendingIntent, then triggers the promo-push
 * check.
 */
@file:OptIn(ExperimentalStdlibApi::class)

package app.notifications

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import app.core.AppFacade
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.Welcome
import com.dorravio.android.talrotia.notifications.GCMNotificationService
import com.dorravio.android.talrotia.notifications.NotificationTrampolineActivity
import com.dorravio.android.talrotia.screen.quote.StockQuoteFragment
import com.dorravio.android.talrotia.setting.level_two.SettingHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.talrotia.library.android.util.CommonUtils
import com.talrotia.library.android.util.ConfigurationUtils
import com.talrotia.library.external.utils.AuxiliaryUtil
import com.talrotia.library.external.utils.SettingLibHelper
import com.talrotia.library.marketquote.basefragments.FidoLoginActivity
import logging.Logger
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.market.global.QuoteHomeFragment

object NotificationHelper {

    /**
     * Builds the PendingIntent for a notification tap: from SDK 31 it opens
     * [NotificationTrampolineActivity], below that it goes through [GCMNotificationService].
     */
    private fun buildContentIntent(context: Context, notificationId: Int, bundle: Bundle?): PendingIntent {
        val requestCode = notificationId
        // FLAG_IMMUTABLE exists from API 23, and from API 31 every PendingIntent needs a
        // mutability flag. FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent
        // with the same request code. Because the request code is the notification id, each live
        // notification keeps its own extras.
        val pendingIntentFlag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        // From API 31 the platform restricts starting activities from a service or receiver
        // launched by a notification tap, so the tap targets an activity directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val intent = Intent(context, NotificationTrampolineActivity::class.java)
            bundle?.let { intent.putExtras(it) }
            intent.action = "com.talrotia.android.mq.notification.click"
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
            return PendingIntent.getActivity(context, requestCode, intent, pendingIntentFlag)!!
        }
        val intent = Intent(context, GCMNotificationService::class.java)
        bundle?.let { intent.putExtras(it) }
        intent.action = GCMNotificationService.notificationClickAction
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        return PendingIntent.getService(context, requestCode, intent, pendingIntentFlag)!!
    }

    /**
     * Counts from 1 to 1,000,000 under GCM_NUM in prefSetting, then wraps. A stored 1,000,000
     * gives 1,000,001, which exceeds the limit, so 1 is saved and returned. Each call writes the
     * new value back before returning it.
     */
    private fun nextNotificationId(context: Context): Int {
        val prefs = context.getSharedPreferences("prefSetting", Context.MODE_PRIVATE)
        val next = (prefs.getInt("GCM_NUM", 0) + 1).let { if (it > 1_000_000) 1 else it }
        prefs.edit { putInt("GCM_NUM", next) }
        return next
    }

    /**
     * Does nothing for a null or empty code, when not logged in, or when the configuration check
     * fails. MainScope runs the block on the main thread, and fragments of any other type ignore
     * the code.
     */
    private fun handleAlertCode(code: String?) {
        if (!code.isNullOrEmpty() && AppFacade.isLoginOn() && ConfigurationUtils.isHkQuoteTypeSs()) {
            MainScope().launch {
                val fragment = CommonUtils.mainFragment
                if (fragment is StockQuoteFragment) {
                    fragment.handleNotification(code)
                } else if (fragment is QuoteHomeFragment) {
                    fragment.quoteFragment?.handleNotification(code)
                }
            }
        }
    }

    @JvmStatic
    fun generateNotification(context: Context, bundle: Bundle?) {
        val num = nextNotificationId(context)

        // app_name
        var app_name = context.getString(com.qualevik.fidosdklib.R.string.app_name)
        // typeId
        val typeId = if (bundle == null) {
            ""
        } else {
            bundle.getString("typeId", "")
        }
        // message
        val message = bundle?.getString("message") ?: ""

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is the package name. When no channel exists, or its name differs from
            // app_name ignoring case, it is created with the same id, which on the platform
            // updates an existing channel's name.
            val notificationChannel = notificationManager?.getNotificationChannel(context.packageName)
            if (notificationChannel == null || !app_name.equals(notificationChannel.name.toString(), true)) {
                val channel = NotificationChannel(
                    context.packageName,
                    app_name,
                    NotificationManager.IMPORTANCE_HIGH,
                )
                notificationManager?.createNotificationChannel(channel)
                Logger.i("generateNotification channel($${channel.id}) created")
            }
        }

        // A non-empty color value from the Bundle wins. Otherwise the bs_orange_push resource
        // becomes # plus eight hex digits, since Int.toHexString gives ARGB, which parseColor
        // accepts. Any parse failure yields 0.
        val color = runCatching {
            val colorString = bundle?.takeIf { it.containsKey("color") }?.let { b -> b["color"].toString().takeIf { it.isNotEmpty() } } ?:
                ("#" + ContextCompat.getColor(context, R.color.bs_orange_push).toHexString())
            Color.parseColor(colorString)
        }.getOrDefault(0)

        // The title falls back to the app_name resource when the Bundle's app_name is missing or
        // empty. The same message feeds both the collapsed text and the BigTextStyle.
        val builder = NotificationCompat.Builder(context, context.packageName)
            .setContentTitle(bundle?.getString("app_name").takeIf { !it.isNullOrEmpty() } ?: app_name)
            .setSmallIcon(if (bundle != null && bundle.containsKey("my_fcm_icon")) bundle.getInt("my_fcm_icon") else R.drawable.fcm_push_icon)
            .setColor(color)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setContentText(message)
            .setAutoCancel(true)
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setPriority(if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) Notification.PRIORITY_HIGH else NotificationCompat.PRIORITY_HIGH)

        if (SettingHelper.enable_vibration) builder.setDefaults(Notification.DEFAULT_VIBRATE) else builder.setVibrate(LongArray(0))

        // Without a notification manager nothing is posted, but the typeId 101 handling below
        // still runs.
        if (notificationManager != null) {
            builder.setContentIntent(buildContentIntent(context, num, bundle))

            // With an image URL the post waits for Glide. A failed load posts it without the image.
            if (bundle != null && bundle.containsKey("image_url")) {
                Glide.with(context).asBitmap().load(bundle.getString("image_url")).into(object : CustomTarget<Bitmap>() {
                    override fun onLoadCleared(placeholder: Drawable?) {}

                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
                        // BigPictureStyle replaces the BigTextStyle set earlier, so the expanded
                        // view shows the image instead of the long text.
                        builder.setStyle(NotificationCompat.BigPictureStyle().bigPicture(resource))
                        notificationManager.notify(num, builder.build())
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        notificationManager.notify(num, builder.build())
                    }
                })
            } else {
                notificationManager.notify(num, builder.build())
            }
        }

        // With an image URL this runs as soon as the load is started, without waiting for the
        // notification to be posted.
        if (typeId == "101") {
            handleAlertCode(bundle?.getString("code"))
        }
    }

    @JvmStatic
    fun handleFCMBundle(bundle: Bundle?) {
        if (bundle == null) return

        val category = bundle.getString("category")
        // For category DEVICE_BIND or APP_APPROVAL in any letter case, the category itself becomes
        // pushTypeId; otherwise typeId does, including when category is null. Example:
        // "app_approval" is stored as sent and still matched below after uppercasing.
        CommonUtils.pushTypeId = if (!category.equals("DEVICE_BIND", ignoreCase = true) && !category.equals("APP_APPROVAL", ignoreCase = true)) bundle.getString("typeId") else category
        // An empty or missing client_acc_id leaves the earlier pushClientAccId in place.
        bundle.getString("client_acc_id")?.takeIf { it.isNotEmpty() }?.let { CommonUtils.pushClientAccId = it }

        Logger.i("handleFCMBundle ${CommonUtils.pushTypeId}")

        when (CommonUtils.pushTypeId?.uppercase()) {
            "BS", "DEVICE_BIND", "APP_APPROVAL" -> Intent().apply {
                // The Bundle is stored on Welcome.pendingIntent as the extras of a bare Intent;
                // nothing is launched here.
                putExtras(bundle)
                Welcome.pendingIntent = this
            }

            "105", "109", "205" -> {
                CommonUtils.setPushNewsRefId(bundle.getString("refId"))
                CommonUtils.setPushNewsTitle(bundle.getString("message"))
                // A non-empty lang from the Bundle is used as sent; otherwise SC or TC is chosen
                // from SettingLibHelper.checkLan(1).
                val lang = bundle.getString("lang")?.takeIf { it.isNotEmpty() } ?: if (SettingLibHelper.checkLan(1)) "SC" else "TC"
                CommonUtils.setPushNewsLang(lang)
            }

            else -> {}
        }

        val curActivity = AuxiliaryUtil.getCurActivity()
        // If the current activity is a FidoLoginActivity, the check runs through that instance.
        // For any other non-null activity except Welcome it runs through the static variant. For
        // Welcome or null it does not run at all.
        when {
            curActivity is FidoLoginActivity -> curActivity.checkBSPromoPush()
            curActivity !is Welcome && curActivity != null -> FidoLoginActivity.checkBSPromoPushWithoutReceiver()
        }
    }
}
