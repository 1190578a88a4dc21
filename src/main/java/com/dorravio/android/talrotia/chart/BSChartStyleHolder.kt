/*
 * Holds a single chart style for the whole process, dark by default; isLight is derived from it.
 */
package com.dorravio.android.talrotia.chart

object BSChartStyleHolder {
    enum class Style {
        LIGHT, DARK
    }

    @JvmStatic
    var currentStyle: Style = Style.DARK

    @JvmStatic
    val isLight: Boolean
        get() = currentStyle == Style.LIGHT
}
