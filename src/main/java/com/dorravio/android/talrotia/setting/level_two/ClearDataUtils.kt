/*
 * Wipes several locally stored caches and then restarts the app, either at once or after a
 * countdown dialog. showDialog opens a ClearDataDialog whose timer or restart button calls
 * clearData, which runs each clear step in turn on a background coroutine and ends by relaunching
 * the app. Suspending steps switch to Dispatchers.IO and the relaunch switches to the main thread.
 * The object keeps the last shown dialog so a new call can close an open one first.
 */
package com.dorravio.android.talrotia.setting.level_two

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.CountDownTimer
import android.util.TypedValue
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.bs_data.BsCcogCache
import com.dorravio.android.talrotia.domain_switching.ConnectionRouteSwitchingUtils
import com.dorravio.android.request.server.UrlConfigCacheManager
import com.talrotia.library.android.util.CommonUtils
import com.talrotia.library.android.util.UMSVerifyUserUtil
import app.request.BsSessionTokenUtil
import logging.Logger2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object ClearDataUtils {

    private val preservedKeys = listOf("lastTradingDay", "lastTradingDayUS")

    /**
     * Waits 300 ms on the main thread, then starts the package's launch intent with NEW_TASK and
     * CLEAR_TASK from the current activity and calls exit on the app status if there is one. With
     * no launch intent nothing happens, and any exception is caught into the returned Result
     * instead of being thrown.
     */
    private suspend fun reLaunchApp(context: Context): Result<Unit> = withContext(Dispatchers.Main) {
        delay(300)
        Logger2.i("reLaunchApp")
        runCatching<Unit> {
            context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
                val newIntent = it.apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                           Intent.FLAG_ACTIVITY_CLEAR_TASK
                }
                CommonUtils.currentActivity.startActivity(newIntent)
                CommonUtils.getAppStatus()?.exit()
            }
        }
    }

    /**
     * Holds the dialog returned by the last showDialog call so a later call can close it before
     * opening another.
     */
    @SuppressLint("StaticFieldLeak")
    private var currentDialog: ClearDataDialog? = null

    @JvmStatic
    fun showDialog(context: Context) {
        // Dismissing the old dialog also cancels its timer through its dismiss listener, so an
        // earlier countdown cannot still fire clearData.
        currentDialog?.apply {
            if (isShowing()) dismiss()
        }
        currentDialog = ClearDataDialog(context).show()
    }

    fun clear108Cache(context: Context) {
        Logger2.i("clear108Cache")
        // runCatching swallows failures, so the remaining steps in clearData still run.
        runCatching {
            context.getSharedPreferences("108Data", Context.MODE_PRIVATE)
                .edit()
                .clear()
                .apply()
        }
    }

    fun clearFenneLixCache(context: Context) {
        Logger2.i("clearFenneLixCache")
        BsCcogCache.clearData(context)
    }

    suspend fun clearBsSessionTokenCache() = withContext(Dispatchers.IO) {
        Logger2.i("clearBsSessionTokenCache")
        BsSessionTokenUtil.clearSessionToken()
    }

    suspend fun clearConnectionRouteCache() = withContext(Dispatchers.IO) {
        Logger2.i("clearConnectionRouteCache")
        ConnectionRouteSwitchingUtils.clearCache()
    }

    /**
     * Steps run in the listed order, and each suspending one finishes before the next starts. The
     * relaunch comes last, so the app restarts only after every clear call has returned. The
     * returned Job lets a caller wait for or cancel the sequence.
     */
    fun clearData(context: Context): Job = CoroutineScope(Dispatchers.IO).launch {
        Logger2.i("start clearData")
        clearBsSessionTokenCache()
        clearPrefAll(context)
        clear108Cache(context)
        clearNewsCommentaryCache(context)
        clearFenneLixCache(context)
        clearVerifyUserCache()
        clearUrlConfigCache()
        clearConnectionRouteCache()
        reLaunchApp(context)
    }

    fun clearNewsCommentaryCache(context: Context){
        Logger2.i("clearNewsCommentaryCache")
        runCatching {
            context.getSharedPreferences("news_commentary_json", Context.MODE_PRIVATE)
                .edit()
                .clear()
                .apply()
        }
    }

    fun clearPrefAll(context: Context) {
        Logger2.i("clearPrefAll")

        context.getSharedPreferences("PrefAll", Context.MODE_PRIVATE)
            ?.let { prefs ->
                preservedKeys.forEach { key ->
                    runCatching {
                        prefs.edit().remove(key).apply()
                    }
                }
            }
    }

    suspend fun clearUrlConfigCache() = withContext(Dispatchers.IO) {
        Logger2.i("clearUrlConfigCache")
        UrlConfigCacheManager.clear()
    }

    suspend fun clearVerifyUserCache() = withContext(Dispatchers.IO) {
        Logger2.i("clearVerifyUserCache")
        UMSVerifyUserUtil.clear()
    }

    private class ClearDataDialog(
        private val hostContext: Context
    ) {
        private val messageView = TextView(hostContext)
        private val dialog: AlertDialog
        private val countDownTimer: CountDownTimer

        init {
            messageView.text = messageView.context.getString(R.string.com_talrotia_setting_clear_msg)
                .format(5)
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
            messageView.setTextColor(Color.BLACK)
            messageView.setPadding(60, 60, 20, 0)

            // Counts down 6000 ms and ticks each second. onTick shows whole seconds left by
            // truncation, so 4999 ms left gives 4.
            countDownTimer = object : CountDownTimer(6000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    messageView.text = hostContext.getString(R.string.com_talrotia_setting_clear_msg)
                        .format((millisUntilFinished / 1000f).toInt())
                }

                // dialog is assigned later in init, but onFinish runs only after show starts the
                // timer, so dialog is set by then.
                override fun onFinish() {
                    dialog.dismiss()
                    clearData(hostContext)
                }
            }

            // The dialog is not cancelable, so a back press or outside tap cannot close it. Cancel
            // has no listener and only dismisses, and the dismiss listener then stops the timer so
            // no clear happens.
            dialog = AlertDialog.Builder(hostContext)
                .setView(messageView)
                .setCancelable(false)
                .setNegativeButton(R.string.com_talrotia_setting_cancel, null)
                .setPositiveButton(R.string.com_talrotia_setting_restart) { _, _ ->
                    dismiss()
                    // Cancelling here stops onFinish from starting a second clearData.
                    countDownTimer.cancel()
                    clearData(hostContext)
                }
                .setOnDismissListener {
                    countDownTimer.cancel()
                }
                .create()
        }

        /**
         * Returns this wrapper so showDialog can store it in currentDialog.
         */
        fun show() = apply {
            dialog.show()
            countDownTimer.start()
        }

        fun isShowing() = dialog.isShowing

        fun dismiss() {
            dialog.dismiss()
        }
    }
}
