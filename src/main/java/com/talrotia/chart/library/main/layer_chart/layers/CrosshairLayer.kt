/*
 * Draws through a ChartBorderDrawer and has no data hooks of its own, so only the base-class
 * provider and style change its output.
 */
package com.talrotia.chart.library.main.layer_chart.layers

import android.content.Context
import android.util.AttributeSet
import app.chart.drawer.ChartBorderDrawer

/**
 * The crosshair layer.
 */
class CrosshairLayer constructor(context: Context,  attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    BaseChartLayer<ChartBorderDrawer>(context, attrs, defStyleAttr) {

    init {
        drawer = ChartBorderDrawer(context)
    }

}
