/*
 * Calls onClick when five taps arrive with under three seconds between consecutive taps. Taps one
 * to four each restart a 3000 ms timer whose finish resets the count to zero. The fifth tap fires
 * onClick, zeroes the count and cancels the timer.
 */
package disclaimer

import android.content.Context
import android.os.CountDownTimer

class TapCounter(private val onClick: (Context) -> Unit) {
    private var tapCount = 0

    private var resetTimer: CountDownTimer? = null


    private fun startResetTimer() {
        resetTimer?.cancel()
        resetTimer = object : CountDownTimer(3000, 1000) {
            override fun onTick(millisUntilFinished: Long) {

            }

            override fun onFinish() {
                // Reset to default value
                tapCount = 0
            }
        }
        resetTimer?.start()
    }

    fun performClick(context: Context) {
        tapCount++
        if (tapCount > 4) {
            onClick(context)
            tapCount = 0
            resetTimer?.cancel()
            resetTimer = null
        } else {
            // Restart reset timer
            startResetTimer()
        }
    }
}
