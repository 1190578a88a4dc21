/*
 * Shows a small popup with tinted text and an optional tinted icon, centered over a parent view's
 * window. The popup dismisses itself through a DismissTimer after the given number of
 * milliseconds, unless the duration is negative.
 */
package com.talrotia.library.component

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.CountDownTimer
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.Keep
import com.dorravio.android.talrotia.R

@Keep
class TalroTiaCustomToast2(
    context: Context,
    duration: Long,
    text: String,
    icon: Drawable?,
    textSize: Float,
    tint: Int
) : PopupWindow() {
    private val view = LayoutInflater.from(context).inflate(R.layout.com_talrotia_custom_toast, null, false)
    /**
     * The timer uses duration as both its total time and its tick interval, so onFinish does the
     * work. The timer starts in init, so with duration 2000 the popup is dismissed about two
     * seconds after construction, not after show.
     */
    private val timer: CountDownTimer = DismissTimer(duration, this)

    init {
        view.findViewById<TextView>(R.id.text_view).apply {
            setText(text)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
            setTextColor(tint)
        }
        view.findViewById<ImageView>(R.id.image_view).apply {
            setImageDrawable(icon)
            setColorFilter(tint)
            // A null icon is set to GONE, so no empty image space is laid out beside the text.
            visibility = if (icon == null) View.GONE else View.VISIBLE
        }
        contentView = view
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // a negative duration keeps the toast until it is dismissed
        if (duration >= 0) timer.start()
        animationStyle = R.style.TalroTiaCustomToast2_Animation
    }

    override fun dismiss() {
        // Cancelling first stops a pending timer from calling dismiss again after a manual
        // dismissal.
        timer.cancel()
        super.dismiss()
    }

    fun show(parent: View) {
        showAtLocation(parent, Gravity.CENTER, 0, 0)
    }
}
