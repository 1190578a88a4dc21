/*
 * Holds a global, mutable chart style that starts as DARK; isLight compares against it.
 */
package com.talrotia.library.chart_lib

object BSChartStyleHolder {
    @JvmStatic
    fun isLight() = currentStyle == Style.LIGHT

    enum class Style {
        LIGHT,
        DARK
    }

    @JvmStatic
    var currentStyle = Style.DARK
}
