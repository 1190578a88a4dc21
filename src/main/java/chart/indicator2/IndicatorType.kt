/*
 * Sealed root of the indicator types, split into overlay and sub-chart kinds; each subclass
 * supplies string resource IDs, which the two getters resolve through the given Context.
 */
package chart.indicator2

import android.content.Context
import androidx.annotation.StringRes

/**
 * ===== EBNF ===================================================================
 * IndicatorType = <key:String> <OverlayIndicator | SubChartIndicator>
 * ==============================================================================
 */
sealed class IndicatorType {
    @get:StringRes
    abstract val titleRes: Int
    @get:StringRes
    abstract val textRes: Int

    fun getTitleString(context: Context): String = context.getString(titleRes)

    fun getTextString(context: Context): String = context.getString(textRes)

}
