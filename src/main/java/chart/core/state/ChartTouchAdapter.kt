/*
 * Turns touches on the chart into x-axis range changes (drag, fling and pinch zoom), a long-press
 * cross mode reported to observers, and single-tap clicks. doOnTouchEvent is the entry point: it
 * handles multi-pointer events itself for zoom and passes single-pointer events to a
 * GestureDetector. The detector's callbacks move touchState from IDLE to DOWN, and then to CROSS.
 * Drag and fling both shift the current x range through computeScrollRange, which clamps it
 * between -1 and the item count. Fling frames run as a chain of main-thread coroutines, and cross
 * mode ends through CrossHoldTimer calling revokeTouchEvent, as crossInteractionStyle chooses.
 */
package chart.core.state

import android.content.Context
import android.os.CountDownTimer
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.OverScroller
import app.chart.label.DefaultAxisMapper
import app.gesture.BaseObserverAdapter
import app.gesture.ChartObserver
import chart.layout.ChartLayoutController
import com.talrotia.chart.library.main.model.MagnetStyle
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ChartTouchAdapter(
    context: Context,
    private val dataAdapter: ObservableChart<*>,
    private val layoutManager: ChartStateManager,
) : BaseObserverAdapter<ChartTouchAdapter.ChartTouchListener>() {

    interface ChartTouchListener : ChartObserver {
        /**
         * Called with the current magnetStyle on the long press, on each move in cross mode, and
         * when cross mode is revoked, where the event may be null.
         */
        fun handleTouchEvent(e: MotionEvent?, magnetStyle: MagnetStyle)
    }

    /**
     * Chooses how cross mode ends after the finger lifts: Off keeps it until the next touch down
     * or second finger, Immediate ends it on lift, and Delayed ends it after the given time.
     */
    sealed interface CrossInteractionStyle {
        object CrossOffStyle : CrossInteractionStyle
        object ImmediateCrossStyle : CrossInteractionStyle
        class DelayedCrossStyle(val delayTimeInMillis: Long) : CrossInteractionStyle
    }

    /**
     * IDLE is the state between gestures, DOWN is set on first contact, CROSS is set after a long
     * press, and ZOOM is set when a second finger lands while zooming is allowed.
     */
    private enum class TouchState { IDLE, DOWN, CROSS, ZOOM }

    /**
     * Reads false whenever scrollEnabled is false, whatever value was assigned.
     */
    var isZoomable = true
        get() = field && scrollEnabled
    /**
     * A delayed style with a delay of zero or less is stored as CrossOffStyle; for example,
     * DelayedCrossStyle(0) reads back as CrossOffStyle.
     */
    var crossInteractionStyle: CrossInteractionStyle = CrossInteractionStyle.CrossOffStyle
        set(value) {
            field = if (value is CrossInteractionStyle.DelayedCrossStyle) {
                if (value.delayTimeInMillis <= 0L) {
                    CrossInteractionStyle.CrossOffStyle
                } else {
                    value
                }
            } else {
                value
            }
        }

    private var lastTouchedView: View? = null
    private var magnetStyle: MagnetStyle = MagnetStyle.NoMagnetStyle
    /**
     * onLongPress uses compareAndSet, so cross mode can start only from DOWN.
     */
    private val touchState = AtomicReference(TouchState.IDLE)

    /**
     * Set when the second finger lands; it maps the chart values under the two fingers at that
     * moment, and later moves set its pixel range to the new finger positions.
     */
    private var zoomRange: DefaultAxisMapper? = null
    /**
     * When false, doOnTouchEvent returns null and isZoomable reads false.
     */
    private var scrollEnabled = true
    /**
     * Non-null from a successful long press until revokeTouchEvent clears it; its presence is what
     * keeps the state out of IDLE on finger up and blocks single-tap clicks.
     */
    private var crossTimer: CrossHoldTimer? = null
    private var onClickListener: View.OnClickListener? = null
    override val observers = ArrayList<ChartTouchListener>()

    /**
     * Passes the view from the latest accepted touch to the click listener, if one is set.
     */
    internal fun internalOnSingleTap(view: View?) {
        onClickListener?.onClick(view)
    }

    /**
     * Receives only single-pointer events, because doOnTouchEvent handles multi-pointer events
     * itself.
     */
    private val gestureDetector = GestureDetector(context, object : GestureListener() {
        override fun onDown(e: MotionEvent): Boolean {
            // Ends any cross mode left from the previous gesture and halts a running fling, so the
            // new drag starts from a still range with a fresh start value.
            revokeTouchEvent(null)
            stopFling()
            recordTouchStart(e)
            touchState.set(TouchState.DOWN)
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            val success = touchState.compareAndSet(TouchState.DOWN, TouchState.CROSS)
            if (success) {
                val style = crossInteractionStyle
                // The timer keeps the style read here, so changing crossInteractionStyle later
                // does not affect the cross mode already running.
                crossTimer = CrossHoldTimer(style) { revokeTouchEvent(null) }
                // Stops the parent from taking over the move events while the cross is being
                // dragged.
                layoutManager.requestDisallowInterceptTouchEvent(true)
                notifyObservers(e)
            }
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            // No click is sent once a long press has created a cross timer.
            if (crossTimer == null && touchState.get() == TouchState.DOWN) {
                internalOnSingleTap(lastTouchedView)
            }
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            // Only e2 is used, because the shift is measured against touchStartValue and not from
            // the distances.
            if (e1 == null) return false
            scrollChart(e2)
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            if (e1 == null) return false
            fling(e2, velocityX)
            return true
        }
    })

    /**
     * Value of the chart where the touch began on the screen.
     */
    private var touchStartValue = Double.NaN

    /**
     * Value of the chart for the previous frame of the fling.
     */
    private var flingValue = Double.NaN

    /**
     * Value of the chart for the position start in the last scrolling.
     */
    private var lastScrollStart = Double.NaN

    /**
     * Value of the chart for the position end in the last scrolling.
     */
    private var lastScrollEnd = Double.NaN

    private val scroller = OverScroller(context)

    /**
     * Each call runs one fling step; continueFling calls this again, so the fling advances one
     * step per main-thread dispatch until the scroller stops.
     */
    private fun launchFling(): Job = CoroutineScope(Dispatchers.Main).launch {
        continueFling()
    }

    private fun fling(event: MotionEvent?, velocityX: Float) {
        if (event == null) {
            return
        }
        val totalDataCount = dataAdapter.chartLayerData.chartData?.getDefaultChartData()?.filteredChartData ?: return
        // A chart with 10 or fewer items does not fling, which matches the same limit in
        // computeScrollRange.
        if (totalDataCount.size > 10) {
            stopFling()
            // Anchors the first frame's delta at the value under the release point.
            flingValue = layoutManager.xMapper.toValue(event.x).toDouble()
            // The scroller position is bounded to -10000..10000 pixels around the release x.
            startFling(scroller, event.x, velocityX, -10000, 10000)
            launchFling()
        }
    }

    private fun notifyObservers(e: MotionEvent?) {
        observers.forEach {
            it.handleTouchEvent(e, magnetStyle)
        }
    }

    private fun scrollChart(event: MotionEvent?): Boolean {
        event?.run {
            // Skips the event when no start value is recorded (NaN, for example after a revoke) or
            // when more than one finger is down.
            if (touchStartValue.isNaN() || !(pointerCount == 1)) {
                return true
            }
            layoutManager.requestDisallowInterceptTouchEvent(true)
            // The shift equals the value under the finger now minus the value at touch down, so
            // the grabbed value stays under the finger; for example, range 20..50, start value 30
            // and value under finger 28 give delta -2 and range 22..52.
            computeScrollRange(x, touchStartValue, ::applyXRange)
        }
        return true
    }

    private fun continueFling() {
        // Returns false once the scroller finishes or stopFling force-finishes it, which ends the
        // coroutine chain.
        if (!scroller.computeScrollOffset()) {
            return
        }
        val latestX = layoutManager.xMapper.getValueRange().maxValue.toDouble()
        // With no chart data the count is 0.0, so the stop check below depends only on direction.
        val totalDataCount = dataAdapter.chartLayerData.chartData?.getDefaultChartData()?.filteredChartData?.size?.toDouble() ?: 0.0
        // The fling stops once the range's max value reaches the item count while moving toward
        // newer data.
        if (latestX >= totalDataCount && scroller.finalX < scroller.startX) {
            stopFling()
            return
        }
        // Uses the previous frame's value as the anchor, so each frame shifts the range only by
        // the movement since that frame.
        computeScrollRange(scroller.currX.toFloat(), flingValue, ::applyFlingRange)
        // Reads the value under the current scroller x so the next frame's delta starts from this
        // frame's position.
        flingValue = layoutManager.xMapper.toValue(scroller.currX.toFloat()).toDouble()
        launchFling()
    }

    private fun startFling(scroller: OverScroller, x: Float, velocityX: Float, minX: Int, maxX: Int) {
        // Flings horizontally only: the y start, velocity and bounds are 0, and there is no
        // overscroll.
        scroller.fling(x.toInt(), 0, velocityX.toInt(), 0, minX, maxX, 0, 0, 0, 0)
    }

    private fun applyXRange(start: Double, end: Double) {
        layoutManager.setXRange(start, end)
    }

    /**
     * Applies the range only when both ends moved since the previous fling frame.
     */
    private fun applyFlingRange(start: Double, end: Double) {
        // Both stored ends start as NaN, which differs from every value, so the first frame of the
        // first fling always applies; they are never reset, so a later fling compares against the
        // previous fling's last frame.
        if (lastScrollStart != start && lastScrollEnd != end) {
            applyXRange(start, end)
        }
        lastScrollStart = start
        lastScrollEnd = end
    }

    /**
     * Compute the range to be applied to chart X-axis for the given value.
     */
    private fun computeScrollRange(x: Float, lastX: Double, callback: (Double, Double) -> Unit) {
        val currentRange = layoutManager.xMapper.getValueRange()
        val layerData = dataAdapter.chartLayerData
        // Counts the display time list when it has entries; otherwise it counts the filtered data,
        // and 0 when there is no data.
        val totalDataCount = if (layerData.displayTimeList.isEmpty()) {
            layerData.chartData?.getDefaultChartData()?.filteredChartData?.size ?: 0
        } else {
            layerData.displayTimeList.size
        }
        if (totalDataCount <= 10) {
            return
        }
        var delta = layoutManager.xMapper.toValue(x).toDouble() - lastX
        // Clamps the delta so the width is kept and the range stays within -1..count. For example,
        // range 0..30 with delta 5 becomes -1..29, and range 80..99 with delta -3 and count 100
        // becomes 81..100.
        if (currentRange.minValue.toDouble() - delta < -1) {
            delta = currentRange.minValue.toDouble() + 1.0
        } else if (currentRange.maxValue.toDouble() - delta > totalDataCount) {
            delta = currentRange.maxValue.toDouble() - totalDataCount.toDouble()
        }
        val newMin = currentRange.minValue.toDouble() - delta
        val newMax = currentRange.maxValue.toDouble() - delta
        callback.invoke(newMin, newMax)
    }

    private fun recordTouchStart(event: MotionEvent?) {
        event ?: return
        // A multi-pointer down leaves the previous start value in place.
        if (event.pointerCount != 1) {
            return
        }
        touchStartValue = layoutManager.xMapper.toValue(event.x).toDouble()
    }

    /**
     * Does nothing unless a cross timer exists. That path resets the state to IDLE and lets
     * the parent intercept again.
     */
    fun revokeTouchEvent(event: MotionEvent? = null) {
        // Acts only in cross mode. In the delayed style, cancelling an armed timer also runs its
        // finish callback, which calls this method again before crossTimer is cleared.
        crossTimer?.let {
            it.cancel()
            crossTimer = null
            resetTouchStart()
            notifyObservers(event)
            zoomRange = null
            touchState.set(TouchState.IDLE)
            layoutManager.requestDisallowInterceptTouchEvent(false)
        }
    }

    /**
     * Returns null when scrolling is disabled, and false for a null event or for an idle touch
     * outside the horizontal band; otherwise it returns true or the gesture detector's result.
     */
    internal fun doOnTouchEvent(view: View, chartLayoutModel: ChartLayoutController, event: MotionEvent?): Boolean? {
        if (!scrollEnabled) {
            return null
        }
        event ?: return false
        // With a left y-axis the band runs from yAxisEnd to the content's right edge; otherwise it
        // runs from the content's left edge to yAxisStart.
        val (yAxisStart, yAxisEnd) = if (chartLayoutModel.chartLayoutConfig.isUseLeftYAxis) {
            Pair(chartLayoutModel.yAxisEnd, chartLayoutModel.chartContentModel.right)
        } else {
            Pair(chartLayoutModel.chartContentModel.left, chartLayoutModel.yAxisStart)
        }

        val xAtYAxisStart = yAxisStart.toFloat()
        val xAtYAxisEnd = yAxisEnd.toFloat()
        // The band check applies only in IDLE, so a gesture that began inside keeps receiving
        // events after it leaves the band.
        if (touchState.get() == TouchState.IDLE &&
            !(xAtYAxisStart <= event.x && event.x <= xAtYAxisEnd)
        ) return false
        lastTouchedView = view

        var result = true
        when {
            event.pointerCount > 1 -> {
                when (event.actionMasked) {
                    MotionEvent.ACTION_POINTER_DOWN -> {
                        // A second finger ends any cross mode before zooming starts.
                        revokeTouchEvent(event)
                        if (isZoomable) {
                            layoutManager.requestDisallowInterceptTouchEvent(true)
                            val firstX = event.getX(0)
                            val secondX = event.getX(1)
                            zoomRange = DefaultAxisMapper().apply {
                                setValueRange(
                                    layoutManager.xMapper.toValue(min(firstX, secondX)).toDouble(),
                                    layoutManager.xMapper.toValue(max(firstX, secondX)).toDouble(),
                                )
                            }
                            touchState.set(TouchState.ZOOM)
                        }
                    }
                    // This ends only a cross mode; a zoom stays in ZOOM until the last finger's up
                    // sets IDLE in the single-pointer branch.
                    MotionEvent.ACTION_POINTER_UP -> {
                        revokeTouchEvent(event)
                    }
                    else -> {
                        val totalDataCount = dataAdapter.chartLayerData.chartData?.getDefaultChartData()?.filteredChartData?.size
                        if (touchState.get() == TouchState.ZOOM && (totalDataCount ?: 0) > 10) {
                            val firstX = event.getX(0)
                            val secondX = event.getX(1)
                            // Two fingers at the same x give an empty pixel span, so that frame
                            // leaves the range unchanged.
                            if (firstX == secondX) {
                                return true
                            }
                            zoomRange?.let {
                                it.setPixelRange(min(firstX, secondX), max(firstX, secondX))
                                var start: Double = it.toValue(chartLayoutModel.chartContentModel.left).toDouble()
                                    .coerceAtLeast(-1.0)
                                // end is raised to at least 10 and then capped at the item count;
                                // for example, 230 with 200 items becomes 200.
                                var end: Double = it.toValue(chartLayoutModel.chartContentModel.right).toDouble()
                                    .coerceAtLeast(10.0)
                                totalDataCount?.let { maxValue ->
                                    end = maxValue.toDouble().coerceIn(10.0, end)
                                }
                                // Keeps a width of at least 10; for example, 50..55 becomes
                                // 45..55, and start may drop below -1 here.
                                if (end - start < 10) {
                                    start = end - 10
                                }

                                applyXRange(start, end)
                            }
                        }
                    }
                }
            }
            else -> {
                if (event.action == MotionEvent.ACTION_MOVE) {
                    if (touchState.get() == TouchState.CROSS) {
                        notifyObservers(event)
                    }
                } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                    // Runs before the detector sees the up, so the Immediate style revokes cross
                    // mode at once and the Delayed style starts its countdown.
                    crossTimer?.start()
                }
                result = gestureDetector.onTouchEvent(event)
                // While a cross timer remains (Off or Delayed style), the state stays CROSS until
                // revokeTouchEvent runs.
                if ((event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) &&
                    crossTimer == null
                ) {
                    touchState.set(TouchState.IDLE)
                }
            }
        }
        return result
    }

    private fun resetTouchStart() {
        touchStartValue = Double.NaN
    }

    internal fun getLastTouchedView(): View? = lastTouchedView

    internal fun stopFling() {
        // Makes the next computeScrollOffset return false, which stops continueFling.
        scroller.forceFinished(true)
    }

    /**
     * Decides when the cross mode started by a long press is revoked once the finger lifts; the
     * cancelled flag stops onTimerFinished and cancel from running after either one has already
     * run.
     */
    private class CrossHoldTimer(
        private val crossStyle: CrossInteractionStyle,
        private val finishCallback: (() -> Unit)?,
    ) {

        private var delayTimer: CrossDelayTimer? = null
        private var cancelled = false

        init {
            if (crossStyle is CrossInteractionStyle.DelayedCrossStyle) {
                // The countdown is created here but does not run until start is called.
                delayTimer = CrossDelayTimer(crossStyle.delayTimeInMillis) {
                    onTimerFinished()
                }
            }
        }

        private fun onTimerFinished() {
            if (cancelled) {
                return
            }
            cancelled = true
            if (delayTimer != null) {
                finishCallback?.invoke()
                delayTimer = null
            }
        }

        fun cancel() {
            if (cancelled) {
                return
            }
            cancelled = true
            if (crossStyle is CrossInteractionStyle.DelayedCrossStyle) {
                delayTimer?.let {
                    it.cancel()
                    finishCallback?.invoke()
                    delayTimer = null
                }
            }
        }

        fun start() {
            // Off style does nothing here, so cross mode stays until the next touch down or second
            // finger calls revokeTouchEvent.
            if (crossStyle is CrossInteractionStyle.DelayedCrossStyle) {
                delayTimer?.start()
            } else if (crossStyle == CrossInteractionStyle.ImmediateCrossStyle) {
                finishCallback?.invoke()
            }
        }

        /**
         * Ticks every 100 ms but ignores them; only the finish callback matters.
         */
        private class CrossDelayTimer(
            millisInFuture: Long,
            private val onFinished: (() -> Unit)?,
        ) : CountDownTimer(millisInFuture, 100L) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                onFinished?.invoke()
            }
        }
    }


    /**
     * Used in every observer notification from then on.
     */
    fun setMagnetStyle(style : MagnetStyle){
        magnetStyle = style
    }

    /**
     * Invoked on a single tap with the last touched view.
     */
    fun setOnClickListener(listener: View.OnClickListener?) {
        this.onClickListener = listener
    }
}
