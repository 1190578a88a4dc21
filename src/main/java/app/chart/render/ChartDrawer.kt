/*
 * Base for chart drawers. Subclasses implement draw and can wrap their drawing in a canvas clip
 * that keeps it inside the chart content rectangle (clipChart) or outside it (clipOutChart).
 * Setting chartStyle calls the postSetChartStyle hook.
 */
package app.chart.render

import android.content.Context
import android.graphics.Canvas
import android.graphics.Region
import android.os.Build
import app.chart.style.ChartStyle
import app.highlight.ChartMapper
import chart.data.LayoutModel

abstract class ChartDrawer(context: Context) {

    /**
     * Setting null stores null but skips postSetChartStyle, so a subclass keeps whatever its
     * previous style built.
     */
    var chartStyle: ChartStyle? = null
        set(value) {
            field = value
            value?.let {
                postSetChartStyle(value)
            }
        }

    fun clipChart(canvas: Canvas, layoutModel: LayoutModel, block: (() -> Unit)?) {
        val id = canvas.save()
        val chartRect = layoutModel.chartContentModel.rect
        canvas.clipRect(chartRect)
        try {
            block?.invoke()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        // The exception is caught above, so this restore always runs and the clip never carries
        // over into later drawing.
        canvas.restoreToCount(id)
    }

    fun clipOutChart(canvas: Canvas, layoutModel: LayoutModel, block: (() -> Unit)?) {
        val id = canvas.save()
        val chartRect = layoutModel.chartContentModel.rect
        // API 26 and newer use clipOutRect, and older versions use the DIFFERENCE region op to get
        // the same clip.
        if (Build.VERSION.SDK_INT >= 26) {
            canvas.clipOutRect(chartRect)
        } else {
            canvas.clipRect(chartRect, Region.Op.DIFFERENCE)
        }
        try {
            block?.invoke()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        canvas.restoreToCount(id)
    }

    open fun postSetChartStyle(chartStyle: ChartStyle) {}

    /**
     * 繪制內容
     */
    abstract fun draw(canvas: Canvas, layoutModel: LayoutModel, mappers: ChartMapper)

}
