/*
 * Renders one row of indicator values as colored text, placed inside or outside the chart area.
 * setData stores the data, and adjustWidth can shrink the shared text paint until every entry fits
 * the row. The draw overload that takes a top position clips the canvas and lays entries out left
 * to right from getInfoStartX. Subclasses supply the entries, per-line text, colors and the number
 * pattern that getValue applies. The index field holds the touched position, or -1 for none;
 * dataIndex and touch-only filtering both depend on it.
 */
package chart.base

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import com.talrotia.chart.library.main.tools.TextRect
import java.text.DecimalFormat
import java.util.LinkedList
import chart.key.LineKey
import chart.key.VolMarker
import kotlin.math.abs
import kotlin.math.max
import chart.layout.ChartLayoutController
import chart.data2.TiLine
import app.chart.drawer.DataChartRenderer
import app.indicator.state.IndicatorState2
import app.chart.style.ChartStyle
import app.indicator.data.LineMapTiData
import app.chart.label.ChartMapper
import app.chart.label.ChartShapes
import app.chart.label.PaintFactory

/**
 * Draws info box content (values) of the indicator lines
 */
abstract class InfoBoxDrawer<STATE : IndicatorState2, KEY : LineKey, DATA : LineMapTiData<KEY>>(
    private val context: Context,
    protected val state: STATE
) : DataChartRenderer<TiDataWrapper<KEY, DATA>>(context) {

    /**
     * Shared by drawInfoLines and adjustWidth: its color is reset for each entry, and its size is
     * changed by adjustWidth or setTextSize.
     */
    private val textPaint: Paint = PaintFactory.createTextPaint(context, Color.BLACK, true, 12f)
    /**
     * Stays null until postSetChartStyle finds a background color; while it is null, no background
     * rectangle is drawn.
     */
    private var infoBoxPaint: Paint? = null

    /**
     * -1 means nothing is selected; both dataIndex and drawInfoLines test for that value.
     */
    var index = -1

    /** The selected index, or the last valid index of the lines when nothing is selected */
    val dataIndex: Int
        get() {
            if (index == -1) {
                // Takes the largest last valid index over the non-null lines. If there are no
                // lines, or that maximum is -1, execution falls through and -1 is returned.
                val lastValidIndex = drawerData.data.lines.values.filterNotNull().maxOfOrNull { it.getLastValidIndex() }
                if (lastValidIndex != null && lastValidIndex != -1) return lastValidIndex
            }
            return index
        }

    /**
     * drawInfoLines draws the returned entries in list order.
     */
    protected abstract fun getLineInfoList(data: DATA): LinkedList<InternalInfo<KEY>>
    /**
     * Returning null drops the line from createInternalInfo and from the width measurement in
     * adjustWidth.
     */
    protected abstract fun createSingleLineInfo(line: TiLine): String?
    protected abstract fun getLineColor(key: KEY): Int?

    internal abstract var numberFormat: String

    /**
     * Row height: 12 converted with toDP, plus 3. It is used by draw, drawInfoLines and
     * adjustWidth.
     */
    val layerHeight: Float
        get() = with(ChartShapes) { (12f).toDP(context) } + 3f

    override fun draw(
        canvas: Canvas,
        layoutModel: ChartLayoutController,
        mappers: ChartMapper
    ) {
        // drawing is done by draw(canvas, layoutModel, top)
    }

    /**
     * Returns the row height whether or not anything was drawn, so a caller can place the next row
     * below top.
     */
    fun draw(canvas: Canvas, layoutModel: ChartLayoutController, top: Float): Float {
        val h = layerHeight
        if (layoutModel.chartLayoutConfig.isShowTiInfoInsideChart) {
            clipChart(canvas, layoutModel) { drawInfoLines(canvas, layoutModel, top);}
        } else {
            clipOutChart(canvas, layoutModel) { drawInfoLines(canvas, layoutModel, top);}
        }
        return h
    }

    private fun drawInfoLines(canvas: Canvas, layoutModel: ChartLayoutController, startHeight: Float) {
        val textHeight = layerHeight
        val fixStartX = getInfoStartX(layoutModel)
        val fixEndX = getInfoEndX(layoutModel)

        var xPosition = fixStartX
        val yPosition = startHeight
        var tiInfoList: List<InternalInfo<KEY>> = getLineInfoList(drawerData.data)

        // The background is drawn only inside the chart, only with opaque axes, and only after
        // postSetChartStyle has set infoBoxPaint.
        if (layoutModel.chartLayoutConfig.isShowTiInfoInsideChart && !layoutModel.chartLayoutConfig.isUseTransparentAxis) {
            infoBoxPaint?.let {
                canvas.drawRect(
                    xPosition, yPosition, fixEndX, yPosition + textHeight, it
                )
            }
        }
        // In touch-only mode with nothing selected, only the volume entry is kept. If
        // that entry is absent, nothing is drawn.
        if (layoutModel.chartLayoutConfig.isShowTiInfoOnlyWhenTouched) {
            if (index == -1) {
                tiInfoList = listOfNotNull(tiInfoList.find { (key, _) -> key == VolMarker.Vol })
            }
        }

        for ((key, infoValue) in tiInfoList) {
            val color = getLineColor(key)

            // Entries whose key has no color, or whose text is empty, are skipped and take no
            // horizontal space.
            if (color != null) {
                val value = infoValue.ifEmpty { null }
                if (value != null) {
                    textPaint.color = color
                    val text = TextRect(value, textPaint)
                    // Centers the text vertically in the row; for example, a row height of 40 and
                    // a text height of 30 give an offset of 5.
                    val differenceOfTextHeight = abs((textHeight - text.height) / 2)
                    val textCenterPoint = text.getDrawCoordinate(
                        xPosition + text.halfWidth + 5, yPosition + text.halfHeight + differenceOfTextHeight
                    )
                    canvas.drawText(
                        value,
                        textCenterPoint.x,
                        textCenterPoint.y,
                        textPaint
                    )
                    // Each entry advances by its width plus 15. adjustWidth budgets width plus 20
                    // per entry when it chooses the size.
                    xPosition += text.width + 15
                }
            }
        }
    }

    /**
     * The right edge is the content's right side when the text is inside the chart, the y-axis is
     * on the left, or the axes are transparent; otherwise the row stops at yAxisStart.
     */
    private fun getInfoEndX(layoutModel: ChartLayoutController) =
        if (layoutModel.chartLayoutConfig.isShowTiInfoInsideChart || layoutModel.chartLayoutConfig.isUseLeftYAxis || layoutModel.chartLayoutConfig.isUseTransparentAxis) {
            layoutModel.chartContentModel.right
        } else {
            layoutModel.yAxisStart
        }

    /**
     * Inside the chart with a left axis, text starts past the axis (content left plus axis width
     * when transparent, otherwise yAxisEnd), but never before infoWidthOffset. Inside without a
     * left axis, it starts at content left plus infoWidthOffset; outside the chart, at content
     * left.
     */
    private fun getInfoStartX(layoutModel: ChartLayoutController) =
        if (layoutModel.chartLayoutConfig.isShowTiInfoInsideChart) {
            if (layoutModel.chartLayoutConfig.isUseLeftYAxis)
                max(
                    if (layoutModel.chartLayoutConfig.isUseTransparentAxis) layoutModel.chartContentModel.left + layoutModel.yAxisWidth
                    else layoutModel.yAxisEnd,
                    layoutModel.infoWidthOffset
                ) else layoutModel.chartContentModel.left + layoutModel.infoWidthOffset
        } else {
            layoutModel.chartContentModel.left
        }


    /**
     * Returns "" for an out-of-range index or a null or NaN value, and drawInfoLines then skips
     * the entry. With "#,##0.000" in an English locale, 1234.5678 gives 1,234.568.
     */
    protected fun getValue(line: TiLine, dataIndex: Int): String {
        val eventData = line.dataList.getOrNull(dataIndex)
        if (eventData != null) {
            val n = eventData.value?.toDouble()?.takeIf { !it.isNaN() }
            if (n != null) {
                val str = DecimalFormat(numberFormat).format(n)
                if (str != null) return str
            }
        }
        return ""
    }

    protected fun createInternalInfo(key: KEY, line: TiLine?): InternalInfo<KEY>? {
        // A null line, or null text from createSingleLineInfo, yields null instead of an entry.
        val info = createSingleLineInfo(line ?: return null) ?: return null
        return InternalInfo(key, info)
    }

    /**
     * drawInfoLines destructures it as (key, value).
     */
    data class InternalInfo<KEY : LineKey>(val key: KEY, val value: String)

    override fun postSetChartStyle(chartStyle: ChartStyle) {
        super.postSetChartStyle(chartStyle)
        /**
         * Recomputed on every style change; a missing style or color resets it to null, which
         * removes the background.
         */
        infoBoxPaint = chartStyle.technicalIndicatorStyle?.infoBoxBackgroundColor?.toInt()?.let {
            PaintFactory.createFillPaint(
                it
            )
        }
    }

    /**
     * Starts from 12sp and shrinks the text in 0.5 steps until all line texts fit side by side in
     * the row, or the size reaches 0.5. It always shrinks at least once, so 12 returns 11.5 or less. textPaint is left at
     * the returned size.
     */
    fun adjustWidth(layoutModel: ChartLayoutController): Float {
        // Restarts from 12 converted with toSP on every call, so shrinking from an earlier call
        // does not carry over.
        textPaint.textSize = with(ChartShapes) { (12f).toSP(context) }
        val fixStartX = getInfoStartX(layoutModel)
        val fixEndX = getInfoEndX(layoutModel)
        fun adjustWidthToFixedWidth(): Float = fixEndX - fixStartX

        val fixHeight = layerHeight
        fun adjustHeightToFixedHeight() = fixHeight

        var realTextSize = textPaint.textSize
        // Measures every non-null line's text, regardless of the touch-only filtering in
        // drawInfoLines.
        val infoBoxes = drawerData.data.lines.values.filterNotNull()
        val record = infoBoxes.mapNotNull { createSingleLineInfo(it) }
        val rect = Rect()

        // The loop repeats while the total width reaches the row width, or the tallest text
        // reaches the row height (a NaN height is ignored), and the size is still above 0.5. With
        // no texts, the width is 0 and the height NaN, so with a positive row width it stops after
        // one step.
        do {
            realTextSize -= 0.5f
            fun calculateSumWidth(content: String): Double {
                textPaint.getTextBounds(content, 0, content.length, rect)
                // Each entry is budgeted its bounds width plus 15 plus 5.
                return rect.width().toDouble() + 15 + 5
            }

            fun calculateSumHeight(content: String): Double {
                textPaint.getTextBounds(content, 0, content.length, rect)
                return rect.height().toDouble()
            }
            textPaint.textSize = realTextSize
            val actualWidth = record.sumOf { content -> calculateSumWidth(content) }
            val actualHeight = record.maxOfOrNull { content -> calculateSumHeight(content) } ?: Double.NaN
        } while ((actualWidth >= adjustWidthToFixedWidth() || actualHeight >= adjustHeightToFixedHeight() && !actualHeight.isNaN()) && realTextSize > 0.5f)
        return realTextSize
    }

    /**
     * Replaces the wrapped data object that dataIndex, drawInfoLines and adjustWidth read.
     */
    fun setData(data: DATA) {
        drawerData.data = data
    }

    /**
     * Overrides the size chosen by adjustWidth until adjustWidth runs again.
     */
    fun setTextSize(textSize: Float) {
        textPaint.textSize = textSize
    }

    companion object
}
