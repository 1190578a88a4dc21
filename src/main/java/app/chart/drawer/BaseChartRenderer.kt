/*
 * Base class for renderers that draw onto a canvas using a layout controller and a mapper from
 * values to pixels. Subclasses implement draw and can override postSetChartStyle to rebuild paints
 * when a style arrives. The two clip helpers wrap a drawing block in save, clip and restore, so
 * the block's clipping never carries into later drawing.
 */
package app.chart.drawer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Region
import android.os.Build
import app.chart.style.ChartStyle
import app.chart.label.ChartMapper
import chart.layout.ChartLayoutController

abstract class BaseChartRenderer(context: Context) {

    abstract fun draw(canvas: Canvas, layoutModel: ChartLayoutController, mappers: ChartMapper)

    var chartStyle: ChartStyle? = null
        set(value) {
            field = value
            // Setting null stores it but skips postSetChartStyle, so paints built from an earlier
            // style stay in place.
            value?.let { postSetChartStyle(value) }
        }

    protected open fun postSetChartStyle(chartStyle: ChartStyle) {}

    /**
     * 只畫圖表區域內
     */
    protected fun clipChart(canvas: Canvas, layoutModel: ChartLayoutController, block: (() -> Unit)?) {
        val saveId = canvas.save()
        canvas.clipRect(layoutModel.chartContentModel.rect)

        try {
            block?.invoke()
        } catch (t: Throwable) {
            t.printStackTrace()
        }

        canvas.restoreToCount(saveId)
    }

    /**
     * 只畫圖表區域外
     */
    protected fun clipOutChart(canvas: Canvas, layoutModel: ChartLayoutController, block: (() -> Unit)?) {
        val saveId = canvas.save()
        // clipOutRect exists from API 26; older versions get the same outside-the-rect clip
        // through Region.Op.DIFFERENCE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            canvas.clipOutRect(layoutModel.chartContentModel.rect)
        else
            canvas.clipRect(layoutModel.chartContentModel.rect, Region.Op.DIFFERENCE)

        try {
            block?.invoke()
        } catch (t: Throwable) {
            t.printStackTrace()
        }

        canvas.restoreToCount(saveId)
    }

}
