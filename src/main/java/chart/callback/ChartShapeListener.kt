/*
 * Single-method callback that receives a Shape to refresh with.
 */
package chart.callback

import com.talrotia.chart.library.data.config.Shape

fun interface ChartShapeListener {
    fun refreshShape(shape: Shape)
}
