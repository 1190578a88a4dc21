/*
 * Handles recovery from a lost streaming connection by showing a reconnect dialog and, on request,
 * fetching fresh HK and/or US streaming IPs, then reporting the result to a
 * ReconnectActionListener. The dialog entry points hand work to ThreadUtil.launchInThread. They
 * refuse to proceed while a dialog is showing or while reconnectLock.tryLock fails, store the new
 * dialog in the shared reconnectDialog field and post the show call through launchInUIThread.
 * reconnect runs performReconnect, which rejects logout or expired-token cases and attempts of
 * three or more before choosing a request by type. The IP callbacks store the returned address in
 * StreamingIPAPIImpl, may change the enterprise-streaming flag and run LoginManager's upgrade or
 * downgrade before calling the listener.
 */
package com.dorravio.android.talrotia.reconnect

import android.content.Context
import androidx.fragment.app.FragmentManager
import app.network.ResultCallback
import com.dorravio.android.request.login.ip_request.StreamingIPAPIImpl
import com.talrotia.library.android.util.CommonUtils
import com.talrotia.library.android.util.ConfigurationUtils
import com.talrotia.library.android.util.UMSVerifyUserUtil
import com.talrotia.library.android.util.UserInfoUtil
import com.talrotia.library.external.utils.AuxiliaryUtil
import com.talrotia.library.utilities.ThreadUtil
import logging.Logger2
import login.LoginManager

object ReconnectManager {
    
    /**
     * Each reconnect ends in exactly one of these calls. onFailed(true) comes from the logout or
     * token check, the attempt limit and any US request failure. onFailed(false) comes from an HK
     * result for a user with neither level-2 nor enterprise streaming.
     */
    interface ReconnectActionListener {
        fun onSuccess(reconnectType: ReconnectDialog.ReconnectType)
        fun onFailed(isIntercept: Boolean)
        fun onDowngrade(reconnectType: ReconnectDialog.ReconnectType)
        fun onUpgrade(reconnectType: ReconnectDialog.ReconnectType)
    }
    
    /**
     * Written by the dialog paths and read later by the UI-thread show call, so the task shows
     * whatever the field holds when it runs.
     */
    private var reconnectDialog: ReconnectDialog? = null
    /**
     * Shared by both dialog entry points. A dialog is only built after tryLock returns true, and
     * unlock() is the public way to release it.
     */
    private var reconnectLock = CustomLock(3000L, false)
    
    /**
     * Delegates to the lock's own countdown. No state in this object changes here.
     */
    fun startReconnectTimer() {
        reconnectLock.startCountDown()
    }
    
    @JvmStatic
    fun displayReconnectDialog() {
        ThreadUtil.launchInThread(::showReconnectDialog)
    }
    
    @JvmStatic
    fun displayReconnectDialog(tcpType: Int) {
        // tcpType is passed through unchanged. Its meaning is settled in showTypedReconnectDialog.
        ThreadUtil.launchInThread({ showTypedReconnectDialog(tcpType) })
    }
    
    /**
     * Every refusal or error is thrown inside runCatching and only logged, so callers never see an
     * exception and no dialog appears.
     */
    private fun showReconnectDialog() {
        runCatching {
            // The showing check comes before tryLock, so a visible dialog is rejected without
            // touching the lock.
            if (reconnectDialog?.isShowing() == true) throw Exception("ReconnectDialog is showing")
            if (!reconnectLock.tryLock()) throw Exception("Reconnection is Locked")
            
            // The FragmentManager is fetched before the field is replaced. If it fails,
            // reconnectDialog keeps its previous value.
            val fragmentManager = getFragmentManager()
            // The type flag picks the no-argument factory. Otherwise the dialog is created with 0,
            // the same value the typed path maps to "HK" in its log.
            reconnectDialog = if (ConfigurationUtils.isUSQuoteTypeSs()) {
                ReconnectDialog.newInstance()
            } else {
                ReconnectDialog.newInstance(0)
            }
            
            ThreadUtil.launchInUIThread { showDialogInUi(fragmentManager) }
        }.onFailure { error ->
            Logger2.w(error, "displayReconnectDialog failed")
        }
    }
    
    /**
     * Applies the same showing and lock checks as showReconnectDialog, then validates tcpType
     * against the US quote configuration.
     */
    private fun showTypedReconnectDialog(tcpType: Int) {
        runCatching {
            if (reconnectDialog?.isShowing() == true) throw Exception("ReconnectDialog is showing")
            if (!reconnectLock.tryLock()) throw Exception("Reconnection is Locked")
            
            val fragmentManager = getFragmentManager()
            // Types 1 and 2 require isUSQuoteTypeSs(). For example, tcpType 1 without it throws
            // "Invalid access right", which is logged with market name "US". Any other value,
            // including 0, is passed straight to newInstance.
            reconnectDialog = when (tcpType) {
                1 -> {
                    if (!ConfigurationUtils.isUSQuoteTypeSs()) throw Exception("Invalid access right")
                    ReconnectDialog.newInstance(1)
                }
                2 -> {
                    if (!ConfigurationUtils.isUSQuoteTypeSs()) throw Exception("Invalid access right")
                    ReconnectDialog.newInstance(2)
                }
                else -> ReconnectDialog.newInstance(tcpType)
            }
            
            ThreadUtil.launchInUIThread { showTypedDialogInUi(fragmentManager) }
        }.onFailure { error ->
            val marketName = when (tcpType) {
                0 -> "HK"
                1 -> "US"
                2 -> "US_Pre"
                else -> ""
            }
            Logger2.w(error, "displayReconnectDialog (%s) failed", marketName)
        }
    }
    
    private fun showDialogInUi(fragmentManager: FragmentManager) {
        // The dialog paths assign the field before posting this call, which is what the non-null
        // assertion relies on.
        reconnectDialog!!.show(fragmentManager)
    }
    
    private fun showTypedDialogInUi(fragmentManager: FragmentManager) {
        reconnectDialog!!.show(fragmentManager)
    }
    
    @Throws(Exception::class)
    fun getFragmentManager(): FragmentManager {
        return runCatching {
            AuxiliaryUtil.getCurActivity().supportFragmentManager
        }.getOrNull() ?: throw Exception("Error getting fragment manager")
    }
    
    fun reconnect(
        context: Context,
        reconnectType: ReconnectDialog.ReconnectType,
        reconnectAttempt: Int,
        actionListener: ReconnectActionListener
    ) {
        ThreadUtil.launchInThread {
            performReconnect(actionListener, reconnectAttempt, context, reconnectType)
        }
    }
    
    /**
     * Rejections run in a fixed order. The logout and token check comes first, then the attempt
     * limit, then the per-type request, so an expired token fails without downgrading even at
     * attempt 5.
     */
    private fun performReconnect(
        actionListener: ReconnectActionListener,
        reconnectAttempt: Int,
        context: Context,
        reconnectType: ReconnectDialog.ReconnectType
    ) {
        Logger2.i("start reconnect")
        if (LoginManager.isTimeToLogout() || UMSVerifyUserUtil.isTokenExpired(LoginManager.iqLoginId)) {
            Logger2.w("go to logout || token expired")
            failAndLogout(actionListener)
            return
        }
        
        // The limit is inclusive. Attempt 2 still reconnects, while attempt 3 downgrades the user
        // and then reports onFailed(true) once LoginManager's downgrade completes.
        if (reconnectAttempt >= 3) {
            Logger2.w("reconnectAttempt >= 3 --> downgrade user")
            downgradeUser(context) { failAndLogout(actionListener) }
            return
        }
        
        when (reconnectType) {
            ReconnectDialog.ReconnectType.HK -> {
                Logger2.i("start reconnect HK streaming")
                requestHkStreaming(context, actionListener)
            }
            ReconnectDialog.ReconnectType.US -> {
                Logger2.i("start reconnect US streaming")
                requestUsStreaming(
                    context,
                    onSuccess = { notifyUsSuccess(actionListener) },
                    onFailed = { isIntercept -> notifyUsFailure(actionListener, isIntercept) }
                )
            }
            // ALL only requests both markets when the US quote type flag is set. Otherwise it
            // behaves exactly like HK and reports with type HK.
            ReconnectDialog.ReconnectType.ALL -> {
                if (ConfigurationUtils.isUSQuoteTypeSs()) {
                    Logger2.i("start reconnect BOTH streaming")
                    reconnectBoth(context, actionListener)
                } else {
                    Logger2.i("start reconnect HK streaming")
                    requestHkStreaming(context, actionListener)
                }
            }
        }
    }
    
    /**
     * Always reports isIntercept = true.
     */
    private fun failAndLogout(actionListener: ReconnectActionListener) {
        actionListener.onFailed(true)
    }
    
    // Requests the US streaming IP first, then the HK one whatever the US outcome
    fun reconnectBoth(
        context: Context,
        actionListener: ReconnectActionListener
    ) {
        // The lambda receives the US outcome, but startHkStreamingForUs starts the same HK request
        // for either value. The final listener call comes only from BothStreamingIpCallback.
        val onUsStreamingResult: (usSuccess: Boolean) -> Unit = { startHkStreamingForUs(context, actionListener, it) }
        requestUsStreaming(
            context,
            onSuccess = { completeWithTrue(onUsStreamingResult) },
            onFailed = { completeWithFalse(onUsStreamingResult, it) }
        )
    }
    
    /**
     * Uses the selected server region and the level-2 flag, the same arguments as
     * requestHkStreaming, but a callback that reports type ALL.
     */
    private fun startHkStreamingForUs(context: Context, actionListener: ReconnectActionListener, usSuccess: Boolean) {
        StreamingIPAPIImpl.requestHKStreamingIP(
            context,
            BothStreamingIpCallback(actionListener, context),
            UserInfoUtil.getSelectedServerRegion(),
            ConfigurationUtils.isHkQuoteStreamingLevel2()
        )
    }
    
    private fun completeWithTrue(onUsStreamingResult: (Boolean) -> Unit) {
        onUsStreamingResult(true)
    }
    
    /**
     * The US isIntercept value stops here. Only false is forwarded.
     */
    private fun completeWithFalse(onUsStreamingResult: (Boolean) -> Unit, isIntercept: Boolean) {
        onUsStreamingResult(false)
    }
    
    private fun invokeCallback(action: () -> Unit) {
        action()
    }
    
    /**
     * A thin wrapper around requestUSStreamingIP. It is shared by the US-only path and
     * reconnectBoth, which pass different lambdas.
     */
    fun requestUsStreaming(
        context: Context,
        onSuccess: () -> Unit,
        onFailed: (isIntercept: Boolean) -> Unit
    ) {
        StreamingIPAPIImpl.requestUSStreamingIP(
            context,
            UsStreamingIpCallback(onSuccess, onFailed)
        )
    }
    
    private fun notifyUsSuccess(actionListener: ReconnectActionListener) {
        actionListener.onSuccess(ReconnectDialog.ReconnectType.US)
    }
    
    private fun notifyUsFailure(actionListener: ReconnectActionListener, isIntercept: Boolean) {
        actionListener.onFailed(isIntercept)
    }
    
    fun requestHkStreaming(
        context: Context,
        actionListener: ReconnectActionListener
    ) {
        StreamingIPAPIImpl.requestHKStreamingIP(
            context,
            HkStreamingIpCallback(actionListener, context),
            UserInfoUtil.getSelectedServerRegion(),
            ConfigurationUtils.isHkQuoteStreamingLevel2()
        )
    }
    
    /**
     * The enterprise flag is cleared before LoginManager's downgrade starts, so code reading it
     * during the downgrade already sees false. onComplete runs from LoginManager's completion
     * callback.
     */
    fun downgradeUser(context: Context, onComplete: () -> Unit) {
        ConfigurationUtils.setUsingEnterpriseStreaming(false)
        LoginManager.handleLv1UserDowngrade(context) { invokeCallback(onComplete) }
    }
    
    /**
     * Accepts any response, including null, and stores it without checking it. The failure path
     * always reports true.
     */
    internal class UsStreamingIpCallback(
        private val onSuccess: () -> Unit,
        private val onFailed: (Boolean) -> Unit
    ) : ResultCallback<String> {
        
        override fun onResponse(response: String?) {
            Logger2.i("requestUSStreamingIP response: $response")
            StreamingIPAPIImpl.USStreamingIP = response
            onSuccess()
        }
        
        override fun onFailure(t: Throwable) {
            Logger2.w(t, "requestUSStreamingIP failed")
            onFailed(true)
        }
    }
    
    /**
     * The decision table for a valid IP is as follows. Level-2 users succeed with the flag
     * untouched. Users with enterprise streaming succeed. Anyone else gets the flag set and
     * LoginManager's level-1 upgrade, then onUpgrade. An invalid IP or a request failure fails
     * plain users with false and downgrades level-2 or enterprise users.
     */
    internal class HkStreamingIpCallback(
        private val actionListener: ReconnectActionListener,
        private val context: Context
    ) : ResultCallback<String> {
        
        override fun onResponse(response: String?) {
            Logger2.d("requestHKStreamingIP response: $response")
            if (StreamingIPAPIImpl.isValidIP(response)) {
                Logger2.i("requestHKStreamingIP [Valid] IP")
                StreamingIPAPIImpl.HKStreamingIP = response
                // Level 2 is checked first, so a level-2 user with enterprise streaming off still
                // succeeds without the flag being set.
                if (ConfigurationUtils.isHkQuoteStreamingLevel2()) {
                    Logger2.i("requestHKStreamingIP [Valid] Lv2 User Streaming continue")
                    actionListener.onSuccess(ReconnectDialog.ReconnectType.HK)
                    return
                }
                // In this branch the flag is already true, so the setter only rewrites the same
                // value.
                if (ConfigurationUtils.isUsingEnterpriseStreaming()) {
                    Logger2.i("requestHKStreamingIP [Valid] Lv1 User Streaming continue")
                    ConfigurationUtils.setUsingEnterpriseStreaming(true)
                    actionListener.onSuccess(ReconnectDialog.ReconnectType.HK)
                } else {
                    Logger2.i("requestHKStreamingIP [Valid] RT User Upgrade")
                    // The flag is set before the upgrade runs, and the listener hears onUpgrade
                    // only after handleLevel1UserUpgrade calls back.
                    ConfigurationUtils.setUsingEnterpriseStreaming(true)
                    LoginManager.handleLevel1UserUpgrade(context) { notifyUpgradeHk(actionListener) }
                }
                return
            }
            Logger2.i("requestHKStreamingIP [Invalid] IP")
            // Level-2 and enterprise users are not failed here. They fall through to the
            // downgrade.
            if (!ConfigurationUtils.isHkQuoteStreamingLevel2() &&
                !ConfigurationUtils.isUsingEnterpriseStreaming()
            ) {
                Logger2.i("requestHKStreamingIP [Invalid] RT User Continue")
                actionListener.onFailed(false)
                return
            }
            Logger2.i("requestHKStreamingIP [Invalid] Lv2/Lv1 User Downgrade")
            downgradeUser(context) { notifyDowngradeHkOnInvalid(actionListener) }
        }
        
        /**
         * A transport failure is treated the same as an invalid IP. Both downgrade paths send the
         * same listener call.
         */
        override fun onFailure(t: Throwable) {
            Logger2.w(t, "requestHKStreamingIP failed All User Downgrade")
            if (!ConfigurationUtils.isHkQuoteStreamingLevel2() &&
                !ConfigurationUtils.isUsingEnterpriseStreaming()
            ) {
                Logger2.i("requestHKStreamingIP [Invalid] RT User Continue")
                actionListener.onFailed(false)
                return
            }
            Logger2.i("requestHKStreamingIP [Invalid] Lv2/Lv1 User Downgrade")
            downgradeUser(context) { notifyDowngradeHk(actionListener) }
        }
        
        private fun notifyDowngradeHk(actionListener: ReconnectActionListener) {
            actionListener.onDowngrade(ReconnectDialog.ReconnectType.HK)
        }
        
        private fun notifyUpgradeHk(actionListener: ReconnectActionListener) {
            actionListener.onUpgrade(ReconnectDialog.ReconnectType.HK)
        }
        
        private fun notifyDowngradeHkOnInvalid(actionListener: ReconnectActionListener) {
            actionListener.onDowngrade(ReconnectDialog.ReconnectType.HK)
        }
    }
    
    /**
     * Follows the same decision table as HkStreamingIpCallback but reports type ALL. It only sees
     * the HK response, so the US outcome does not change which listener method fires.
     */
    internal class BothStreamingIpCallback(
        private val actionListener: ReconnectActionListener,
        private val context: Context
    ) : ResultCallback<String> {
        
        /**
         * Unlike the HK-only callback, the response is not logged before validation.
         */
        override fun onResponse(response: String?) {
            if (StreamingIPAPIImpl.isValidIP(response)) {
                Logger2.i("reconnectBothStreaming HK-Request [Valid] IP")
                StreamingIPAPIImpl.HKStreamingIP = response
                if (ConfigurationUtils.isHkQuoteStreamingLevel2()) {
                    Logger2.i("reconnectBothStreaming HK-Request [Valid] Lv2 User Streaming continue")
                    actionListener.onSuccess(ReconnectDialog.ReconnectType.ALL)
                    return
                }
                if (ConfigurationUtils.isUsingEnterpriseStreaming()) {
                    Logger2.i("reconnectBothStreaming HK-Request [Valid] Lv1 User Streaming continue")
                    ConfigurationUtils.setUsingEnterpriseStreaming(true)
                    actionListener.onSuccess(ReconnectDialog.ReconnectType.ALL)
                } else {
                    Logger2.i("reconnectBothStreaming HK-Request [Valid] RT User Upgrade")
                    ConfigurationUtils.setUsingEnterpriseStreaming(true)
                    LoginManager.handleLevel1UserUpgrade(context) { notifyUpgradeAll(actionListener) }
                }
                return
            }
            Logger2.i("reconnectBothStreaming HK-Request [Invalid] IP")
            if (!ConfigurationUtils.isHkQuoteStreamingLevel2() &&
                !ConfigurationUtils.isUsingEnterpriseStreaming()
            ) {
                Logger2.i("reconnectBothStreaming HK-Request [Invalid] RT User Continue")
                actionListener.onFailed(false)
                return
            }
            Logger2.i("reconnectBothStreaming HK-Request [Invalid] Lv2/Lv1 User Downgrade")
            downgradeUser(context) { notifyDowngradeAllOnInvalid(actionListener) }
        }
        
        /**
         * Follows the same rule as the invalid-IP branch. Plain users get onFailed(false), and
         * level-2 or enterprise users are downgraded before onDowngrade(ALL).
         */
        override fun onFailure(t: Throwable) {
            Logger2.w(t, "reconnectBothStreaming HK-Request failed All User Downgrade")
            if (!ConfigurationUtils.isHkQuoteStreamingLevel2() &&
                !ConfigurationUtils.isUsingEnterpriseStreaming()
            ) {
                Logger2.i("reconnectBothStreaming HK-Request [Invalid] RT User Continue")
                actionListener.onFailed(false)
                return
            }
            Logger2.i("reconnectBothStreaming HK-Request [Invalid] Lv2/Lv1 User Downgrade")
            downgradeUser(context) { notifyDowngradeAll(actionListener) }
        }
        
        private fun notifyDowngradeAll(actionListener: ReconnectActionListener) {
            actionListener.onDowngrade(ReconnectDialog.ReconnectType.ALL)
        }
        
        private fun notifyUpgradeAll(actionListener: ReconnectActionListener) {
            actionListener.onUpgrade(ReconnectDialog.ReconnectType.ALL)
        }
        
        private fun notifyDowngradeAllOnInvalid(actionListener: ReconnectActionListener) {
            actionListener.onDowngrade(ReconnectDialog.ReconnectType.ALL)
        }
    }
    
    @JvmStatic
    fun unlock() {
        // Any exception thrown by the lock's unlock is discarded, so callers can call this without
        // checking the lock state.
        runCatching { reconnectLock.unlock() }
    }
}
