/*
 * A FrameLayout that tells a listener when a touch starts and ends but never consumes touches
 * itself. Every event passing to its children goes through onInterceptTouchEvent, which fires the
 * callbacks and always returns false, so children handle the gesture as usual. onTouchEvent also
 * returns false.
 */
package com.talrotia.library.mq.bs.openacc.Common

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

class TouchPositionCallBackView : FrameLayout {

    interface OnTouchCallBackListener {
        fun onTouchStart()
        fun onTouchFinish()
    }

    private var onTouchCallBackListener: OnTouchCallBackListener? = null

    fun getOnTouchCallBackListener(): OnTouchCallBackListener? {
        return onTouchCallBackListener
    }

    fun setOnTouchCallBackListener(onTouchCallBackListener: OnTouchCallBackListener?) {
        this.onTouchCallBackListener = onTouchCallBackListener
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * A ViewGroup only calls this after ACTION_DOWN while a child has claimed the gesture. So
     * onTouchFinish fires only when some child accepted the down event.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Exceptions from the base method or from the listener are swallowed, and the event still
        // passes on.
        kotlin.runCatching {
            super.onInterceptTouchEvent(ev)
            when (ev?.action) {
                MotionEvent.ACTION_DOWN -> onTouchCallBackListener?.onTouchStart()
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> onTouchCallBackListener?.onTouchFinish()
            }
        }
        return false
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        super.onTouchEvent(event)
        return false
    }
}
