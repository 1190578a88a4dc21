/*
 * Draws a fixed watermark drawable through a WatermarkDrawer and takes no chart data.
 */
package chart.view

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import app.chart.render.WatermarkDrawer
import resources.DrawableIds

class WatermarkChartView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseChartView<WatermarkDrawer>(context, attrs, defStyleAttr) {
    init {
        // ContextCompat.getDrawable can return null, and the drawer receives that value as it is.
        drawer = WatermarkDrawer(context, ContextCompat.getDrawable(context, DrawableIds.ic_talrotia_watermark_default))
    }
}
