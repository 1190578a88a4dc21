/*
 * Non-cancellable dialog that, while shown, reconnects TCP connection 0 (HK), 1 (US) or both, as
 * chosen by a type stored in its arguments. onCreate closes the chosen connections on a worker
 * thread and waits for it, then onStart schedules a timer that asks ReconnectManager to reconnect
 * up to three times, 5 s apart. A success callback starts a polling thread that retries building
 * connections every 5 s; other outcomes post finishReconnect to the main thread, which dismisses,
 * clears the CommonUtils reconnect flags and restarts ReconnectManager's timer. Back press opens a
 * logout confirmation that stops reconnecting before navigating away.
 */
package com.dorravio.android.util.reconnect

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
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.dorravio.android.talrotia.R
import com.talrotia.library.android.util.CommonUtils
import com.talrotia.library.android.util.TcpConnectionUtils
import com.talrotia.library.utilities.ThreadUtils
import dialogs.DialogUtils
import dialogs.TwinButtonMessageDialog
import appcommon.AppLog
import common.MainFragmentUtils
import kotlin.jvm.internal.Ref
import navigation.PageNavigator
import java.util.Timer
import java.util.TimerTask

class ReconnectDialog : DialogFragment() {

    /**
     * The code is what travels through the arguments bundle; ALL stands for both connections.
     */
    enum class ReconnectType(val code: Int) {
        ALL(0), HK(1), US(2);

        companion object {
            /**
             * A null or unknown code falls back to ALL.
             */
            @JvmStatic
            fun mapCode(code: Int?): ReconnectType =
                entries.find { it.code == code } ?: ALL

            /**
             * Converts a connection index: 0 gives HK, 1 gives US, and anything else, including
             * null or 2, gives ALL.
             */
            @JvmStatic
            fun mapTCPType(connectionIndex: Int?): ReconnectType {
                return when(connectionIndex) {
                    0 -> HK
                    1 -> US
                    else -> ALL
                }
            }
        }
    }

    companion object {
        /**
         * Passing null to mapTCPType stores code 0, so this instance handles both connections.
         */
        fun newInstance(): ReconnectDialog {
            return ReconnectDialog().apply {
                arguments = Bundle().apply {
                    putInt("reconnectType", ReconnectType.mapTCPType(null).code)
                }
            }
        }
        fun newInstance(tcpType: Int): ReconnectDialog {
            return ReconnectDialog().apply {
                arguments = Bundle().apply {
                    putInt("reconnectType", ReconnectType.mapTCPType(tcpType).code)
                }
            }
        }

    }

    /**
     * Created in onStart; cancelled when the polling thread starts, on stop, or by
     * cancelReconnectTimer.
     */
    private var reconnectTimer: Timer? = null
    private var reconnectThread: Thread? = null
    /**
     * Keeps repeated onSuccess callbacks from starting a second polling thread; onStart resets it.
     */
    private var isReconnecting = false
    /**
     * Callbacks and the polling thread run off the main thread, so finishReconnect is posted here.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    private var reconnectType: ReconnectType = ReconnectType.ALL

    /**
     * Routes a back press to the logout confirmation rather than only closing the dialog.
     */
    class BackPressDialog(
        private val activity: FragmentActivity,
        private val reconnectDialog: ReconnectDialog,
        theme: Int
    ) : Dialog(activity, theme) {
        override fun onBackPressed() {
            super.onBackPressed()
            reconnectDialog.confirmLogout(activity)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument reads as ALL's code.
        reconnectType = ReconnectType.mapCode(arguments?.getInt("reconnectType", ReconnectType.ALL.code))

        // join below blocks onCreate until the old connections are closed, so reconnection never
        // starts while they are still open; an interrupted join is only logged.
        val thread = object : Thread() {
            override fun run() = when(reconnectType) {
                ReconnectType.ALL -> TcpConnectionUtils.closeTCPConnectionForReconnect()
                ReconnectType.HK -> TcpConnectionUtils.closeTCPConnectionForReconnect(0)
                ReconnectType.US -> TcpConnectionUtils.closeTCPConnectionForReconnect(1)
            }
        }
        //Close TCP connection and cancel reconnect timer before show reconnect dialog
        thread.start()
        runCatching {
            thread.join()
        }.onFailure {
            AppLog.e("ReconnectDialog", "closeTCPConnectionForReconnect failed", it)
        }
        cancelReconnectTimer()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Without an attached activity there is nothing to build BackPressDialog on, so a plain
        // dialog is used.
        val fragmentActivity = activity ?: return super.onCreateDialog(savedInstanceState)
        return BackPressDialog(fragmentActivity, this, theme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        reconnectType = ReconnectType.mapCode(arguments?.getInt("reconnectType", ReconnectType.ALL.code))
        return inflater.inflate(R.layout.dialog_reconnect, container, false);
    }

    override fun onStart() {
        super.onStart()

        val context = context ?: return
        //Reset reconnecting flag
        isReconnecting = false

        //Reconnect
        val attemptCount = Ref.IntRef()
        // The first run is immediate, later ones every 5000 ms; a fresh IntRef per onStart
        // restarts the attempt count each time the dialog starts.
        Timer().also { reconnectTimer = it }.schedule(ReconnectTimerTask(attemptCount, this, context), 0, 5000) //5s
    }

    override fun onStop() {
        super.onStop()
        // Cancels the timer, interrupts the polling thread and clears the reconnect flags.
        stopReconnecting()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //70% of the screen width, transparent background
        dialog?.window?.also {
            // For example, a 1080 px wide screen gives a 756 px wide dialog.
            it.setLayout((resources.displayMetrics.widthPixels * 0.7f).toInt(), LinearLayout.LayoutParams.WRAP_CONTENT)
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
        }
        // Outside taps and back do not dismiss it; BackPressDialog's override still runs on back
        // and shows the logout prompt.
        isCancelable = false
    }

    override fun show(manager: FragmentManager, tag: String?) {
        runCatching {
            // Committing after state is saved would throw, so the show is skipped then;
            // runCatching swallows any other failure.
            if (manager.isDestroyed || manager.isStateSaved) return@runCatching
            super.show(manager, tag)
        }
    }

    fun isShowing():Boolean{
        return dialog?.isShowing == true
    }

    fun show(fragmentManager: FragmentManager) {
        // Checks only this instance, so calling show again on it does not add a second copy.
        if (!isShowing()) show(fragmentManager, "ReconnectDialog")
    }

    private fun buildLogoutDialog(dialog: ReconnectDialog, context: Context, builder: TwinButtonMessageDialog.Builder) {
        builder.apply {
            setTitle(R.string.com_talrotia_message)
            setMessage(R.string.com_talrotia_logout_req)
            setButtonLeft(R.string.com_talrotia_cancel)
            // The confirm button is the only one wired to an action, onLogoutConfirmed.
            setButtonRight(R.string.com_talrotia_confirm) { onLogoutConfirmed(dialog, context, it) }
        }
    }

    //Confirm logout dialog ===============================================
    fun confirmLogout(context: Context) {
        DialogUtils.showTwinButtonMessageDialog(context) {
            buildLogoutDialog(this@ReconnectDialog, context, this)
        }
    }

    private fun onLogoutConfirmed(dialog: ReconnectDialog, context: Context, view: View) {
        // Stopping first keeps the timer and polling thread from acting while the logout proceeds.
        dialog.stopReconnecting()
        dialog.mainHandler.post { dialog.finishReconnect() }
        PageNavigator.goToLogout(context)
    }

    private fun finishReconnect() {
        // Dismisses, clears flags, then hands timing back to ReconnectManager on the UI thread;
        // any failure, such as a detached fragment, is swallowed.
        runCatching {
            this.dismissAllowingStateLoss()
            resetConnectionFlags(reconnectType)
            ThreadUtils.launchInUIThread { startReconnectTimerOnUi() }
        }
    }

    private fun startReconnectTimerOnUi() = ReconnectManager.startReconnectTimer()

    private fun stopReconnecting() {
        reconnectTimer?.cancel()
        // An interrupt makes the polling thread's sleep throw, so it returns without resuming
        // streams or finishing.
        reconnectThread?.interrupt()
        resetConnectionFlags(reconnectType)
    }

    private fun isConnectionReady(reconnectType: ReconnectType): Boolean {
        var isConnectionReady = when(reconnectType) {
            // With ALL both must succeed; && skips building connection 1 when connection 0 fails.
            ReconnectType.ALL -> TcpConnectionUtils.buildTcpConnection(0) && TcpConnectionUtils.buildTcpConnection(1)
            ReconnectType.HK -> TcpConnectionUtils.buildTcpConnection(0)
            ReconnectType.US -> TcpConnectionUtils.buildTcpConnection(1)
        }
        AppLog.i("ReconnectDialog", "isConnectionReady -> $isConnectionReady")
        return isConnectionReady
    }

    private fun startConnectionThread(reconnectType: ReconnectType) {
        if (isReconnecting) return
        // Once a reconnect is accepted, no further timer attempts are made.
        reconnectTimer?.cancel()
        isReconnecting = true
        reconnectThread = object : Thread() {
            override fun run() {
                var done = isConnectionReady(reconnectType)
                // The loop exits on the global stop flag, an interrupt or readiness; any of these
                // still leads to resuming streams and finishing.
                while (!CommonUtils.isReconnectStopped && !isInterrupted && !done) {
                    try {
                        sleep(5000)
                    } catch (e: Exception) {
                        AppLog.e("Reconnect", "connectTCP failed", e)
                        return
                    }
                    done = isConnectionReady(reconnectType)
                }
                resumeStreamingRequests()
                mainHandler.post { finishReconnect() }
            }
        }.also { it.start() }
    }

    //Reconnect timer ====================================================
    class ReconnectTimerTask(
        private val attempts: Ref.IntRef,
        private val reconnectDialog: ReconnectDialog,
        private val context: Context
    ) : TimerTask() {
        override fun run() {
            // Caps calls at three: attempts 0, 1 and 2 at 0 s, 5 s and 10 s; later ticks do
            // nothing until the timer is cancelled.
            if (attempts.element < 3) {
                reconnectDialog.reconnect(context, attempts.element)
                attempts.element++
            }
        }
    }

    fun reconnect(context: Context, reconnectAttempt: Int) {
        ReconnectManager.reconnect(context, reconnectType, reconnectAttempt, object :
            ReconnectManager.ReconnectCallback {
            override fun onUpgrade(reconnectType: ReconnectType) {
                AppLog.i("ReconnectDialog", "reconnect callback onUpgrade")
                mainHandler.post { finishReconnect() }
            }

            override fun onSuccess(reconnectType: ReconnectType) {
                AppLog.i("ReconnectDialog", "reconnect callback onSuccess $reconnectType")
                // Readiness is confirmed by the polling thread rather than here.
                startConnectionThread(reconnectType)
            }

            override fun onFailed(isIntercept: Boolean) {
                AppLog.i("ReconnectDialog", "reconnect callback onFailed")
                // With isIntercept true the timer and polling thread are stopped before
                // dismissing.
                if (isIntercept) stopReconnecting()
                mainHandler.post { finishReconnect() }
            }

            override fun onDowngrade(reconnectType: ReconnectType) {
                AppLog.i("ReconnectDialog", "reconnect callback onDowngrade")
                stopReconnecting()
                mainHandler.post { finishReconnect() }
            }
        })
    }

    private fun resumeStreamingRequests() {
        runCatching {
            MainFragmentUtils.getCurrentMainFragment()?.also {
                AppLog.i("ReconnectDialog", "resumeStreamingRequests fragment -> ${it::class.java.simpleName}")
                // Makes the current main fragment request its data again after reconnecting;
                // errors are ignored.
                it.forceRefresh()
            }
        }
    }

    private fun resetConnectionFlags(reconnectType: ReconnectType) {
        // Only the flags for the connections this dialog handled are cleared.
        when(reconnectType) {
            ReconnectType.HK -> CommonUtils.isHKReconnecting = false
            ReconnectType.US -> CommonUtils.isUSReconnecting = false
            ReconnectType.ALL -> { CommonUtils.isHKReconnecting = false; CommonUtils.isUSReconnecting = false }
        }
    }

    private fun cancelReconnectTimer() {
        reconnectTimer?.cancel()
        // Nulling it makes later cancel calls no-ops.
        reconnectTimer = null
    }
}
