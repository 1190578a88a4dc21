/*
 * Sealed root of the chart indicators: each object supplies two string resource ids, and both
 * getters resolve them through the given Context.
 */
package chart.indicator

import android.content.Context
import androidx.annotation.StringRes

sealed class IndicatorType {

    @get:StringRes
    abstract val titleRes: Int

    @get:StringRes
    abstract val textRes: Int

    fun getTextString(context: Context): String {
        return context.getString(this.textRes)
    }

    fun getTitleString(context: Context): String {
        return context.getString(this.titleRes)
    }

}
