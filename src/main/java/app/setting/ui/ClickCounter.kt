/*
 * Fires onClick on the fifth tap when each tap comes within three seconds of the one before; a
 * CountDownTimer clears the count once a gap runs out.
 */
package app.setting.ui

import android.content.Context
import android.os.CountDownTimer
import kotlin.Function1 as Action1

class ClickCounter(private val onClick: Action1<Context, Unit>) {
    private var clickCount = 0

    private var timer: CountDownTimer? = null

    private fun restartTimer() {
        timer?.cancel()
        timer = object: CountDownTimer(3000L, 1000L) {
            override fun onTick(millisLeft: Long) {}
            override fun onFinish() { clickCount = 0 } //reset clickCount
        }
        timer?.start()
    }

    fun performClick(context: Context) {
        // Taps one to four only restart the timer; the fifth makes clickCount 5, passes the check,
        // fires and resets.
        if (++clickCount > 4) {
            onClick.invoke(context)
            clickCount = 0 //重設計算次數
            timer?.cancel()
            timer = null
        } else {
            restartTimer()
        }
    }
}
