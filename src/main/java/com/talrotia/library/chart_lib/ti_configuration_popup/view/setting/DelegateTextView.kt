package com.talrotia.library.chart_lib.ti_configuration_popup.view.setting

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

/**
 * The delegate [TextView], when it's clicked, call the
 * click event on its [delegateView]
 */
class DelegateTextView(context: Context, attrs: AttributeSet?): AppCompatTextView(context, attrs) {

    init {
        setOnClickListener { onDelegateClick(it) }
    }

    /**
     * The View that as a delegate to receive click event
     */
    var delegateView: View? = null

    /**
     * With no delegateView set, the click is ignored.
     */
    private fun onDelegateClick(view: View) {
        delegateView?.let {
            it.performClick()
        }
    }


    /**
     * Mirrors the pressed state so the delegate shows touch feedback too.
     */
    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        delegateView?.let {
            it.isPressed = pressed
        }
    }
}
