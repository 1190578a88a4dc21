/*
 * Tracks whether the app is in the background and runs the matching work when it leaves or
 * returns. handleAppToBackground records the time, sets the flag, cancels the 108 timer on a
 * worker thread and then notifies the listener and BackgroundHandlingUtil on the main thread.
 * handleAppFromBackground clears the flag, checks the trade day, and branches on whether the user
 * is logged in. Both paths end on the main thread, where the listener is called before
 * BackgroundHandlingUtil. Both methods do nothing while a login is in progress.
 */
package com.dorravio.android.talrotia

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.dorravio.android.talrotia.reconnect.ReconnectManager
import com.dorravio.android.talrotia.setting.level_two.SettingHelper
import com.talrotia.library.android.util.BackgroundHandlingUtil
import com.talrotia.library.android.util.BackgroundHandlingUtil.HandleCase
import com.talrotia.library.android.util.Bmp108CacheManager
import com.talrotia.library.android.util.CommonUtils
import com.talrotia.library.android.util.ConfigurationUtils
import com.talrotia.library.android.util.TradeDayUtil
import com.talrotia.library.component.TalroTiaToastManager
import com.talrotia.library.utilities.ThreadUtil
import logging.Logger
import login.LoginManager

class AppBackgroundHandler(private val appStatusListener: AppStatusListener) {

    interface AppStatusListener {
        fun onAppStatusHandled(haveGoneToBackground: Boolean)
    }

    private var isInBackground = false
    /**
     * Stays -1 until the app first goes to the background; it is later passed to
     * calculateTimeToLogout along with SettingHelper.timeout.
     */
    private var backgroundTimestamp: Long = -1

    fun handleAppFromBackground(context: Context) {
        // While a login is running, the flag is left true, so a later call can still handle the
        // return.
        if (!isInBackground || LoginManager.isLoggingIn()) return
        isInBackground = false
        ThreadUtil.launchInThread {
            Logger.instance.i("handleAppFromBackground")
            // Elements 0 and 1 are passed on as flag0 and flag1, so the result must hold at least
            // two values.
            val b = TradeDayUtil.checkTradeDayInThread()
            if (CommonUtils.loginOn) {
                LoginManager.calculateTimeToLogout(backgroundTimestamp, SettingHelper.timeout)
                if (!LoginManager.isTimeToLogout() && !ConfigurationUtils.isHkQuoteTypeSs()) {
                    Bmp108CacheManager.start108Timer(context, Bmp108CacheManager.timerInterval)
                }
                postBackFromBackground(
                    context,
                    HandleCase.CASE_FROM_BACKGROUND_AFTER_LOGIN,
                    b[0],
                    b[1]
                )
            } else {
                // A null status ends the handling here, so neither the listener nor
                // BackgroundHandlingUtil is told about the return.
                val appStatus = CommonUtils.getAppStatus() ?: return@launchInThread
                // The timer restart and the post run only if verifyCompany and then checkVersion
                // both invoke their callbacks.
                appStatus.verifyCompany(context) {
                    appStatus.checkVersion(context) {
                        Bmp108CacheManager.start108Timer(context, Bmp108CacheManager.timerInterval)
                        postBackFromBackground(
                            context,
                            if (!CommonUtils.isLevelOneLoginOn()) HandleCase.CASE_FROM_BACKGROUND_BEFORE_LOGIN
                            else HandleCase.CASE_FROM_BACKGROUND_BEFORE_LOGIN_STREAMING,
                            b[0],
                            b[1]
                        )
                    }
                }
            }
        }
    }

    fun handleAppToBackground(context: Context) {
        // Toasts are cleared even when the rest of the method returns early.
        TalroTiaToastManager.clear()
        if (isInBackground || LoginManager.isLoggingIn()) return
        // The time and the flag are set on the calling thread, so a repeated call returns early
        // even before the worker runs.
        backgroundTimestamp = System.currentTimeMillis()
        isInBackground = true
        ThreadUtil.launchInThread {
            Logger.instance.i("handleAppToBackground")
            Bmp108CacheManager.cancelBmp108Timer()
            mainHandler.post {
                appStatusListener.onAppStatusHandled(true)
                ReconnectManager.unlock()
                BackgroundHandlingUtil.handleGoToBackground(context)
            }
        }
    }

    private fun postBackFromBackground(
        context: Context,
        handleCase: HandleCase,
        flag0: Boolean,
        flag1: Boolean
    ) {
        mainHandler.post {
            appStatusListener.onAppStatusHandled(false)
            BackgroundHandlingUtil.handleBackFromBackground(context, handleCase, flag0, flag1)
        }
    }

    companion object {
        /**
         * Shared by all instances; its posts run on the main looper.
         */
        private val mainHandler = Handler(Looper.getMainLooper())
    }
}
