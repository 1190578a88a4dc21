/*
 * Closed choice of event resource: either a Drawable, or an Int with an optional second Int.
 */
package chart.layout

import android.graphics.drawable.Drawable

sealed interface ChartEventResource {
    class DrawableResource(
        val drawable: Drawable
    ): ChartEventResource

    class IntResource(
        val primitiveValue: Int,
        val boxedValue: Int? = null
    ): ChartEventResource
}
