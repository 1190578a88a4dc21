/*
 * Pairs an x and a y axis mapper. createBounds turns their pixel ranges into an integer Rect,
 * truncating each edge.
 */
package app.chart.label

import android.graphics.Rect

data class ChartMapper(val xMapper: DefaultAxisMapper, val yMapper: EnabledFlag) {

    internal fun createBounds(): Rect =
        Rect(
            xMapper.getPixelRange().minValue.toInt(),
            yMapper.getPixelRange().minValue.toInt(),
            xMapper.getPixelRange().maxValue.toInt(),
            yMapper.getPixelRange().maxValue.toInt()
        )
}
