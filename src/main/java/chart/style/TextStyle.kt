package chart.style

import androidx.annotation.ColorInt

/**
 * Look of a chart label: text colour, an optional background and optional borders
 * (TextPainter.setTextStyle draws what is set).
 */
data class TextStyle(
    @ColorInt val textColor: Int,
    @ColorInt val backgroundColor: Int? = null,
    val borderStyle: BorderStyle? = null,
)
