/*
 * A frame layout that inflates its button layout into itself, sets the label color from XML
 * attributes and opens the phone service dialog when tapped.
 */
package com.talrotia.library.components

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import l2.ServiceHelper
import l2.Styleables

import u2.PhoneServiceButtonBinding

class BSPhoneServiceButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val binding = PhoneServiceButtonBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        // Reading attributes is wrapped so that any failure leaves the inflated label color
        // unchanged; index 0 falls back to black when the attribute is unset.
        runCatching {
            val array = context.obtainStyledAttributes(attrs, Styleables.BSPhoneServiceButton, defStyleAttr, 0)
            setTextColor(array.getColor(0, Color.BLACK))
            array.recycle()
        }
        binding.root.setOnClickListener(::showPhoneService)
    }

    fun setTextColor(textColor: Int) {
        binding.textView.setTextColor(textColor)
    }

    private fun showPhoneService(view: View) {
        // The view's own context is passed so that the dialog is shown from whatever screen hosts
        // this button.
        ServiceHelper.showPhoneServiceDialog(context)
    }
}
