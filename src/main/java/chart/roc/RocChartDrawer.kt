/*
 * Draws the ROC indicator in its sub-chart. draw reads the ROC style and, only when it is present,
 * clips the canvas to the chart area. Inside the clip, the companion function plots the ROC curve
 * and then a horizontal line at value zero. Both are drawn with one shared Paint whose color is
 * reset just before each use.
 */
package chart.roc

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import app.chart.drawer.drawHorizontalLine
import app.chart.label.ChartMapper
import app.chart.label.PaintFactory
import app.chart.label.ChartShapes.drawLineShape
import app.indicator.data.RocTiData
import app.indicator.state.RocState
import chart.base.AbstractIndicatorDrawer
import chart.base.TiDataWrapper
import chart.key.ROCLineKey
import chart.layout.ChartLayoutController
import chart.style.RocStyle

/**
 * Draw ROC on canvas
 *
 * @property linePaint Draw line with Paint
 */
class RocChartDrawer(
    context: Context,
    state: RocState
) : AbstractIndicatorDrawer<RocState, ROCLineKey, RocTiData>(context, state) {

    /**
     * The wrapper owns the RocTiData instance, and drawerData reads it back through
     * dataWrapper.data.
     */
    override val dataWrapper: TiDataWrapper<ROCLineKey, RocTiData>
        = TiDataWrapper(RocTiData())

    override val drawerData: RocTiData
        get() = dataWrapper.data

    /**
     * One Paint serves both the curve and the zero line, so every use must set its own color
     * first.
     */
    private val linePaint: Paint = PaintFactory.PaintBuilder.build(context)


    override fun draw(canvas: Canvas, layoutModel: ChartLayoutController, mappers: ChartMapper) {
        // If any link in this style chain is null, nothing is drawn at all, not even the zero
        // line.
        val roc = chartStyle?.technicalIndicatorStyle?.subChartTiStyle?.roc
        roc?.apply {
            clipChart(canvas, layoutModel) {
                // The drawer is passed explicitly so the companion function can read its private
                // linePaint and drawerData.
                drawRocIndicator(this@RocChartDrawer, canvas, mappers, layoutModel, this)
            }
        }
    }

    companion object {

        /**
         * A null rocLine skips only the curve, and the zero line is still drawn.
         */
        private fun drawRocIndicator(
            c: RocChartDrawer, canvas: Canvas, mappers: ChartMapper,
            layoutModel: ChartLayoutController, style: RocStyle
        ) {


            // curves
            c.drawerData.rocLine?.let { curve ->
                val list : List<Double> = curve.dataList.map { it.value }


                // apply recolors the shared Paint in place before it is passed on.
                drawLineShape(canvas, mappers, list, c.linePaint.apply {
                    color = style.color
                })
            }


            // zeroLine
            val y = mappers.yMapper.toPixel(0)
            // The line's y is the pixel that yMapper gives for the value 0.
            canvas.drawHorizontalLine(
                y, layoutModel, c.linePaint.apply {
                    color = style.zeroColor
                })
        }


    }

}
