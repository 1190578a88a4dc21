/*
 * Draws the chart's x- and y-axis labels by handing each axis to its own drawer, wrapped in
 * clipping blocks supplied by BaseChartRenderer. setData and setDisplayTime only store state that
 * is read on the next draw. Each draw passes the x axis the stored data and display times, and
 * gives the y axis the layout's formatted values. Style updates push the axis text styles into
 * each drawer's own TextPainter.
 */
package chart.axis

import android.content.Context
import android.graphics.Canvas
import app.chart.drawer.BaseChartRenderer
import app.chart.label.ChartMapper
import app.chart.style.ChartStyle
import chart.time.DisplayTime
import chart.data2.ChartDataContainer
import chart.layout.ChartLayoutController

class AxisLabelView(context: Context) : BaseChartRenderer(context) {

    /**
     * Nullable; while it is null the x-axis drawer returns without drawing anything.
     */
    private var chartData: ChartDataContainer? = null
    /**
     * A copy owned by this view; when it is non-empty, the x axis draws one label per flagged
     * entry instead of evenly spaced tick labels.
     */
    private val displayTimes = ArrayList<DisplayTime>()

    private val xAxisDrawer = XAxisLabelDrawer(context)
    private val yAxisDrawer = YAxisLabelDrawer(context)

    // =================================================================================================================
    // Private drawing methods
    // =================================================================================================================

    /**
     * Draw x axis
     */
    private fun drawXAxis(canvas: Canvas, layoutModel: ChartLayoutController, mappers: ChartMapper) {
        // X labels always go inside clipOutChart, whatever the transparent-axis setting that
        // drives the y-axis clipping below.
        clipOutChart(canvas, layoutModel) {
            drawXAxisContent(canvas, layoutModel, mappers)
        }
    }

    private fun drawXAxisContent(canvas: Canvas, layoutModel: ChartLayoutController, mappers: ChartMapper) {
        xAxisDrawer.drawAxisLabels(canvas, layoutModel, mappers, chartData, displayTimes)
    }

    private fun drawYAxis(canvas: Canvas, layoutModel: ChartLayoutController, mappers: ChartMapper) {
        // Only the y-axis visibility check lives here; XAxisLabelDrawer checks isShowXAxis itself.
        if (!layoutModel.chartLayoutConfig.isShowYAxis) return
        // With a transparent axis the y labels are drawn inside clipChart instead of clipOutChart.
        if (layoutModel.chartLayoutConfig.isUseTransparentAxis) {
            clipChart(canvas, layoutModel) {
                drawYAxisContent(canvas, layoutModel, mappers)
            }
        } else {
            clipOutChart(canvas, layoutModel) {
                drawYAxisContent(canvas, layoutModel, mappers)
            }
        }
    }

    private fun drawYAxisContent(canvas: Canvas, layoutModel: ChartLayoutController, mappers: ChartMapper) {
        // Y labels come from the layout's formatted values, not from chartData.
        yAxisDrawer.drawAxisLabels(canvas, layoutModel, mappers, layoutModel.yAxisValueContainer.formattedYAxisValues)
    }

    // =================================================================================================================
    // Override methods from BaseChartRenderer
    // =================================================================================================================

    override fun draw(canvas: Canvas, layoutModel: ChartLayoutController, mappers: ChartMapper) {
        // X goes first, so where the two overlap the y labels and their backgrounds are painted
        // over the x labels.
        drawXAxis(canvas, layoutModel, mappers)
        drawYAxis(canvas, layoutModel, mappers)
    }

    override fun postSetChartStyle(chartStyle: ChartStyle) {
        // Base handling runs before the drawers' painters take the new axis text styles.
        super.postSetChartStyle(chartStyle)

        // The two drawers hold separate TextPainters, so resizing text on one axis does not change
        // the other.
        xAxisDrawer.textPaint.setTextStyle(chartStyle?.baseStyle?.xAxisTextStyle)
        yAxisDrawer.textPaint.setTextStyle(chartStyle?.baseStyle?.yAxisTextStyle)
    }

    // =================================================================================================================
    // Public APIs of AxisLabelView
    // =================================================================================================================

    fun setData(data: ChartDataContainer?) {
        // Nothing is redrawn here; the new data is only seen on the next draw call.
        chartData = data
    }

    fun setDisplayTime(displayTime: List<DisplayTime>) {
        // Clearing before adding replaces any earlier times instead of adding to them, and an
        // empty list switches the x axis back to tick labels.
        displayTimes.clear()
        displayTimes.addAll(displayTime)
    }
}
