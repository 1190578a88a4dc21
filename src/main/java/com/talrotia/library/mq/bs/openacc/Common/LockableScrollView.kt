/*
 * A ScrollView whose scrolling can be switched off with setScrollingEnabled. While disabled, it
 * neither takes touches from its children nor accepts a new gesture's ACTION_DOWN.
 */
package com.talrotia.library.mq.bs.openacc.Common

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ScrollView

class LockableScrollView : ScrollView {

    private var scrollingEnabled = true

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setScrollingEnabled(enabled: Boolean) {
        scrollingEnabled = enabled
    }

    /**
     * An exception from the base intercept logic is treated as not intercepting.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?) = kotlin.runCatching { scrollingEnabled && super.onInterceptTouchEvent(ev) }.getOrNull() ?: false

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return when (ev?.action) {
            // Returning false on ACTION_DOWN while disabled means the rest of that gesture is not
            // delivered to this view.
            MotionEvent.ACTION_DOWN -> scrollingEnabled && super.onTouchEvent(ev)
            else -> super.onTouchEvent(ev)
        }
    }
}
