/*
 * Provides the shared base for chart views that show indicator layers. It owns the
 * scroll-indicator, highlight, data and indicator-info layers, each of which reads layer info back
 * from this view, and a container into which subclasses place indicator layers. It listens to a
 * ChartDataAdapter and re-registers itself whenever that adapter is swapped. On streaming updates
 * it keeps the x range pinned to the newest bar if that bar was already in view. Touches are first
 * hit-tested against the scroll arrows, where a repeating timer steps the chart one bar per tick
 * until release or the data bound; other touches go to the touch adapter or the click detector.
 */
package chart.ui

import app.indicator.state.IndicatorState2

import android.content.Context
import android.graphics.PointF
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

import com.talrotia.chart.library.data.OriginalChartValues

import app.chart.layer.ChartLayerData
import app.chart.layer.ChartLayerOption

import app.chart.style.ChartStyle


import chart.core.state.ChartView as ChartDataAdapter
import chart.core.state.ChartTouchAdapter

import com.talrotia.chart.library.main.layer_chart.layers.HighlightLayer
import com.talrotia.chart.library.main.layer_chart.layers.ScrollIndicatorLayer

import com.talrotia.chart.library.main.layer_chart.layers.data_layer.DataLayer

import chart.tilayer.IndicatorLayerView

abstract class ChartViewBase  @JvmOverloads constructor( context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ChartView<ChartDataAdapter>(context, attrs, defStyleAttr), ChartTouchAdapter.ChartTouchListener {

    /**
     * Non-null only while an arrow scroll runs; it is cleared on release, on cancel, or when a
     * step reports no more data.
     */
    var scrollTimer: RepeatingCountDownTimer? = null

    override var chartDataAdapter: ChartDataAdapter = ChartDataAdapter()
        set(value) {
            // Detaches from the old adapter before attaching to the new one, so this view stops
            // receiving the old adapter's updates; the x range refresh is posted, so it runs after
            // the field is assigned.
            field.remove(this)
            value.add(this)
            field = value
            post {
                chartLayoutManager.refreshXRange()
            }
        }

    val scrollingIndicatorLayer = ScrollIndicatorLayer(context).apply {
        chartLayerInfoRetriever = this@ChartViewBase
    }

    val highlightLayer = HighlightLayer(context).apply {
        chartLayerInfoRetriever = this@ChartViewBase
    }

    val barLayer = DataLayer(context).apply {
        chartLayerInfoRetriever = this@ChartViewBase
    }

    /**
     * Child that holds the indicator layer views added by subclasses, so they can be replaced
     * without changing the order of the other layers.
     */
    val tiLayerContainer = FrameLayout(context)

    internal val tiInfoLayer = IndicatorLayerView(context).apply {
        chartLayerInfoRetriever = this@ChartViewBase
    }

    override val chartLayerData: ChartLayerData
        get() = chartDataAdapter.chartLayerData

    fun setDrawScrollingIndicator(isDrawScrollingIndicator: Boolean) {
        scrollingIndicatorLayer.setDrawScrollingIndicator(isDrawScrollingIndicator)
    }

    override fun updateStyle(chartStyle: ChartStyle?) {
        chartLayerData.chartStyle = chartStyle
        allLayers.forEach {
            it.refreshChartStyle(chartStyle)
        }
    }

    abstract val tiStates: List<IndicatorState2>

    override fun refreshChartData(isStreamingUpdate: Boolean, isStopFling: Boolean) {
        super.refreshChartData(isStreamingUpdate, isStopFling)

        if(isStreamingUpdate) {
            chartLayerData.chartData?.getDefaultChartData()?.filteredChartData?.takeIf { it.size > 0 }?.let { data ->
                // auto update last data to keep scrolling
                if(chartLayerData.displayTimeList.isEmpty()) {
                    // Example: 101 bars and a range of 50..100 (diff 50) give 101 - 1 - 100 = 0,
                    // which is inside -1..0, so the range moves to 51..101; had the user scrolled
                    // back to a max of 90, the result is 10 and the range stays put.
                    val trail = data.size.toDouble()
                    if((trail - 1 - xMapper.getValueRange().maxValue) in -1.0..0.0) {
                        setXRange(trail - xMapper.getValueRange().diff, trail)
                    }
                }
            }
        }
    }

    override fun refreshHighlightValue() {
        mapLayers(ChartLayerOption.Highlight).filterIsInstance<HighlightLayer>().forEach {
            it.refreshData(chartDataAdapter.chartLayerData, null)
        }
    }

    fun internalTouchEvent(event: MotionEvent?): Boolean {
        // Releasing or cancelling stops an arrow scroll before anything else is checked.
        if(event?.action == MotionEvent.ACTION_UP || event?.action == MotionEvent.ACTION_CANCEL) {
            scrollTimer?.cancel()
            scrollTimer = null
        }

        // Arrows are hit-tested only on ACTION_DOWN; for every other action both arrow values are
        // null.
        val touchPoint = if(event?.action == MotionEvent.ACTION_DOWN) PointF(event.x, event.y) else null

        val insideLeftArrow = touchPoint
                ?.takeIf { scrollingIndicatorLayer.isInsideLeftArrow(chartLayoutModel, chartMapper, it) }
        val insideRightArrow = touchPoint
                ?.takeIf { scrollingIndicatorLayer.isInsideRightArrow(chartLayoutModel, chartMapper, it) }
        // A null event also takes this branch, which is why event is non-null in the else branch
        // below.
        if(insideLeftArrow != null || insideRightArrow != null || event == null) {

            // Any earlier timer is cancelled first, so two timers do not step the chart together.
            scrollTimer?.cancel()
            scrollTimer = object: RepeatingCountDownTimer() {
                override fun onTick(millisUntilFinished: Long) {
                    // Only hasMore is read; the two range values are ignored, and a false flag
                    // ends the repeat.
                    fun stopWhenReachBound(d1: Double, d2: Double, hasMore: Boolean) {
                        if(!hasMore) {
                            this@ChartViewBase.scrollTimer?.cancel()
                            this@ChartViewBase.scrollTimer = null
                        }
                    }

                    // Each tick clears the crosshair, then steps the chart by one bar toward the
                    // pressed arrow.
                    cancelCrossEvent()
                    when {
                        insideLeftArrow != null -> moveChartBackward(1, ::stopWhenReachBound)
                        insideRightArrow != null -> moveChartForward(1, ::stopWhenReachBound)
                    }
                }
            }
            scrollTimer?.start()
            return true
        } else {
            val touchEventConsumed = chartTouchAdapter?.doOnTouchEvent(this, chartLayoutModel, event)
            // With no touch adapter, the click gesture detector decides; otherwise the adapter's
            // answer is returned as is.
            return if(touchEventConsumed != null) touchEventConsumed else onClickGestureDetector.onTouchEvent(event)
        }
    }

    override fun onCrossValueChanged(index: Int, key: Long?, value: OriginalChartValues?) {
        // The info layer gets the index before the superclass handles the change.
        tiInfoLayer.setIndex(index)
        super.onCrossValueChanged(index, key, value)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return internalTouchEvent(event)
    }

    override fun removeAdapters() {
        // Unregisters from the data adapter before the superclass removes its own adapters.
        chartDataAdapter.remove(this)
        super.removeAdapters()
    }

    /**
     * Ticks every 100 ms for 5 s and restarts on finish, so it repeats until cancel is called; a
     * held arrow moves about ten bars a second.
     */
    abstract class RepeatingCountDownTimer : CountDownTimer(5000, 100) {
        override fun onFinish() {
            start()
        }
    }
}
