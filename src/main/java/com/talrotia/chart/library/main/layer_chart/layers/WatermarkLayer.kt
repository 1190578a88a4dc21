/*
 * Draws a fixed watermark. The drawable is loaded once from resources in init and handed to the
 * WatermarkOverlay. The layer has no data hooks.
 */
package com.talrotia.chart.library.main.layer_chart.layers

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import app.chart.drawer.WatermarkOverlay
import app.res2.ResourceIds

/**
 * The watermark layer.
 */
class WatermarkLayer constructor(context: Context,  attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    BaseChartLayer<WatermarkOverlay>(context, attrs, defStyleAttr) {

    init {
        // ContextCompat.getDrawable returns a nullable Drawable, and that result is passed to the
        // overlay as is.
        drawer = WatermarkOverlay(context, ContextCompat.getDrawable(context, ResourceIds.ic_talrotia_watermark_default))
    }

}
