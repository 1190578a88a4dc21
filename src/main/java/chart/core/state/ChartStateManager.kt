package chart.core.state

import app.chart.style.ChartStyle
import app.highlight.XAxisMapper
import chart.ui.ChartDataChangeListener

/**
 * Owns style, x mapper and cross listener, pushing each change to observers.
 */
class ChartStateManager(style: ChartStyle? = null) : ObserverHolder<ChartStateManager.StateObserver>() {

    interface StateObserver : MarketBaseFragment {
        fun internalRequestDisallowInterceptTouchEvent(disallow: Boolean)

        fun updateCrossValueCallbackListener()

        fun updateMapper()

        fun updateStyle(chartStyle: ChartStyle?)
    }

    var chartStyle: ChartStyle? = style
        set(value) {
            // Observers are notified even when the value is unchanged.
            field = value
            observers.forEach {
                it.updateStyle(value)
            }
        }

    internal val xMapper = XAxisMapper()

    override val observers: ArrayList<StateObserver> = arrayListOf()

    var chartCrossValueSelectedListener: ChartDataChangeListener? = null
        set(value) {
            field = value
            observers.forEach {
                // Observers get no argument; they read the listener from here.
                it.updateCrossValueCallbackListener()
            }
        }

    /**
     * Notifies observers unconditionally, unlike setXRange.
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
        val (originStart, originEnd) = xMapper.valueRange.range
        // Exact Double match: an unchanged range skips the mapper update and observer calls.
        if (start == originStart && end == originEnd)
            return
        xMapper.setValueRange(start, end)
        observers.forEach {
            it.updateMapper()
        }
    }
}
