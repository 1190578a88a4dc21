/*
 * Fixed colors and line and text styles for the chart background, grid, axes, previous-close line
 * and high-low marker; the border and watermark may be null.
 */
package chart.style

import android.graphics.drawable.Drawable

data class BaseStyle(
    val backgroundColor: Int,
    val chartAreaBackgroundColor: Int,
    val borderStyle: BorderStyle?,
    val gridLineColor: LineStyle,
    val xAxisTextStyle: TextStyle,
    val yAxisTextStyle: TextStyle,
    val previousCloseColor: LineStyle,
    val highLowIndicatorStyle: HighLowIndicatorStyle,
    val scrollingIndicatorColor: Int,
    val watermarkDrawable: Drawable? = null,
)
