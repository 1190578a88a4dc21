/*
 * Draws the chart's background grid. draw clips to the chart area and then passes vertical lines
 * to VerticalGridDrawer and horizontal lines to HorizontalGridDrawer, with both using one shared
 * paint. Applying a style rebuilds that paint from the style's grid line colour; without one, the
 * current paint is kept. Vertical lines come from the display times given to setDisplayTime, or
 * from data when that list is empty. Horizontal lines come from the layout's formatted y-axis
 * values.
 */
package chart.grid

import android.content.Context
import android.graphics.Canvas
import app.chart.drawer.BaseChartRenderer
import app.chart.label.ChartMapper
import app.chart.label.PaintFactory
import chart.time.DisplayTime
import chart.data2.ChartDataContainer
import chart.layout.ChartLayoutController
import app.chart.style.ChartStyle

class GridChartView(private val context: Context) : BaseChartRenderer(context) {

    /**
     * It is a var so postSetChartStyle can swap in a styled paint; the same instance goes to both
     * drawers.
     */
    private var gridPaint = PaintFactory.PaintBuilder.build(context)
    /**
     * An empty list here makes the vertical drawer fall back to spacing lines over data.
     */
    private val displayTime = arrayListOf<DisplayTime>()
    private val verticalGridDrawer = VerticalGridDrawer()
    private val horizontalGridDrawer = HorizontalGridDrawer()

    /**
     * This only matters for the evenly spaced fallback rows: 4 divisions give 5 lines, because the
     * row loop includes both ends.
     */
    var rowSize = 4

    var data: ChartDataContainer? = null

    /**
     * If true and the y-axis value list is empty, evenly spaced rows are drawn instead of nothing.
     */
    var drawDefaultHorizontalGridLine = false

    override fun draw(canvas: Canvas, layoutModel: ChartLayoutController, mappers: ChartMapper) {
        clipChart(canvas, layoutModel) {
            drawGridLines(canvas, layoutModel, mappers)
        }
    }

    override fun postSetChartStyle(chartStyle: ChartStyle) {
        super.postSetChartStyle(chartStyle)
        chartStyle.baseStyle?.gridLineColor?.let { gridLineColor ->
            gridPaint = PaintFactory.PaintBuilder.build(context) {
                color = gridLineColor.color
                pathEffect = gridLineColor.effect
                strokeWidth = gridLineColor.lineWidth
            }
        }
    }

    private fun drawGridLines(
        canvas: Canvas,
        layoutModel: ChartLayoutController,
        mappers: ChartMapper
    ) {
        verticalGridDrawer.drawGridLine(
            canvas,
            layoutModel,
            mappers,
            data,
            displayTime,
            gridPaint
        )
        horizontalGridDrawer.drawGridLine(
            canvas,
            layoutModel,
            mappers,
            layoutModel.yAxisValueContainer.formattedYAxisValues,
            rowSize,
            drawDefaultHorizontalGridLine,
            gridPaint
        )
    }

    fun setDisplayTime(displayTime: List<DisplayTime>) {
        // Clearing and refilling keeps the same list object that drawGridLines hands to the
        // vertical drawer.
        this.displayTime.clear()
        this.displayTime.addAll(displayTime)
    }
}
