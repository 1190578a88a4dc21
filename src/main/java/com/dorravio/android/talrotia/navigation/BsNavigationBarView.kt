package com.dorravio.android.talrotia.navigation

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.RadioGroup

/**
 * Only the two-argument constructor exists, which is the one layout inflation uses.
 */
class BsNavigationBarView
/**
 * A [RadioGroup] that never intercepts touch events, so its child buttons always receive them.
 */
    (context: Context , attrs: AttributeSet?) : RadioGroup(context, attrs) {
    public override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return false
    }
}
