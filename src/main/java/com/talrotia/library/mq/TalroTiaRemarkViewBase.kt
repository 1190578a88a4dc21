/*
 * Base for remark views that store a time and a State and redraw through refreshState after each
 * change. State starts as SS and time starts as null. The constructor never calls refreshState, so
 * subclasses may initialize their bindings after it runs.
 */
package com.talrotia.library.mq

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

abstract class TalroTiaRemarkViewBase @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    enum class State {
        DL, RT, SS
    }

    // Backing values, so setTime(state, time) can update both with a single refresh
    private var timeValue: String? = null
    private var stateValue = State.SS

    var time: String?
        get() = timeValue
        set(value) {
            timeValue = value
            refreshState()
        }
    var state: State
        get() = stateValue
        set(value) {
            stateValue = value
            refreshState()
        }

    /**
     * Runs after every change and must handle a null time.
     */
    abstract fun refreshState()

    /**
     * Both fields are written before the single refresh, so the redraw never sees a new state with
     * an old time.
     */
    fun setTime(state: State, time: String?): Unit {
        this.stateValue = state
        this.timeValue = time
        refreshState()
    }
}
