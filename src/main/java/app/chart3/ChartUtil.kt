/*
 * Static helpers for chart code: copying and filtering lists of indicator states, picking a date
 * pattern from an interval string, picking a decimal pattern from an instrument code and request
 * type, and turning a dp value into whole pixels. The functions share no state and can be called
 * in any order; each result depends only on the arguments and on ChartDataUtils or
 * FutureDecimalHelper.
 */
package app.chart3

import android.content.Context
import android.util.TypedValue
import app.chart2.ChartDataUtils
import app.futures2.FutureDecimalHelper
import app.indicator.state.IndicatorState2
import com.talrotia.library.android.request.ChartCommand.ReqTypeOfChart

/**
 * Chart helper
 */
object ChartUtil {
    //====================================================================================-
    // Utils On DATA
    //====================================================================================-

    @JvmStatic
    fun <T : IndicatorState2> copyStates(data: List<T>): List<T> {
        // Calls copy() on each element and casts it back to T unchecked; the list keeps the
        // input's order and size, and an empty input gives an empty list.
        return data.map {
            it.copy() as T
        }
    }

    @JvmStatic
    fun <T : IndicatorState2> filterActiveStates(data: List<T>): List<T> {
        return data.filter { it.isActive() }
    }

    //====================================================================================
    // Utils on Date
    //====================================================================================-

    @JvmStatic
    fun getDateFormat(interval: String, isDetailDate: Boolean): String {
        return when {
            // Only minute intervals use isDetailDate, which adds the year (yyyy-MM-dd HH:mm); an
            // interval that is not minute, day, week or month falls to year only.
            ChartDataUtils.isMin(interval) -> "MM-dd HH:mm".let { if (isDetailDate) "yyyy-$it" else it }
            ChartDataUtils.isDay(interval) || ChartDataUtils.isWeek(interval) -> "yyyy-MM-dd"
            ChartDataUtils.isMonth(interval) -> "yyyy-MM"
            else -> "yyyy"
        }
    }

    @JvmStatic
    fun getNumberFormatPattern(code: String, type: ReqTypeOfChart): String {
        return when (type) {
            ReqTypeOfChart.Stock -> {
                // Forex codes containing JPY get five decimals, other forex codes four, and all
                // other stocks three.
                if (ChartDataUtils.isForexStock(code)) {
                    if (code.isNotEmpty() && code.contains(
                            "JPY")) "0.00000" else "0.0000"
                } else "0.000"
            }
            ReqTypeOfChart.Index -> "0.00"
            ReqTypeOfChart.Future -> {
                // Everything from the first dot on is dropped before the lookup, so ABC.X is
                // looked up as ABC.
                var code = code;
                if (code.contains("."))
                    code = code.substring(0, code.indexOf("."))
                FutureDecimalHelper.getFutureDecimalFormatPattern(code)
            }
        }
    }

    //====================================================================================
    // Res utils
    //====================================================================================-

    @JvmStatic
    fun Float.toDP(context: Context): Int {
        // applyDimension returns float pixels that toInt truncates: 1.3 dp at density 2 gives 2.6,
        // so 2 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this,
            context.resources.displayMetrics).toInt()
    }

}
