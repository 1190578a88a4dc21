/*
 * Draws a chart's grid from inputs set from outside: chart data, display times, a grid paint, a
 * row count and a flag for default horizontal lines. On each draw it runs the vertical-line drawer
 * and then the horizontal-line drawer inside the base class's clipChart, passing them the current
 * values. The setters only store values, so a change shows on the next draw. A style update can
 * replace the grid paint with one built from the base style's grid line color.
 */
package app.chart.grid

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import app.chart.drawer.BaseChartRenderer
import app.chart.style.ChartStyle
import app.chart.label.ChartMapper
import app.chart.label.PaintFactory
import chart.layout.ChartLayoutController
import chart.data2.ChartDataContainer
import chart.style.LineStyle
import chart.time.DisplayTime

class GridView2(private val context: Context) : BaseChartRenderer(context) {

    var chartData: ChartDataContainer? = null
    /**
     * Starts as the builder's default stroke paint. postSetChartStyle swaps in a new Paint object
     * rather than editing this one.
     */
    var gridPaint: Paint = PaintFactory.StrokePaintBuilder.defaultBuilder.build(context)
    private var drawDefaultHorizontalGridLine: Boolean = false
    /**
     * Number of rows for the default horizontal lines; the default of 4 draws five lines, one at
     * each edge and three between.
     */
    private var rowSize = 4

    /**
     * setDisplayTime refills this same list in place, so the vertical drawer always receives, and
     * locks on, this one object.
     */
    val displayTimes = ArrayList<DisplayTime>()
    val verticalGridDrawer = VerticalGridDrawer()
    val horizontalGridDrawer = HorizontalGridDrawer()

    fun drawGridLines(
        canvas: Canvas,
        layoutModel: ChartLayoutController,
        mappers: ChartMapper,
    ) {
        verticalGridDrawer.drawGridLine(
            canvas,
            layoutModel,
            mappers,
            chartData,
            displayTimes,
            gridPaint,
        )
        horizontalGridDrawer.drawGridLine(
            canvas,
            layoutModel,
            mappers,
            layoutModel.yAxisValueContainer.getFormattedYAxisValues(),
            rowSize,
            drawDefaultHorizontalGridLine,
            gridPaint,
        )
    }

    override fun draw(canvas: Canvas, layoutModel: ChartLayoutController, mappers: ChartMapper) {
        clipChart(canvas, layoutModel) {
            drawGridLines(canvas, layoutModel, mappers)
        }
    }

    override fun postSetChartStyle(chartStyle: ChartStyle) {
        super.postSetChartStyle(chartStyle)
        // The paint is rebuilt only when both baseStyle and its gridLineColor are non-null;
        // otherwise the earlier paint stays.
        chartStyle.baseStyle?.gridLineColor?.let { gridLineColor ->
            gridPaint = PaintFactory.StrokePaintBuilder.defaultBuilder.build(context) {
                applyGridStyle(gridLineColor, this)
            }
        }
    }

    private fun applyGridStyle(lineStyle: LineStyle, builder: PaintFactory.StrokePaintBuilder) {
        builder.color = lineStyle.color
        builder.pathEffect = lineStyle.effect
        builder.strokeWidth = lineStyle.lineWidth
    }

    fun setData(data: ChartDataContainer?) {
        this.chartData = data
    }

    fun setDisplayTime(displayTime: List<DisplayTime>) {
        this.displayTimes.clear()
        this.displayTimes.addAll(displayTime)
    }

    fun setDrawDefaultHorizontalGridLine(drawDefault: Boolean) {
        this.drawDefaultHorizontalGridLine = drawDefault
    }

    fun setRowSize(rowSize: Int) {
        this.rowSize = rowSize
    }
}
