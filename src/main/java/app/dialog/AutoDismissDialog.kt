/*
 * Shows a themed dialog that dismisses itself when a CountDownTimer of millisInFuture milliseconds
 * finishes. show() and dismiss() do nothing if the dialog is already in the target state or its
 * base context is an Activity that is finishing or destroyed; otherwise they call showTimed() or
 * dismissNow(). showTimed() replaces any timer this dialog holds. A timer cancelled through
 * customCancel() ignores a later finish, so an auto-dismiss cannot fire after a manual one.
 */
package app.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.os.CountDownTimer
import com.dorravio.android.talrotia.R

abstract class AutoDismissDialog(
    context: Context,
    val millisInFuture: Long,
    val countDownInterval: Long,
) : Dialog(context, R.style.AutoDismissDialog) {

    /**
     * Set by showTimed and cleared by cancelTimer; null means no auto-dismiss is pending.
     */
    var timer: AutoDismissTimer? = null

    fun cancelTimer() {
        // customCancel fires onCancelled and sets the cancelled flag, so this timer's onFinish
        // will not dismiss the dialog.
        this.timer?.customCancel()
        this.timer = null
    }

    /**
     * Cancels the current timer first, but the new timer is neither stored nor started; the caller
     * must do both, as showTimed does.
     */
    fun createTimer(callback: AutoDismissTimer.TimerCallback?): AutoDismissTimer {
        cancelTimer()

        return AutoDismissTimer(this.millisInFuture, this.countDownInterval, callback)
    }

    fun dismissNow() {
        super.dismiss()
        // The timer is cancelled after dismissing, so a countdown still running cannot try to
        // dismiss the dialog again.
        cancelTimer()
    }

    fun showTimed() {
        super.show()

        val timer = createTimer(object : AutoDismissTimer.NoOpTimerCallback() {
            override fun onFinish() {
                // The timer is cleared before dismiss(), so the cancelTimer call inside dismissNow
                // finds null and does nothing more.
                cancelTimer()
                dismiss()
            }
        })
        this.timer = timer
        // now, start the timer
        timer.start()
    }

    override fun dismiss() {
        if (!this.isShowing) {
            return
        }

        // Dialog wraps the given context in a theme wrapper, so baseContext is the caller's
        // context. If it is not an Activity, the check yields null, and null != true lets the
        // dismissal proceed. If this.context is not a ContextWrapper, nothing is dismissed.
        // runCatching swallows any exception.
        runCatching {
            (this.context as? ContextWrapper)?.baseContext?.let { context ->
                // Skip when the hosting activity is finishing or destroyed
                if (
                    (context as? Activity)?.let { activity ->
                        activity.isFinishing || activity.isDestroyed
                    } != true
                ) {
                    dismissNow()
                }
            }
        }
    }

    override fun show() {
        if (this.isShowing) {
            return
        }

        // Same guard as dismiss(). For example, an Activity with isFinishing true gives true, so
        // the dialog is not shown and no timer starts.
        runCatching {
            (this.context as? ContextWrapper)?.baseContext?.let { context ->
                // Skip when the hosting activity is finishing or destroyed
                if (
                    (context as? Activity)?.let { activity ->
                        activity.isFinishing || activity.isDestroyed
                    } != true
                ) {
                    showTimed()
                }
            }
        }
    }

    class AutoDismissTimer(
        millisInFuture: Long,
        countDownInterval: Long,
        val callback: TimerCallback?,
    ) : CountDownTimer(millisInFuture, countDownInterval) {

        /**
         * Set only by customCancel. It makes onFinish a no-op afterwards.
         */
        var cancelled: Boolean = false

        fun customCancel() {
            cancel()

            this.callback?.onCancelled()
            this.cancelled = true
        }

        override fun onFinish() {
            // A cancelled timer skips the callback, so cancelling cannot be followed by a late
            // auto-dismiss.
            if (!this.cancelled) {
                this.callback?.onFinish()
            }
        }

        override fun onTick(millisUntilFinished: Long) {
            this.callback?.onTick(millisUntilFinished)
        }

        interface TimerCallback {
            fun onCancelled()
            fun onFinish()
            fun onTick(millisUntilFinished: Long)
        }

        /**
         * Leaves onFinish abstract, so each subclass must supply the finish action.
         */
        abstract class NoOpTimerCallback : TimerCallback {
            override fun onCancelled() {}
            override fun onTick(millisUntilFinished: Long) {}
        }
    }
}
