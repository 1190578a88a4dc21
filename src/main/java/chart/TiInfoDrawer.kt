/*
 * Draws one row of indicator value labels, coloured by line key, inside or outside a chart panel.
 * The chart-level draw override paints nothing. Callers use the overload that takes a top
 * coordinate; it lays the text out left to right between edges taken from the layout config and
 * returns the row height. Subclasses supply the label list, the colours and the number pattern,
 * and index holds the selected point, with -1 meaning none. adjustWidth leaves the size it finds
 * on the shared paint that draw then uses.
 */
package chart

import app.indicator.state.IndicatorState2

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import chart.data2.TiLine
import app.chart.option.Border
import chart.key.LineKey
import app.chart.render.GenericChartDrawer
import app.chart.style.ChartStyle
import app.indicator.data.LineMapTiData
import app.chart.label.ChartMapper
import app.chart.label.PaintFactory
import app.chart.label.ChartShapes.toDP
import app.chart.label.ChartShapes.toSP
import chart.layout.ChartLayoutController
import com.talrotia.chart.library.main.tools.TextRect
import java.text.DecimalFormat
import java.util.LinkedList
import kotlin.math.abs
import kotlin.math.max

abstract class TiInfoDrawer<STATE : IndicatorState2, KEY : LineKey, DATA : LineMapTiData<KEY>>
    (val context: Context, val state: STATE) : GenericChartDrawer<TiDataWrapper<KEY, DATA>>(context) {

    /**
     * Shared by measuring and drawing. draw recolours it for each label, and adjustWidth and
     * setTextSize change its size, so its state carries over between calls.
     */
    private val textPaint = PaintFactory.createTextPaint(
        context, Color.BLACK, isAntiAlias = true, defaultTechnicalIndicatorFontSize
    )

    internal abstract var numberFormat: String
    /**
     * Stays null until postSetChartStyle supplies a background colour, and no info box is painted
     * while it is null.
     */
    private var infoBoxPaint: Paint? = null

    override fun draw(canvas: Canvas, layoutModel: ChartLayoutController, mappers: ChartMapper) {
        // Draw nothing
    }

    /**
     * A value of -1 means no point is selected. That changes dataIndex and, together with
     * isShowTiInfoOnlyWhenTouched, which labels draw shows.
     */
    var index: Int = -1

    // Without a selected index, falls back to the latest valid index of the lines.
    val dataIndex: Int
        get() = if (index == -1) {
            drawerData.data.run {
                // Example: lines whose lastValidIndex values are 5 and 7 give 7. With no non-null
                // lines, or a maximum of -1, the result stays -1.
                lines.filterNotNull().maxOfOrNull { it.lastValidIndex }?.takeIf { it != -1 }
            } ?: index
        } else index

    fun setTextSize(size: Float) {
        textPaint.textSize = size
    }

    /**
     * The row ends at the content's right edge when the info sits inside the chart or the y-axis
     * is on the left or transparent. Otherwise it stops at yAxisStart, before the right axis.
     */
    private fun getRightEdge(layoutModel: ChartLayoutController) = when {
        layoutModel.chartLayoutConfig.isShowTiInfoInsideChart -> layoutModel.chartContentModel.right
        layoutModel.chartLayoutConfig.isUseLeftYAxis -> layoutModel.chartContentModel.right
        layoutModel.chartLayoutConfig.isUseTransparentAxis -> layoutModel.chartContentModel.right
        else -> layoutModel.yAxisStart
    }

    /**
     * Outside the chart the row starts at the content's left edge. Inside it, the row starts past
     * the left y-axis or is shifted by infoWidthOffset.
     */
    private fun getLeftEdge(layoutModel: ChartLayoutController) = run {
        when {
            !layoutModel.chartLayoutConfig.isShowTiInfoInsideChart -> layoutModel.chartContentModel.left
            layoutModel.chartLayoutConfig.isUseLeftYAxis -> {
                val leftEdge = when {
                    layoutModel.chartLayoutConfig.isUseTransparentAxis -> layoutModel.chartContentModel.left + layoutModel.yAxisWidth
                    else -> layoutModel.yAxisEnd
                }
                max(leftEdge, layoutModel.infoWidthOffset)
            }
            else -> layoutModel.chartContentModel.left + layoutModel.infoWidthOffset
        }
    }

    // Shrinks the font until all info texts fit into one row of the info layer.
    fun adjustWidth(layoutModel: ChartLayoutController): Float {
        // Restarts from the default size on every call, so earlier calls and setTextSize do not
        // carry over.
        textPaint.textSize = defaultTechnicalIndicatorFontSize.toSP(context)
        val infoWidth = getRightEdge(layoutModel) - getLeftEdge(layoutModel)
        val rectLayerHeight = layerHeight

        var fontSize = textPaint.textSize

        // These gaps mirror the 15 and 5 that draw uses, so the measured width matches the drawn
        // layout.
        val spaceWidth = 15f
        val textRectSpace = 5

        val infos = drawerData.data.run { lines.filterNotNull().map(::createSingleLineInfo) }
        val rect = Rect()
        var totalWidth: Double
        var totalHeight: Double
        // Loops while the summed widths reach the available width or the tallest text reaches the
        // layer height. It stops once the size is 0.5 or less.
        do {
            // The size drops before the first measurement, so the result is at least 0.5 below the
            // starting size even when everything already fits. Example: going from 36 to 30 takes
            // twelve passes.
            fontSize -= 0.5f
            textPaint.textSize = fontSize
            totalWidth = infos.fold(0.0) { acc, text ->
                textPaint.getTextBounds(text, 0, text.length, rect)
                acc + rect.width() + spaceWidth + textRectSpace
            }
            // With no lines the result is NaN, which the loop treats as fitting in height;
            // totalWidth is then 0.
            totalHeight = infos.maxOfOrNull {
                textPaint.getTextBounds(it, 0, it.length, rect)
                rect.height().toDouble()
            } ?: Double.NaN
        } while (fontSize > 0.5f && (totalWidth >= infoWidth || totalHeight >= rectLayerHeight && !totalHeight.isNaN()))
        return fontSize
    }

    /**
     * Returns layerHeight whether or not any label is drawn, so a caller can use it to advance
     * below this row.
     */
    fun draw(canvas: Canvas, layoutModel: ChartLayoutController, top: Float): Float {
        val tiInfoHeight = layerHeight
        fun drawTiInfo() {
            val topOffset = top
            val height = tiInfoHeight
            var leftEdge = getLeftEdge(layoutModel)
            val rightEdge = getRightEdge(layoutModel)
            var lineInfoList: List<InternalInfo<KEY>>
            = getLineInfoList(drawerData.data)
            // The background box is painted only inside the chart with a non-transparent axis, and
            // only after a style has set infoBoxPaint.
            if(
                layoutModel.chartLayoutConfig.isShowTiInfoInsideChart
                &&
                !layoutModel.chartLayoutConfig.isUseTransparentAxis
            ) {
                infoBoxPaint?.let { paint ->
                    canvas.drawRect(leftEdge, topOffset, rightEdge, topOffset + height, paint)
                }
            }
            // With touch-only info and no selection, only the BorderDashed entry is kept, if there
            // is one.
            if(layoutModel.chartLayoutConfig.isShowTiInfoOnlyWhenTouched && index == -1){
                lineInfoList = listOfNotNull(lineInfoList.firstOrNull { it.key == Border.BorderDashed })
            }
            val spaceWidth = 15f
            val textRectSpace = 5f
            lineInfoList.forEach { internalInfo ->
                val color = getLineColor(internalInfo.key)?: return@forEach
                val text = internalInfo.value.takeIf { it.isNotEmpty() }?: return@forEach

                textPaint.color = color
                val textRect = TextRect(text, textPaint)

                // Centres the text vertically in the row. Example: a height of 40 and a text
                // height of 20 give spaceHeight 10, so the centre sits 20 below top.
                val spaceHeight = abs(height - textRect.height).div(2)
                val offset = PointF(leftEdge + textRect.halfWidth + textRectSpace, textRect.halfHeight + top + spaceHeight)
                val drawOffset = textRect.getDrawCoordinate(offset.x, offset.y)
                canvas.drawText(text, drawOffset.x, drawOffset.y, textPaint)

                // Moves past this label plus a 15 gap; the 5 is only an inset added to each
                // label's position.
                leftEdge += textRect.width + spaceWidth
            }
        }

        val rectLayerHeight = layerHeight
        if (layoutModel.chartLayoutConfig.isShowTiInfoInsideChart) {
            clipChart(canvas, layoutModel){ drawTiInfo() }
        } else {
            clipOutChart(canvas, layoutModel){ drawTiInfo() }
        }
        return rectLayerHeight
    }

    override fun postSetChartStyle(chartStyle: ChartStyle) {
        super.postSetChartStyle(chartStyle)
        // Becomes null when the style has no technical indicator style or no info box colour,
        // which turns the background box off.
        infoBoxPaint = chartStyle.getTechnicalIndicatorStyle()?.getInfoBoxBackgroundColor()?.let(PaintFactory::createFillPaint)
    }

    /**
     * Replaces only the wrapped data and keeps the wrapper that drawerData holds.
     */
    fun setData(data: DATA){
        drawerData.data = data
    }

    abstract fun getLineColor(key: KEY): Int?
    abstract fun createSingleLineInfo(line: TiLine): String

    /**
     * The list order is the left-to-right order of the drawn labels.
     */
    protected abstract fun getLineInfoList(data: DATA): LinkedList<InternalInfo<KEY>>

    protected data class InternalInfo<KEY: LineKey>(
        val key: KEY,
        val value: String,
    )
    /**
     * A null line gives null instead of an entry.
     */
    protected fun createInternalInfo(key: KEY, line: TiLine?) = line?.run {
        createSingleLineInfo(line)
    }?.let { text -> InternalInfo(key, text) }

    protected fun getValue(line: TiLine, index: Int): String {
        // An index outside dataList, or a NaN value, gives an empty string, which draw then skips.
        // Any other value is formatted with numberFormat using the default locale's symbols.
        return line.dataList.getOrNull(index)?.value?.takeUnless { it.toDouble().isNaN() }?.toDouble()?.let { value ->
            DecimalFormat(numberFormat).format(value)
        }.orEmpty()
    }

    val layerHeight: Float
        get() {
            // 3 plus 12 converted with toDP. It serves as the height limit in adjustWidth and as
            // the row height in draw.
            return 3f + 12f.toDP(context)
        }

    companion object {
        /**
         * Used as the paint's initial size and, once converted with toSP, as the starting size in
         * adjustWidth.
         */
        @Suppress("ConstPropertyName") const val defaultTechnicalIndicatorFontSize = 12f
    }
}
