/*
 * A FrameLayout that inflates its own button layout, takes an optional text colour from XML and
 * starts the online service when tapped.
 */
package com.dorravio.android.talrotia.screen.bs_customer_service

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.binding.LayoutBtnOnlineServiceBinding
import app.phone.PhoneServiceDialog
import com.dorravio.android.talrotia.R

class BSOnlineServiceButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
  /**
   * The binding's views are attached to this view as children.
   */
  val binding = LayoutBtnOnlineServiceBinding.inflate(LayoutInflater.from(context), this, true)

  init {
    // runCatching lets a failure while reading attributes pass silently and keep the layout's own
    // colour. If reading succeeds, an unset attribute at index 0 gives black.
    runCatching {
      val attributes = context.obtainStyledAttributes(attrs, R.styleable.BSOnlineServiceButton, defStyleAttr, 0)
      setTextColor(attributes.getColor(0, Color.BLACK))
      attributes.recycle()
    }
    
    // The listener is set on the inflated root, so taps on any part of the layout reach it.
    binding.root.setOnClickListener {
      PhoneServiceDialog.startOnlineService()
    }
  }
  
  fun setTextColor(textColor: Int) {
    binding.tvLiveChat.setTextColor(textColor)
  }
}
