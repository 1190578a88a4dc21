/*
 * Base for chart views whose data comes from a ChartLayerController, shared by the view's own
 * layers (scroll indicator, highlight, bar data and indicator info), which all read chart state
 * back from this view. Touches go one of two ways: an ACTION_DOWN on a scroll arrow starts a
 * repeating timer that moves the chart one bar per tick, while every other event goes to the touch
 * adapter or the click detector. Streaming updates can shift the x range so a chart already at its
 * newest bar keeps following new bars. Subclasses supply the indicator states.
 */
package com.talrotia.chart.library.main.layer_chart.chart_view

import android.content.Context
import android.graphics.PointF
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import com.talrotia.chart.library.data.OriginalChartValues
import com.talrotia.chart.library.main.layer_chart.layers.HighlightLayer
import com.talrotia.chart.library.main.layer_chart.layers.ScrollIndicatorLayer
import com.talrotia.chart.library.main.layer_chart.layers.data_layer.DataLayer
import data.ChartData
import app.gesture.ChartLayerController
import app.gesture.ChartTouchAdapter
import app.chart.layer.ChartLayerData
import app.chart.layer.ChartStateMarker
import app.indicator.state.IndicatorState2
import app.chart.style.ChartStyle
import chart.tilayer.IndicatorLayerView

abstract class BaseChartView2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseChartView<ChartLayerController>(context, attrs, defStyleAttr), ChartTouchAdapter.TouchObserver {

    /**
     * The setter removes this view from the old controller and adds it to the new one before
     * replacing the field, so only the current controller holds it; the x range refresh is posted
     * to run after the swap.
     */
    override var chartDataAdapter: ChartLayerController = ChartLayerController()
        set(value) {
            field.remove(this)
            value.add(this)
            field = value
            post { chartLayoutManager.refreshXRange() }
        }

    override val chartLayerData: ChartLayerData
        get() = chartDataAdapter.chartLayerData

    internal val scrollingIndicatorLayer: ScrollIndicatorLayer = ScrollIndicatorLayer(context).apply {
        chartLayerInfoRetriever = this@BaseChartView2
    }

    internal val highlightLayer: HighlightLayer = HighlightLayer(context).apply {
        chartLayerInfoRetriever = this@BaseChartView2
    }

    internal val barLayer: DataLayer = DataLayer(context).apply {
        chartLayerInfoRetriever = this@BaseChartView2
    }

    internal val tiLayerContainer: FrameLayout = FrameLayout(context)

    internal val tiInfoLayer: IndicatorLayerView = IndicatorLayerView(context).apply {
        chartLayerInfoRetriever = this@BaseChartView2
    }

    fun setDrawScrollingIndicator(isDrawScrollingIndicator: Boolean) {
        scrollingIndicatorLayer.drawScrollingIndicator = isDrawScrollingIndicator
    }

    /**
     * The info layer gets the crossed index before the base class handles the change.
     */
    override fun onCrossValueChanged(index: Int, key: Long?, value: OriginalChartValues?) {
        tiInfoLayer.index = index
        super.onCrossValueChanged(index, key, value)
    }

    /**
     * Of the layers mapped to the Highlight marker, only HighlightLayer instances are refreshed,
     * using the current controller's layer data.
     */
    override fun refreshHighlightValue() {
        mapLayers(ChartStateMarker.Highlight).filterIsInstance<HighlightLayer>().forEach { highlightLayer ->
            highlightLayer.refreshHighlight(chartDataAdapter.chartLayerData)
        }
    }

    protected abstract fun getTiStates() : List<IndicatorState2>

    /**
     * The style is stored on the shared layer data first, so layers that read it from there see
     * the new value when each one refreshes.
     */
    override fun updateStyle(chartStyle: ChartStyle?) {
        chartLayerData.apply {
            this.chartStyle = chartStyle
        }
        allLayers.forEach { layer -> layer.refreshChartStyle(chartStyle) }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return internalTouchEvent(event)
    }

    protected fun internalTouchEvent(event: MotionEvent?): Boolean {
        event?.let {
            when (it.action) {
                // Lifting or cancelling the gesture stops any arrow repeat.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    repeatTimer?.cancel()
                    repeatTimer = null
                }
            }
        }

        // Only ACTION_DOWN yields a point, so moves and ups leave both arrow flags false and never
        // start a repeat.
        val touchPoint = event?.let {
            when (it.action) {
                MotionEvent.ACTION_DOWN -> PointF(it.x, it.y)
                else -> null
            }
        }

        val insideLeftArrow = touchPoint?.let {
            scrollingIndicatorLayer.isInsideLeftArrow(
                chartLayoutModel,
                chartMapper,
                it
            )
        } ?: false

        val insideRightArrow = touchPoint?.let {
            scrollingIndicatorLayer.isInsideRightArrow(
                chartLayoutModel,
                chartMapper,
                it
            )
        } ?: false

        // With no arrow hit, the touch adapter handles the event, or the click detector when no
        // adapter is set.
        return if (!insideLeftArrow && !insideRightArrow && event != null) {
            chartTouchAdapter?.doOnTouchEvent(
                this,
                chartLayoutModel,
                event
            ) ?: onClickGestureDetector.onTouchEvent(event)
        } else {
            // Any earlier timer is cancelled so only one repeat runs at a time.
            repeatTimer?.cancel()

            // Holding an arrow keeps moving the chart by one bar per tick
            repeatTimer = object : RepeatScrollTimer() {
                override fun onTick(millisUntilFinished: Long) {
                    cancelCrossEvent()

                    when {
                        insideLeftArrow -> {
                            moveChartBackward(
                                numberBars = 1,
                                onRangeMovedListener = ::onRangeMoved
                            )
                        }
                        insideRightArrow -> {
                            moveChartForward(
                                numberBars = 1,
                                onRangeMovedListener = ::onRangeMoved
                            )
                        }
                    }
                }

                // When a step reports no movement, the repeat stops and the field is cleared
                // instead of ticking on.
                private fun onRangeMoved(xValue: Double, yValue: Double, isMoved: Boolean) {
                    if (!isMoved) {
                        repeatTimer?.cancel()
                        repeatTimer = null
                    }
                }
            }.apply {
                start()
            }

            // Returning true consumes the arrow press, so the view keeps receiving the rest of the
            // gesture.
            true
        }
    }

    // Restarts itself when finished, so it ticks until cancelled
    private abstract class RepeatScrollTimer : CountDownTimer(
        5000,
        100
    ) {
        /**
         * Each 5000 ms run ticks every 100 ms, so a held arrow moves about ten bars per second.
         */
        override fun onFinish() {
            start()
        }
    }

    /**
     * Timer for the arrow being held; null when no repeat is running.
     */
    private var repeatTimer: RepeatScrollTimer? = null

    override fun refreshChartData(isStreamingUpdate: Boolean, isStopFling: Boolean) {
        super.refreshChartData(isStreamingUpdate, isStopFling)

        if (isStreamingUpdate) {
            val chartData: ChartData? = chartLayerData.chartData
                ?.defaultChartData
                ?.filteredChartData
                ?.takeIf { it.size > 0 }

            if (chartData != null && chartLayerData.displayTimeList.isEmpty()) {
                // The range follows new bars only when its maximum sits within one bar of the last
                // index. Example: 201 bars, max 200, diff 50 gives 201 - 1 - 200 = 0, so the range
                // becomes 151 to 201; a chart scrolled back to max 150 gives 50 and stays put.
                val cntValue = chartData.size.toDouble() - 1.0 - xMapper.valueRange.maxValue
                if (-1.0 <= cntValue && cntValue <= 0.0) {
                    val maxValue = chartData.size.toDouble()
                    val minValue = maxValue - xMapper.valueRange.diff

                    setXRange(minValue, maxValue)
                }
            }
        }
    }

    /**
     * This view leaves the controller before the base class removes its other adapters.
     */
    override fun removeAdapters() {
        chartDataAdapter.remove(this)
        super.removeAdapters()
    }
}
