/*
 * Names the four chart drawing styles. Each style has a stable key used to look it up and a string
 * resource that gives its display label.
 */
package com.talrotia.chart.library.data.config

import android.content.Context
import androidx.annotation.StringRes
import chartresources.R

enum class Shape(val key: String, @StringRes private val stringRes: Int) {
    CANDLE_STICK(
        "candle_stick",
        R.string.com_talrotia_chart_shape_candle_stick,
    ),
    BAR(
        "bar",
        R.string.com_talrotia_chart_shape_bar,
    ),
    LINE(
        "line",
        R.string.com_talrotia_chart_shape_line,
    ),
    AREA(
        "area",
        R.string.com_talrotia_chart_shape_area
    ),
    ;

    fun getTextString(context: Context?): String? {
        // Returns null if the context is null or if getString throws, for example when the
        // resource is missing.
        return runCatching { context?.getString(stringRes) }.getOrNull()
    }

    companion object {
        @JvmStatic
        fun getShape(key: String?): Shape? = entries.find { it.key == key }
    }
}
