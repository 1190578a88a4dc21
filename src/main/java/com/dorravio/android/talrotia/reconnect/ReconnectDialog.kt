/*
 * Shows a non-cancelable dialog while the quote TCP connections are closed and rebuilt, then
 * dismisses itself and hands control back to ReconnectManager's timer. onCreate reads the
 * reconnect type from the arguments and closes the matching connections. onStart then schedules
 * three ReconnectManager.reconnect calls, five seconds apart. The listener either dismisses the
 * dialog at once or, on success, starts a thread that polls buildTcpConnection every five seconds.
 * The timer, the polling thread and the reconnecting flag are shared across these steps, and
 * stopReconnect cancels them and clears the CommonUtils reconnecting flags for the type.
 */
package com.dorravio.android.talrotia.reconnect

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.chart.QuoteNetwork
import com.dorravio.android.talrotia.R
import com.talrotia.library.android.util.CommonUtils
import com.talrotia.library.utilities.ThreadUtil
import app.core.AppFacade
import logging.AppLogger
import login.LoginManager
import java.util.Timer
import java.util.TimerTask
import ui.dialog.BaseMessageDialog

class ReconnectDialog : DialogFragment() {

    /**
     * Dismissal is triggered from the timer task and the polling thread, so it is posted through
     * this main-looper handler.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var timer: Timer? = null
    /**
     * Guards startReconnectThread against starting a second polling thread. It is reset to false
     * in onStart.
     */
    private var reconnecting: Boolean = false

    private var reconnectThread: Thread? = null

    /**
     * Defaults to ALL until onCreate and onCreateView read the value from the arguments.
     */
    private var reconnectType: ReconnectType = ReconnectType.ALL

    private fun showLogoutPrompt(context: Context) {
        BaseMessageDialog.factory.showTwinButtonMessageDialog(context) {
            setTitle(R.string.com_talrotia_message)
            setMessage(R.string.com_talrotia_logout_req)
            setButtonLeft(R.string.com_talrotia_cancel)
            setButtonRight(R.string.com_talrotia_confirm) {
                // Stops the timer and the polling thread and clears the flags before the dialog is
                // dismissed and logout begins.
                stopReconnect()
                handler.post { dismissAndResume() }
                LoginManager.goToLogout(context)
            }
        }
    }

    private fun dismissAndResume() {
        try {
            dismissAllowingStateLoss()
            // Clears the reconnecting flags before ReconnectManager's timer is restarted on the UI
            // thread.
            resetTcpFlags(reconnectType)
            ThreadUtil.launchInUIThread {
                ReconnectManager.startReconnectTimer()
            }
        } catch (e: Throwable) { /* failures are ignored */
        }
    }

    fun isShowing(): Boolean {
        return dialog?.isShowing == true
    }

    fun stopReconnect() {
        timer?.cancel()
        reconnectThread?.interrupt()
        resetTcpFlags(reconnectType)
    }

    private fun isConnectionReady(reconnectType: ReconnectType): Boolean {
        val ready = when (reconnectType) {
            // For ALL, both index 0 and index 1 must connect. Because && short-circuits, a failed
            // index 0 means index 1 is not tried in that pass.
            ReconnectType.ALL -> QuoteNetwork.buildTcpConnection(0) &&
                        QuoteNetwork.buildTcpConnection(1)

            ReconnectType.HK -> QuoteNetwork.buildTcpConnection(0)
            ReconnectType.US -> QuoteNetwork.buildTcpConnection(1)
        }
        AppLogger.i("isConnectionReady -> $ready")
        return ready
    }

    private fun startReconnectThread(targetType: ReconnectType) {
        // A repeat onSuccess while a thread is already polling is ignored.
        if (reconnecting) return
        // Cancels the timer so no further reconnect attempts fire while this thread polls.
        timer?.cancel()
        reconnecting = true
        val thread = object : Thread() {
            override fun run() {
                var isConnected = isConnectionReady(targetType)
                // The loop ends on logout time, on interruption, or once the connection is ready.
                while (LoginManager.isTimeToLogout().not() && isInterrupted.not() && isConnected.not()) {
                    try {
                        sleep(5000)
                    } catch (e: Exception) {
                        AppLogger.w(e, "connectTCP failed")
                        // An interrupt during sleep lands here, and returning skips both
                        // resumeStreamingRequests and the dismissal.
                        return
                    }
                    isConnected = isConnectionReady(targetType)
                }
                // Also reached when logout time arrives or the interrupt flag is set between
                // sleeps, not only after a successful connection.
                resumeStreamingRequests()
                handler.post { dismissAndResume() }
            }
        }
        thread.start()
        reconnectThread = thread
    }

    private fun reconnect(context: Context, reconnectAttempt: Int) {
        ReconnectManager.reconnect(context, reconnectType, reconnectAttempt, object : ReconnectManager.ReconnectActionListener {
            override fun onDowngrade(reconnectType: ReconnectType) {
                AppLogger.i("reconnect callback onDowngrade")
                stopReconnect()
                handler.post { dismissAndResume() }
            }

            override fun onFailed(isIntercept: Boolean) {
                AppLogger.w("reconnect callback onFailed")
                // Only when isIntercept is true are the timer and polling thread stopped before
                // dismissal.
                if (isIntercept) stopReconnect()
                handler.post { dismissAndResume() }
            }

            override fun onSuccess(reconnectType: ReconnectType) {
                AppLogger.i("reconnect callback onSuccess $reconnectType")
                // Success does not dismiss the dialog here. The polling thread dismisses it once
                // isConnectionReady returns true.
                startReconnectThread(reconnectType)
            }

            override fun onUpgrade(reconnectType: ReconnectType) {
                AppLogger.i("reconnect callback onUpgrade")
                handler.post { dismissAndResume() }
            }
        })
    }

    private fun resumeStreamingRequests() {
        try {
            AppFacade.getCurrentMainFragment()?.apply {
                AppLogger.i("resumeStreamingRequests fragment -> ${this::class.java.simpleName}")
                // Refreshes the current main fragment so it re-requests its data over the rebuilt
                // connections.
                forceRefresh()
            }
        } catch (e: Throwable) { /* failures are ignored */ }
    }

    enum class ReconnectType(val code: Int) {
        ALL(0),
        HK(1),
        US(2);

        companion object {
            @JvmStatic
            fun mapCode(code: Int?): ReconnectType {
                // A null or unknown code falls back to ALL; for example, 2 gives US and 7 gives
                // ALL.
                return ReconnectType.entries.find { it.code == code } ?: ALL
            }

            // Maps a TCP connection type (0 = HK, 1 = US) to a reconnect type.
            @JvmStatic
            fun mapTCPType(type: Int?): ReconnectType {
                // Null or any other value gives ALL, so the no-argument newInstance covers both
                // connections.
                return when (type) {
                    0 -> HK
                    1 -> US
                    else -> ALL
                }
            }
        }
    }

    companion object Factory {
        fun newInstance(): ReconnectDialog {
            val dialog = ReconnectDialog()
            val bundle = Bundle()
            // mapTCPType(null) yields ALL, so code 0 is stored.
            val reconnectType = ReconnectType.mapTCPType(null)
            bundle.putInt("reconnectType", reconnectType.code)
            dialog.arguments = bundle
            return dialog
        }

        fun newInstance(tcpType: Int): ReconnectDialog {
            val dialog = ReconnectDialog()
            val bundle = Bundle()
            // For example, tcpType 1 maps to US and is stored as code 2, which mapCode turns back
            // into US.
            val reconnectType = ReconnectType.mapTCPType(tcpType)
            bundle.putInt("reconnectType", reconnectType.code)
            dialog.arguments = bundle
            return dialog
        }
    }

    // Dialog Fragment override

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the argument is missing, the ALL code is used.
        reconnectType = ReconnectType.mapCode(arguments?.getInt("reconnectType", ReconnectType.ALL.code))
        val closeTCPThread = object : Thread() {
            override fun run() {
                when (reconnectType) {
                    ReconnectType.ALL -> QuoteNetwork.closeTCPConnectionForReconnect()
                    ReconnectType.HK -> QuoteNetwork.closeTCPConnectionForReconnect(0)
                    ReconnectType.US -> QuoteNetwork.closeTCPConnectionForReconnect(1)
                }
            }
        }
        closeTCPThread.start()
        try {
            // join makes onCreate wait until the connections are closed, so reconnect attempts
            // never start before the close has finished.
            closeTCPThread.join()
        } catch (e: Throwable) {
            AppLogger.w(e, "closeTCPConnectionForReconnect failed")
        }
        // Clears any leftover timer. onStart creates a fresh one.
        cancelTimer()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = activity ?: return super.onCreateDialog(savedInstanceState)
        return object : Dialog(activity, theme) {
            override fun onBackPressed() {
                // isCancelable is false, so back does not close the dialog; it opens the logout
                // prompt instead.
                super.onBackPressed()
                showLogoutPrompt(activity)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The type is read again from the arguments, with the same ALL fallback as in onCreate.
        reconnectType = ReconnectType.mapCode(arguments?.getInt("reconnectType", ReconnectType.ALL.code))
        return inflater.inflate(R.layout.dialog_reconnect, container, false)
    }

    override fun onStart() {
        super.onStart()
        val context = context ?: return
        // Reset so that, after the fragment restarts, a new polling thread can be started.
        reconnecting = false

        var reconnectAttempt = 0
        timer = Timer()
        // The task runs at once and then every 5000 ms, giving attempts 0, 1 and 2 at 0 s, 5 s and
        // 10 s. After that it keeps firing but does nothing until the timer is cancelled.
        timer?.schedule(object : TimerTask() {
            override fun run() {
                if (reconnectAttempt < 3) {
                    reconnect(context, reconnectAttempt)
                    reconnectAttempt++
                }
            }
        }, 0, 5000)
    }

    override fun onStop() {
        super.onStop()
        // Stops all reconnect work whenever the dialog leaves the screen.
        stopReconnect()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.apply {
            // The width is 70% of the screen; for example, 1080 px gives 756 px.
            val width = (resources.displayMetrics.widthPixels * 0.7f).toInt()
            val height = ViewGroup.LayoutParams.WRAP_CONTENT
            setLayout(width, height)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        // Blocks back and outside touches from closing the dialog.
        isCancelable = false
    }

    private fun resetTcpFlags(reconnectType: ReconnectType) {
        when (reconnectType) {
            ReconnectType.ALL -> {
                // Index 0 corresponds to HK and index 1 to US, matching isConnectionReady and
                // onCreate.
                CommonUtils.isReconnectingIp0 = false
                CommonUtils.isReconnectingIp1 = false
            }
            ReconnectType.HK -> {
                CommonUtils.isReconnectingIp0 = false
            }
            ReconnectType.US -> {
                CommonUtils.isReconnectingIp1 = false
            }
        }
    }

    private fun cancelTimer() {
        timer?.cancel()
        timer = null
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            // Skips showing once the manager is destroyed or has saved its state, since committing
            // a fragment transaction after state is saved throws an IllegalStateException.
            if (manager.isDestroyed || manager.isStateSaved) return
            super.show(manager, tag)
        } catch (e: Throwable) { /* failures are ignored */ }
    }

    fun show(fragmentManager: FragmentManager) {
        // Checks only whether this instance's own dialog is showing.
        if (isShowing().not()) {
            show(fragmentManager, "ReconnectDialog")
        }
    }
}
