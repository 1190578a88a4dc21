/*
 * Draws event markers, as colored dots or drawables, along the bottom of the chart for data keys
 * inside the visible x range. The chart data and the event list are set from outside. At draw
 * time, the visible index range is derived from the x mapper's value range, and events whose key
 * matches a visible key are collected with that key's index. The first event of each key group is
 * drawn at that index's pixel. Setting selectedKey looks up the first event with that key and
 * reports its container to the listener.
 */
package app.chart.drawer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import app.chart.label.ValueRange
import app.chart.label.ChartMapper
import app.chart.label.ChartShapes
import app.chart.label.PaintFactory
import chart.data2.ChartDataContainer
import chart.layout.ChartEvent
import chart.layout.ChartEventResource
import chart.layout.ChartLayoutController

class EventMarkerDrawer(context: Context) : BaseChartRenderer(context) {

    companion object {
    }

    /**
     * 4f is converted with ChartShapes.toDP, and getEventRadius halves it for the drawn radius.
     */
    private val radiusPx = with(ChartShapes) { (4.0f).toDP(context) }
    private val borderPaint = PaintFactory.PaintBuilder.build(context)
    private val fillPaint = PaintFactory.createFillPaint(Color.TRANSPARENT)
    var data: ChartDataContainer? = null
    var event: List<ChartEvent>? = null
    /**
     * This is derived only inside the selectedKey setter, so replacing the event list later does
     * not refresh it.
     */
    private var selectedContainer: List<String>? = null

    // Listener
    var eventLayerDrawerListener: EventSelectionListener? = null

    // Selected key setter
    var selectedKey: Long? = null
        set(value) {
            field = value
            // Matching happens only for a non-null value, so clearing the key yields null. The
            // listener is notified on every assignment, even when the key is unchanged or not
            // found.
            selectedContainer = event?.firstOrNull {
                value != null && it.key == value
            }?.eventContainer
            eventLayerDrawerListener?.onEventSelected(selectedContainer)
        }

    // Height taken by the event markers
    fun getEventHeight(): Float = getEventRadius() * 2f

    /**
     * Build list of visible events within current viewport
     */
    private fun buildVisibleEvents(mappers: ChartMapper): List<InternalEventWrapper> {
        // A missing default chart data, missing filtered keys or an empty event list each yield no
        // visible events.
        val model = data?.getDefaultChartData() ?: return emptyList()
        val allKeys = model.filteredChartData?.getKeys() ?: return emptyList()
        val eventsList = event?.takeIf { it.isNotEmpty() } ?: return emptyList()
        val xValueRange = mappers.xMapper.getValueRange()

        // Validate data range
        if (!(xValueRange.maxValue.toDouble() > xValueRange.minValue.toDouble())) return emptyList()

        // Example: min 2.3 and max 7.8 with 20 keys give fromIndex 2 and toIndex 8, so subList
        // holds the keys at indices 2 to 7.
        val (fromIndex, toIndex) = getVisibleIndexRange(xValueRange, allKeys.size)
        // This guards subList, which rejects a start past its end. That happens when the minimum
        // lies beyond the key count.
        if (fromIndex > toIndex) return emptyList()
        val visibleKeys = allKeys.subList(
            fromIndex,
            toIndex
        )

        return buildList {
            for (index in fromIndex..toIndex) {
                // The loop includes toIndex but subList excludes it, so the last index finds no
                // key and is skipped.
                val key = visibleKeys.getOrNull(index - fromIndex) ?: continue

                // Every event sharing this key is added at the same index, so duplicate keys
                // produce several wrappers at one position.
                addAll(
                    eventsList.filter { it.key == key }.map { event ->
                        InternalEventWrapper(index, event.key, event.res)
                    }
                )
            }
        }
    }

    /**
     * Calculate visible index range from X value range
     */
    private fun getVisibleIndexRange(
        xValueRange: ValueRange,
        totalSize: Int
    ): Pair<Int, Int> {
        // toInt truncates toward zero, and negative minimums are raised to 0.
        val fromIndex = xValueRange.minValue.toDouble().toInt().coerceAtLeast(0)
        // Adding 1 takes in the key under a fractional maximum, and the cap at the key count keeps
        // subList in range.
        val toIndex = (xValueRange.maxValue.toDouble().toInt() + 1).coerceAtMost(totalSize)
        return fromIndex to toIndex
    }

    // Draw events on canvas
    private fun drawEvents(
        mappers: ChartMapper,
        layoutModel: ChartLayoutController,
        canvas: Canvas
    ) {
        val effectiveRadius = getEventRadius()
        // Grouping by key means only the first event of each key is drawn.
        val groupedByTimeKey = buildVisibleEvents(mappers).groupBy { it.timeKey }
        // The radius is capped at half the width getBarWidth gives for one unit, so markers shrink
        // when bars are narrow.
        val maxRadius = (ChartShapes.getBarWidth(mappers.xMapper, 1f) / 2).coerceAtMost(effectiveRadius)
        // This uses the uncapped radius plus 5 pixels, so the baseline does not move when
        // maxRadius is smaller.
        val baseY = layoutModel.chartContentModel.bottom - effectiveRadius - 5f
        groupedByTimeKey.values.filter { it.isNotEmpty() }.forEach { eventGroup ->
            val anchor = eventGroup.first()
            // The x position comes from the data index, not from the event key.
            val pX = mappers.xMapper.toPixel(anchor.index)

            when (val res = anchor.res) {
                is ChartEventResource.IntResource -> {
                    drawDot(canvas, pX, baseY, maxRadius, res.primitiveValue, res.boxedValue)
                }
                is ChartEventResource.DrawableResource -> {
                    drawIcon(canvas, pX, baseY, maxRadius, res.drawable)
                }
            }
        }
    }

    /**
     * Get effective radius based on whether events exist
     */
    private fun getEventRadius(): Float =
        if (event?.isNotEmpty() == true) radiusPx / 2 else 0f

    // Drawing methods
    private fun drawDot(
        canvas: Canvas,
        pX: Float,
        pY: Float,
        radius: Float,
        solidColor: Int,
        borderColor: Int?
    ) {
        // The fill is drawn first, and the border circle is drawn over it only when a border color
        // is given.
        fillPaint.color = solidColor
        canvas.drawCircle(pX, pY, radius, fillPaint)
        borderColor?.let {
            borderPaint.color = it
            canvas.drawCircle(pX, pY, radius, borderPaint)
        }
    }

    private fun drawIcon(
        canvas: Canvas,
        pX: Float,
        pY: Float,
        radius: Float,
        drawable: Drawable
    ) {
        // Precise bounds calculation
        val rectF = RectF(
            pX - radius,
            pY - radius,
            pX + radius,
            pY + radius
        )

        val rect = Rect()
        // roundOut expands to the smallest integer rect enclosing the float one, so the drawable
        // is never cropped by rounding down.
        rectF.roundOut(rect) // Pixel-perfect bounds

        // The drawable fills a square of side 2 × radius centered on the marker point.
        drawable.bounds = rect
        drawable.draw(canvas)
    }

    // Main draw method
    override fun draw(
        canvas: Canvas,
        layoutModel: ChartLayoutController,
        mappers: ChartMapper
    ) {
        // Null safety
        event ?: return
        clipChart(canvas, layoutModel) {
            // Draw events
            drawEvents(mappers, layoutModel, canvas)
        }
    }

    // Listener interface
    interface EventSelectionListener {
        /**
         * Receives null when the selection is cleared or no event has the selected key.
         */
        fun onEventSelected(eventContainer: List<String>?)
    }

    // Data class
    private data class InternalEventWrapper(
        val index: Int,
        val timeKey: Long,
        val res: ChartEventResource
    )
}
