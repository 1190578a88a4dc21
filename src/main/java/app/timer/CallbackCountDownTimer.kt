/*
 * Forwards a platform countdown timer's ticks and finish to lambdas, ticking each second, or at
 * the whole duration when that is under a second.
 */
package app.timer

import android.os.CountDownTimer
import kotlin.math.min

class CallbackCountDownTimer(
    millisInFuture: Long,
    private val onTickCallback: (Long) -> Unit,
    private val onFinishCallback: () -> Unit
) : CountDownTimer(millisInFuture, min(1000L,millisInFuture)) {

    override fun onFinish() = onFinishCallback()

    override fun onTick(millisUntilFinished: Long) = onTickCallback(millisUntilFinished)
}
