/*
 * Holds view-wide chart state (an x-axis mapper, a style and a cross-value listener) and pushes
 * each change to every registered observer. Property setters store the new value before notifying
 * observers. setXRange changes the mapper only when the range really differs and then asks
 * observers to updateMapper. refreshXRange sends that same notice without changing anything.
 */
package app.gesture

import app.chart.label.DefaultAxisMapper
import chart.style.ChartStyle
import com.talrotia.chart.library.main.layer_chart.chart_view.ChartItemSelectListener

class ChartViewController(style: ChartStyle? = null) : BaseObserverAdapter<ChartViewController.ChartViewObserver>() {
    internal val xMapper: DefaultAxisMapper = DefaultAxisMapper()
    override val observers: ArrayList<ChartViewObserver> = arrayListOf()

    /**
     * The field is assigned first, so observers notified here can already read the new listener
     * from this property.
     */
    var chartCrossValueSelectedListener: ChartItemSelectListener? = null
        set(value) {
            field = value
            observers.forEach {
                it.updateCrossValueCallbackListener()
            }
        }

    var chartStyle: ChartStyle? = style
        set(value) {
            field = value
            observers.forEach {
                it.updateStyle(value)
            }
        }

    /**
     * Notifies every observer even when the range has not changed, unlike setXRange.
     */
    internal fun refreshXRange() {
        xMapper.valueRange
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
        val oldRange = xMapper.valueRange.range
        val oldStart = oldRange.first
        val oldEnd = oldRange.second
        // Exact Double comparison: with a held range of (0.0, 100.0), setXRange(0.0, 100.0)
        // returns without notifying, while (0.0, 120.0) updates the mapper and notifies.
        if (start == oldStart && end == oldEnd) return
        xMapper.setValueRange(start, end)
        observers.forEach {
            it.updateMapper()
        }
    }

    interface ChartViewObserver : ChartObserver {
        fun internalRequestDisallowInterceptTouchEvent(disallow: Boolean)
        fun updateCrossValueCallbackListener()
        fun updateMapper()
        fun updateStyle(chartStyle: ChartStyle?)
    }
}
