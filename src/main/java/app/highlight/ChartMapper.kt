/*
 * Pairs an x mapper with a y mapper and builds a Rect from both pixel ranges.
 */
package app.highlight

import android.graphics.Rect

data class ChartMapper(val xMapper : XAxisMapper, val yMapper: FlaggedRange){
    internal fun createBounds() : Rect = Rect(xMapper.pixelRange.minValue.toInt(), yMapper.pixelRange.minValue.toInt(), xMapper.pixelRange.maxValue.toInt(), yMapper.pixelRange.maxValue.toInt())
}
