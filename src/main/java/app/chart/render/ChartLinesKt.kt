package app.chart.render

import android.graphics.Canvas
import android.graphics.Paint
import chart.data.LayoutModel

/**
 * Draws a horizontal line within the given [LayoutModel]'s [Rect] with the specified [pY].
 */
fun Canvas.drawHorizontalLine(pY: Float, layoutModel: LayoutModel, linePaint: Paint) {
    // pY is a pixel coordinate; the line always spans the full width of the chart content area.
    val contentArea = layoutModel.chartContentModel
    drawLine(contentArea.left, pY, contentArea.right, pY, linePaint)
}

/**
 * Draws a vertical line within the given [LayoutModel]'s [Rect] with the specified [pX].
 */
fun Canvas.drawVerticalLine(pX: Float, layoutModel: LayoutModel, linePaint: Paint) {
    // The line always spans the full height of the chart content area at pixel pX.
    val contentArea = layoutModel.chartContentModel
    drawLine(pX, contentArea.top, pX, contentArea.bottom, linePaint)
}
