/*
 * Decides what to do when the app returns from the background, based on the login case and on
 * whether both the HK and US same-day flags hold, and closes the quote TCP connection when the app
 * goes to the background. The atomic flag isHandlingBackgroundReconnection is the shared state.
 * Only the after-login same-day path sets it true, and every other path clears it. On that path, a
 * pending logout is checked first and then token expiry. Either one logs out and posts message 13
 * a second later; otherwise message 2 is sent. When the day has changed, the before-login cases
 * reload the free token and 108 data, and the after-login case reloads the 108 data and logs out.
 */
package com.talrotia.library.android.util

import android.content.Context
import androidx.annotation.Keep
import com.talrotia.library.utilities.ThreadUtil
import logging.Logger2
import login.LoginManager
import app.chart.QuoteNetwork
import java.util.concurrent.atomic.AtomicBoolean

@Keep
object BackgroundHandlingUtil {

    enum class HandleCase {
        CASE_FROM_BACKGROUND_BEFORE_LOGIN,
        CASE_FROM_BACKGROUND_BEFORE_LOGIN_STREAMING,
        CASE_FROM_BACKGROUND_AFTER_LOGIN,
    }

    /**
     * Atomic so that threads see a single value. The reconnect branch of handleBackFromBackground
     * leaves it true, and nothing in this object clears it there.
     */
    private val isHandlingBackgroundReconnection = AtomicBoolean(false)

    // region Getters/Setters

    @JvmStatic
    fun isHandlingBackgroundReconnection(): Boolean {
        return isHandlingBackgroundReconnection.get()
    }

    @JvmStatic
    fun setHandlingBackgroundReconnection(isHandlingBackgroundReconnection: Boolean) {
        // The parameter shadows the property of the same name, so the object name is needed to
        // reach the AtomicBoolean.
        BackgroundHandlingUtil.isHandlingBackgroundReconnection.set(isHandlingBackgroundReconnection)
        Logger2.i("isHandlingBackgroundReconnection -> $isHandlingBackgroundReconnection")
    }

    // endregion

    /**
     * Check if before background reached sign out time
     */
    private fun checkTimeToLogout(context: Context): Boolean {
        Logger2.i("checkTimeToLogout")

        // The pending logout is cleared before logging out, so a later return from the background
        // does not log out a second time.
        return if (LoginManager.timeToLogout) {
            setHandlingBackgroundReconnection(false)
            LoginManager.timeToLogout = false
            LoginManager.goToLogout(context)
            ThreadUtil.postDelay(1000L) {
                CommonUtils.sendMessage(13)
            }
            true
        } else {
            false
        }
    }

    /**
     * Check if before background reached token expired time
     */
    private fun checkVerifyUserTokenExpired(context: Context): Boolean {
        Logger2.i("checkVerifyUserTokenExpired")

        // Same outcome as checkTimeToLogout, except there is no LoginManager flag to reset.
        if (isVerifyUserTokenExpired()) {
            Logger2.i("handleFromBackgroundInMain after Login token expired")
            setHandlingBackgroundReconnection(false)
            LoginManager.goToLogout(context)
            ThreadUtil.postDelay(1000L) {
                CommonUtils.sendMessage(13)
            }
            return true
        } else {
            return false
        }
    }

    /**
     * Returns true if token expired.
     */
    private fun isVerifyUserTokenExpired(): Boolean {
        // The !! throws if iqLoginId is null. An empty id counts as not expired, so isTokenExpired
        // is never called with it.
        val token = LoginManager.iqLoginId!!
        return token.isNotEmpty() && UMSVerifyUserUtil.isTokenExpired(token)
    }

    /*
     * Region background to foreground
     */

    @JvmStatic
    fun handleBackFromBackground(
        context: Context,
        case: HandleCase,
        isSameDayHK: Boolean,
        isSameDayUS: Boolean,
    ) {
        // Both markets must be on the same day. For example, isSameDayHK true and isSameDayUS
        // false takes the else branch.
        if (isSameDayHK && isSameDayUS) {
            Logger2.i("handleFromBackgroundInMain isSameDay")
            when (case) {
                HandleCase.CASE_FROM_BACKGROUND_BEFORE_LOGIN,
                HandleCase.CASE_FROM_BACKGROUND_BEFORE_LOGIN_STREAMING -> {
                    setHandlingBackgroundReconnection(false)
                    CommonUtils.sendMessage(5)
                }

                HandleCase.CASE_FROM_BACKGROUND_AFTER_LOGIN -> {
                    setHandlingBackgroundReconnection(true)
                    // The chain stops at the first check that returns true. If the logout time and
                    // token expiry both hold, only checkTimeToLogout acts, so goToLogout runs
                    // once.
                    if (checkTimeToLogout(context)) {
                        Logger2.i("handleFromBackgroundInMain afterLogin isTimeToLogout")
                    } else if (checkVerifyUserTokenExpired(context)) {
                        Logger2.i("handleFromBackgroundInMain afterLogin token expired")
                    } else {
                        Logger2.i("handleFromBackgroundInMain afterLogin reconnectTCP")
                        CommonUtils.sendMessage(2)
                    }
                }
            }

        } else {
            Logger2.i("handleFromBackgroundInMain !isSameDay")
            // Cleared up front for every case on the day-changed path.
            setHandlingBackgroundReconnection(false)
            when (case) {
                HandleCase.CASE_FROM_BACKGROUND_BEFORE_LOGIN -> {
                    initTokenAnd108(context, isSameDayHK, isSameDayUS)
                    Logger2.i("handleFromBackgroundInMain before Login refresh bmp data")
                    // Only the page refresh is skipped when blocked; the token and 108 data are
                    // still reloaded.
                    if (!CommonUtils.isPageRefreshBlocked) {
                        CommonUtils.mainFragment?.refreshBmpDataForCurPage()
                    }
                }

                HandleCase.CASE_FROM_BACKGROUND_BEFORE_LOGIN_STREAMING -> {
                    initTokenAnd108(context, isSameDayHK, isSameDayUS)
                    CommonUtils.sendMessage(5)
                }

                HandleCase.CASE_FROM_BACKGROUND_AFTER_LOGIN -> {
                    // Reloads the 108 data without a free token and then logs out.
                    Bmp108Loader.initBmp108Data(isSameDayHK, isSameDayUS)
                    LoginManager.goToLogout(context)
                }
            }
        }
    }

    /*
     * Region foreground to background
     */

    @JvmStatic
    fun handleGoToBackground(context: Context) {
        Logger2.i("handleToBackgroundInMain")
        // Only closes the connection; the reconnection flag is not touched here.
        QuoteNetwork.closeTCPConnectionForReconnect()
    }

    /**
     * Loads the free token before the 108 data, in that order.
     */
    private fun initTokenAnd108(
        context: Context,
        isSameDayHK: Boolean,
        isSameDayUS: Boolean,
    ) {
        Logger2.i("handleFromBackgroundInMain before Login get free token")
        Bmp108Loader.initFreeToken(context)

        Logger2.i("handleFromBackgroundInMain before Login get bmp 108")
        Bmp108Loader.initBmp108Data(isSameDayHK, isSameDayUS)
    }
}
