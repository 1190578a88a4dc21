/*
 * Wraps CountDownTimer so callers pass lambdas for ticks and finish, ticking every 1000 ms, or
 * once per span if shorter, e.g. 400 ms.
 */
package app.timer

import android.os.CountDownTimer

class TickingCountDownTimer(
    millisInFuture: Long,
    val onTickCallback: (millisUntilFinished: Long) -> Unit,
    val onFinishCallback: () -> Unit
) : CountDownTimer(millisInFuture, minOf(1000, millisInFuture)) {

    override fun onFinish() {
        this.onFinishCallback.invoke()
    }

    override fun onTick(millisUntilFinished: Long) {
        this.onTickCallback.invoke(millisUntilFinished)
    }

}
