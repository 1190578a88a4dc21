/*
 * A text view that passes its clicks and pressed state on to delegateView, so touching the text
 * acts and looks like touching that view. With no delegate, it handles only its own press.
 */
package com.talrotia.chart.ti_configuration_popup.android.view.setting

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

internal class DelegateTextView: AppCompatTextView {

    var delegateView: View? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    init {
        setOnClickListener {
            delegateView?.performClick()
        }
    }

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        delegateView?.isPressed = pressed
    }
}
