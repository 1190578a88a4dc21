/*
 * Draws event markers along the bottom edge of the chart and tracks which event is selected. draw
 * turns the events into index-based wrappers through wrapEvents, groups them by time key, and
 * draws each group as a colored dot or a drawable. Nothing is drawn unless both event and data are
 * set. Setting selectedKey looks up the matching event, stores its container in
 * selectedEventContainer and passes it to the listener.
 */
package app.chart.render

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import app.highlight.ChartMapper
import app.highlight.ChartShapes
import app.highlight.PaintFactory
import chart.data.EventItem
import chart.data.EventResult
import chart.data.LayoutModel
import chart.data2.ChartDataContainer

class EventLayerDrawer(context: Context) : ChartDrawer(context) {
    var event: List<EventItem>? = null
    var data: ChartDataContainer? = null

    private val defaultRadius: Float = ChartShapes.toDP(4f, context)
    /**
     * Zero when there are no events, so eventHeight reserves no space; otherwise it is half of
     * defaultRadius.
     */
    private val eventRadius: Float
        get() {
            return if (event.isNullOrEmpty()) 0f else defaultRadius / 2
        }
    val eventHeight: Float
        get() {
            return eventRadius * 2f
        }

    /**
     * Both paints are shared across markers, so drawEventDot sets their color before every circle
     * it draws.
     */
    private val borderPaint = PaintFactory.StrokePaintBuilder.defaultBuilder.build(context)
    private val fillPaint = PaintFactory.createFillPaint(Color.TRANSPARENT)

    override fun draw(canvas: Canvas, layoutModel: LayoutModel, mappers: ChartMapper) {
        event ?: return

        clipChart(canvas, layoutModel) {
            val eventRadius = eventRadius
            // Half the pixel width of one x unit, so a marker's diameter never exceeds one bar's
            // width when zoomed out.
            val maxEventRadius = ChartShapes.getBarWidth(mappers.xMapper, 1f) / 2
            val drawRadius = minOf(maxEventRadius, eventRadius)

            // align to bottom of chart + small padding
            val eventYPos = layoutModel.chartContentModel.bottom - eventRadius - 5

            // Events that share a time key collapse into one group, and only the first event of
            // each group is drawn.
            wrapEvents(mappers).groupBy { it.timeKey }
                    .values
                    .filter { it.isNotEmpty() }
                    .onEach {
                        val event = it.first()
                        // The x position comes from the event's index into keys, not from its time
                        // key.
                        val eventXPos = mappers.xMapper.toPixel(event.index.toDouble())

                        when (val res = event.res) {
                            is EventResult.Colored -> {
                                drawEventDot(canvas, eventXPos, eventYPos, drawRadius, res.solidColor, res.borderColor)
                            }
                            is EventResult.Image -> drawEventDrawable(
                                    canvas,
                                    eventXPos,
                                    eventYPos,
                                    drawRadius,
                                    res.drawable
                            )
                        }
                    }
        }
    }

    /**
     * Returns an empty list when data, its filtered chart data or the events are missing, when the
     * event list is empty, or when the x range has no width (max not greater than min). Events
     * whose key is not a visible key are dropped.
     */
    private fun wrapEvents(mappers: ChartMapper): List<InternalEventWrapper> = data?.defaultChartData?.filteredChartData?.run {
        val items = event
                ?.takeUnless { it.isEmpty() }
                ?.let {
                    mappers.xMapper.valueRange
                            .takeIf { r -> r.maxValue.toDouble() > r.minValue.toDouble() }
                            ?.let { range ->
                                val start = range.minValue.toDouble().toInt().coerceIn(0, keys.size)
                                val end = (range.maxValue.toDouble().toInt() + 1).coerceIn(start, keys.size)
                                buildList {
                                    keys.subList(start, end)
                                            .forEachIndexed { i, time ->
                                                it.filter { it.key == time }
                                                        .map { InternalEventWrapper(start + i, it.key, it.res) }
                                                        .let { addAll(it) }
                                            }
                                }
                            } ?: emptyList()
                } ?: emptyList()

        items
    } ?: emptyList()

    /**
     * Pairs an event with the absolute key index where its time key was found.
     */
    private data class InternalEventWrapper(val index: Int, val timeKey: Long, val res: EventResult)

    private fun drawEventDot(canvas: Canvas, x: Float, y: Float, radius: Float, fillColor: Int, borderColor: Int?) {
        fillPaint.color = fillColor
        canvas.drawCircle(x, y, radius, fillPaint)
        // A border is drawn only when the result supplies a border color; otherwise the dot is
        // fill only.
        borderColor?.let {
            borderPaint.color = it
            canvas.drawCircle(x, y, radius, borderPaint)
        }
    }

    private fun drawEventDrawable(canvas: Canvas, x: Float, y: Float, radius: Float, drawable: Drawable) {
        val rectF = RectF(
                x - radius,
                y - radius,
                x + radius,
                y + radius
        )
        // roundOut widens the float square to the smallest integer Rect that contains it, because
        // Drawable bounds take whole pixels.
        drawable.bounds = Rect().apply {
            rectF.roundOut(this)
        }
        drawable.draw(canvas)
    }

    /**
     * Finds the first event whose key equals the new value and keeps its eventContainer; with no
     * match the container becomes null.
     */
    var selectedKey: Long? = null
        set(value) {
            field = value
            val selected = event?.find {
                val key = it.key
                val k = value
                key == k
            }?.eventContainer

            // The stored container is updated before the listener runs, so a listener that reads
            // selectedEventContainer sees the same value it was passed.
            selectedEventContainer = selected
            eventLayerDrawerListener?.onEventSelected(selectedEventContainer)
        }
    var selectedEventContainer: List<String>? = null

    var eventLayerDrawerListener: EventLayerDrawerListener? = null
    fun interface EventLayerDrawerListener {
        fun onEventSelected(eventContainer: List<String>?)
    }
}
