/*
 * Draws only what BorderDrawer paints, and takes no data of its own.
 */
package chart.view

import android.content.Context
import android.util.AttributeSet
import app.chart.render.BorderDrawer

class PlainChartView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseChartView<BorderDrawer>(context, attrs, defStyleAttr) {
    init {
        drawer = BorderDrawer(context)
    }
}
