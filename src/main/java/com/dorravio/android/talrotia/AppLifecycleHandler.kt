/*
 * Reacts to the app moving between foreground and background by running the heavy work on a worker
 * thread and then reporting back to the listener on the main thread. Going to background records
 * the time, cancels the Bmp108 timer and tells the listener true. Coming back checks the trade day
 * and then either works out logout timing for a logged-in session or runs the company and version
 * checks before login, before telling the listener false. Both directions are ignored while a
 * login is in progress. The inBackground flag lets each direction run only once until the opposite
 * one has run.
 */
package com.dorravio.android.talrotia

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.dorravio.android.talrotia.reconnect.ReconnectManager
import com.dorravio.android.talrotia.setting.level_two.SettingHelper
import com.talrotia.library.android.util.BackgroundHandlingUtil
import com.talrotia.library.android.util.Bmp108Loader
import com.talrotia.library.android.util.CommonUtils
import com.talrotia.library.android.util.ConfigurationUtils
import com.talrotia.library.android.util.TradeDayUtil
import com.talrotia.library.component.TalroTiaToastManager
import com.talrotia.library.utilities.ThreadUtil
import logging.AppLogger
import login.LoginManager

internal class AppLifecycleHandler(private val appStatusListener: AppStatusListener) {
    /**
     * Guards against duplicates: a second to-background call with no return in between does
     * nothing, and the reverse also holds.
     */
    private var inBackground = false
    /**
     * Epoch millis of the last accepted move to background, or -1 before the first one; used to
     * work out whether the session should log out.
     */
    private var backgroundSince = -1L

    fun interface AppStatusListener {
        fun onAppStatusHandled(haveGoneToBackground: Boolean)
    }

    fun handleAppFromBackground(context: Context) {
        // If a to-background call was skipped because a login was in progress, this flag is still
        // false, so the matching return is skipped too.
        if (inBackground && !LoginManager.isLoggingIn()) {
            inBackground = false
            ThreadUtil.launchInThread { handleBackFromBackground(context) }
        }
    }

    fun handleAppToBackground(context: Context) {
        // Toasts are cleared on every call, even when the transition itself is ignored.
        TalroTiaToastManager.clear()
        if (!inBackground && !LoginManager.isLoggingIn()) {
            backgroundSince = System.currentTimeMillis()
            inBackground = true
            ThreadUtil.launchInThread { handleGoToBackground(context) }
        }
    }

    private fun handleBackFromBackground(context: Context) {
        AppLogger.i("handleAppFromBackground")

        // Index 0 is passed on as the HK same-day flag and index 1 as the US one.
        val sameDayFlags = TradeDayUtil.checkTradeDayInThread()
        if (CommonUtils.loginOn) {
            LoginManager.calculateTimeToLogout(backgroundSince, SettingHelper.timeout)
            // The timer restarts only when the session is not due to log out and the HK quote type
            // is not Ss; the background handling is scheduled either way.
            if (!(LoginManager.isTimeToLogout() || ConfigurationUtils.isHkQuoteTypeSs())) {
                Bmp108Loader.start108Timer(context, Bmp108Loader.refreshInterval)
            }
            scheduleBackFromBackground(
                context,
                BackgroundHandlingUtil.HandleCase.CASE_FROM_BACKGROUND_AFTER_LOGIN,
                sameDayFlags[0],
                sameDayFlags[1]
            )
        } else {
            // If no app status is available, nothing is scheduled and the listener is never told
            // that the app has returned.
            CommonUtils.getAppStatus()?.run {
                verifyCompany(context) {
                    checkVersion(context) {
                        // On this path, the timer starts only once both verifyCompany and
                        // checkVersion have invoked their callbacks.
                        Bmp108Loader.start108Timer(context, Bmp108Loader.refreshInterval)
                        scheduleBackFromBackground(
                            context,
                            if (!CommonUtils.isLevelOneLoginOn()) {
                                BackgroundHandlingUtil.HandleCase.CASE_FROM_BACKGROUND_BEFORE_LOGIN
                            } else {
                                BackgroundHandlingUtil.HandleCase.CASE_FROM_BACKGROUND_BEFORE_LOGIN_STREAMING
                            },
                            sameDayFlags[0],
                            sameDayFlags[1]
                        )
                    }
                }
            }
        }
    }

    private fun handleGoToBackground(context: Context) {
        AppLogger.i("handleAppToBackground")
        Bmp108Loader.cancelBmp108Timer()
        // This runs on the worker thread, so the listener and the background utility are called
        // through the main looper.
        mainHandler.post {
            // Passes true here; the return path passes false.
            appStatusListener.onAppStatusHandled(true)
            ReconnectManager.unlock()
            BackgroundHandlingUtil.handleGoToBackground(context)
        }
    }

    private fun scheduleBackFromBackground(
        context: Context,
        caseParam: BackgroundHandlingUtil.HandleCase,
        isSameDayHk: Boolean,
        isSameDayUs: Boolean
    ) {
        mainHandler.post {
            appStatusListener.onAppStatusHandled(false)
            BackgroundHandlingUtil.handleBackFromBackground(
                context,
                caseParam,
                isSameDayHk,
                isSameDayUs
            )
        }
    }

    companion object {
        /**
         * Shared by all instances and bound to the main looper, so posted work runs on the UI
         * thread.
         */
        private val mainHandler = Handler(Looper.getMainLooper())
    }
}
