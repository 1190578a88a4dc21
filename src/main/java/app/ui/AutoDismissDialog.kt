/*
 * Shows a dialog that closes itself once a countdown ends, and skips showing or dismissing while
 * the host activity is finishing or destroyed. show runs these checks, and then showInternal
 * displays the dialog and starts a fresh DismissTimer whose finish callback calls dismiss. dismiss
 * runs the same checks, and then dismissInternal closes the dialog and cancels the timer. The
 * timer field is the only shared state, and at most one countdown is kept there because
 * createTimer cancels the previous one first.
 */
package app.ui

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.os.CountDownTimer
import com.dorravio.android.talrotia.R

/**
 * Wrapper of android.app.Dialog with auto dismiss feature.
 */
abstract class AutoDismissDialog(
    context: Context,
    private val millisInFuture: Long,
    private val countDownInterval: Long
) : Dialog(context, R.style.AutoDismissDialog) {
    /**
     * Null whenever no countdown is held; set in showInternal and cleared by cancelTimer.
     */
    private var timer: DismissTimer? = null

    private fun cancelTimer() {
        timer?.run {
            customCancel()
            timer = null
        }
    }

    private fun createTimer(timerListener: DismissTimer.TimerListener): DismissTimer {
        // Cancelling first stops an older countdown from staying alive and dismissing the newly
        // shown dialog.
        cancelTimer()
        return DismissTimer(
            millisInFuture,
            countDownInterval,
            timerListener
        )
    }

    private fun dismissInternal() {
        super.dismiss()
        cancelTimer()
    }

    private fun showInternal() {
        super.show()
        // With millisInFuture 3000 and countDownInterval 1000, the dialog stays up about three
        // seconds before onFinish dismisses it.
        timer = createTimer(object : DismissTimer.EmptyTimerListener() {
            override fun onFinish() {
                cancelTimer()
                dismiss()
            }
        }).also {
            it.start()
        }
    }

    override fun dismiss() {
        if (!isShowing) return
        try {
            // Only a ContextWrapper with a non-null base context is acted on; any other context
            // leaves the dialog showing, and any Throwable raised here is swallowed.
            val contextWrapper = context as? ContextWrapper
            contextWrapper?.baseContext?.let {
                if (it is Activity) {
                    if (!it.isFinishing && !it.isDestroyed) {
                        dismissInternal()
                    }
                } else {
                    dismissInternal()
                }
            }
        } catch (ignored: Throwable) {
        }
    }

    override fun show() {
        if (isShowing) return
        try {
            val contextWrapper = context as? ContextWrapper
            contextWrapper?.baseContext?.let {
                if (it is Activity) {
                    if (!it.isFinishing && !it.isDestroyed) {
                        showInternal()
                    }
                } else {
                    showInternal()
                }
            }
        } catch (ignored: Throwable) {
        }
    }

    /**
     * A simple wrapper of CountDownTimer
     */
    private class DismissTimer(
        millisInFuture: Long,
        countDownInterval: Long,
        private val listener: TimerListener?
    ) : CountDownTimer(millisInFuture, countDownInterval) {
        private var cancelled = false

        fun customCancel() {
            cancel()
            listener?.onCancelled()
            cancelled = true
        }

        override fun onFinish() {
            // The flag set by customCancel keeps a cancelled timer from reporting finish to its
            // listener.
            if (cancelled) return
            listener?.onFinish()
        }

        override fun onTick(millisUntilFinished: Long) {
            listener?.onTick(millisUntilFinished)
        }

        interface TimerListener {

            fun onCancelled()

            fun onFinish()

            fun onTick(millisUntilFinished: Long)
        }

        abstract class EmptyTimerListener : TimerListener {

            override fun onCancelled() {

            }

            override fun onTick(millisUntilFinished: Long) {

            }
        }
    }
}
