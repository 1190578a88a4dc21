/*
 * Receives a library Shape config that implementers apply when refreshing.
 */
package chart.listener

import com.talrotia.chart.library.data.config.Shape

interface ShapeListener {

    fun refreshShape(shape: Shape)

}
