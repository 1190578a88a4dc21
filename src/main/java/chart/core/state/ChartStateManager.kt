/*
 * Holds shared chart state, namely the style, the x-axis mapper and the cross-value listener, and
 * passes each change on to every registered StateObserver. Setting chartStyle or
 * chartCrossValueSelectedListener stores the value first and then notifies each observer.
 * setXRange updates the mapper and notifies observers only when the range actually changes, while
 * requestDisallowInterceptTouchEvent just forwards its flag to every observer.
 */
package chart.core.state

import app.chart.style.ChartStyle
import app.chart.label.DefaultAxisMapper
import app.gesture.BaseObserverAdapter
import app.gesture.ChartObserver
import com.talrotia.chart.library.main.layer_chart.chart_view.ChartItemSelectListener

class ChartStateManager(style: ChartStyle? = null) : BaseObserverAdapter<ChartStateManager.StateObserver>() {

    interface StateObserver : ChartObserver {
        fun internalRequestDisallowInterceptTouchEvent(disallow: Boolean)

        fun updateCrossValueCallbackListener()

        fun updateMapper()

        fun updateStyle(chartStyle: ChartStyle?)
    }

    var chartStyle: ChartStyle? = style
        set(value) {
            field = value
            observers.forEach {
                it.updateStyle(value)
            }
        }

    internal val xMapper = DefaultAxisMapper()

    override val observers: ArrayList<StateObserver> = arrayListOf()

    var chartCrossValueSelectedListener: ChartItemSelectListener? = null
        set(value) {
            // Stored before the loop because the callback carries no argument, so observers have
            // to read the new listener from this field.
            field = value
            observers.forEach {
                it.updateCrossValueCallbackListener()
            }
        }

    internal fun refreshXRange() {
        xMapper.getValueRange()
        observers.forEach {
            it.updateMapper()
        }
    }

    internal fun requestDisallowInterceptTouchEvent(disallow: Boolean) {
        observers.forEach {
            it.internalRequestDisallowInterceptTouchEvent(disallow)
        }
    }

    internal fun setXRange(start: Double, end: Double) {
        val (originStart, originEnd) = xMapper.getValueRange().range
        // Exact double comparison: calling setXRange(0.0, 10.0) twice updates the mapper and
        // notifies observers only once.
        if (start == originStart && end == originEnd)
            return
        xMapper.setValueRange(start, end)
        observers.forEach {
            it.updateMapper()
        }
    }
}
