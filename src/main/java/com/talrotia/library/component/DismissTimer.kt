/*
 * Dismisses the given toast once, after the duration passes; ticks do nothing.
 */
package com.talrotia.library.component

import android.os.CountDownTimer

class DismissTimer(tick: Long, private val toast: TalroTiaCustomToast2)
    : CountDownTimer(tick, tick) {
    override fun onTick(millisUntilFinished: Long) {}
    override fun onFinish() {
        toast.dismiss()
    }
}
