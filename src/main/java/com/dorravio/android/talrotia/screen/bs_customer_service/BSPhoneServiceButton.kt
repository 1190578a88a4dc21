/*
 * A FrameLayout that inflates a phone button layout, colours its label from an optional XML
 * attribute and shows the phone service dialog on tap.
 */
package com.dorravio.android.talrotia.screen.bs_customer_service

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.binding.PhoneServiceButtonBinding
import app.phone.PhoneServiceDialog
import com.dorravio.android.talrotia.R

class BSPhoneServiceButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
  /**
   * Inflating with attachToParent true makes the layout this view's child.
   */
  val binding = PhoneServiceButtonBinding.inflate(LayoutInflater.from(context), this, true)

  init {
    // If anything fails here, the label keeps its layout colour. Otherwise a missing first
    // styleable attribute falls back to black.
    runCatching {
      val attributes = context.obtainStyledAttributes(attrs, R.styleable.BSPhoneServiceButton, defStyleAttr, 0)
      setTextColor(attributes.getColor(0, Color.BLACK))
      attributes.recycle()
    }

    binding.root.setOnClickListener {
      // The dialog is given this view's context, which it needs to show.
      PhoneServiceDialog.showPhoneServiceDialog(context)
    }
  }

  fun setTextColor(textColor: Int) {
    binding.tvPhone.setTextColor(textColor)
  }

}
