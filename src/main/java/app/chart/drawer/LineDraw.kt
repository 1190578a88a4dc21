/*
 * Canvas extensions that stroke a full-width horizontal or full-height vertical line across the
 * chart content rectangle, at a given pixel coordinate.
 */
package app.chart.drawer

import android.graphics.Canvas
import android.graphics.Paint
import chart.layout.ChartLayoutController

fun Canvas.drawHorizontalLine(pY: Float, layoutModel: ChartLayoutController, linePaint: Paint) {
    val rect = layoutModel.chartContentModel
    drawLine(rect.left, pY, rect.right, pY, linePaint)
}
fun Canvas.drawVerticalLine(pX: Float, layoutModel: ChartLayoutController, linePaint: Paint) {
    val rect = layoutModel.chartContentModel
    drawLine(pX, rect.top, pX, rect.bottom, linePaint)
}
