/*
 * Stateless chart helpers that copy and filter indicator state lists, pick date and number format
 * patterns, and convert dp to pixels; @JvmStatic lets Java call each one as a static method.
 */
package app.chart.style2

import app.indicator.state.IndicatorState2

import android.content.Context
import android.util.TypedValue
import app.futures2.FutureDecimalHelper
import com.talrotia.library.android.request.ChartCommand
import app.chart2.ChartDataUtils

internal object ChartUtil {
    @JvmStatic
    fun <T : IndicatorState2> copyStates(data: List<T>): List<T> {
        val result = ArrayList<T>(data.size)
        for (i in data) {
            // The cast is unchecked, so the list holds T only if each copy() returns the element's
            // own class.
            @Suppress("UNCHECKED_CAST") val copy = i.copy() as T
            result.add(copy)
        }
        return result
    }

    @JvmStatic
    fun <T : IndicatorState2> filterActiveStates(data: List<T>): List<T> {
        val result = ArrayList<T>()

        // Keeps the input order; an empty list, or one with no active states, gives an empty list.
        for (i in data) {
            if (i.isActive)
                result.add(i)
        }

        return result
    }

    @JvmStatic
    fun getDateFormat(interval: String, isDetailDate: Boolean): String {
        return when {
            // Minutes are tested first; any interval matching none of the checks falls through to
            // the year-only pattern.
            ChartDataUtils.isMin(interval) -> {
                if (isDetailDate) {
                    "yyyy-" + "MM-dd HH:mm"
                } else {
                    "MM-dd HH:mm"
                }
            }

            ChartDataUtils.isDay(interval) || ChartDataUtils.isWeek(interval) -> "yyyy-MM-dd"
            ChartDataUtils.isMonth(interval) -> "yyyy-MM"
            else -> "yyyy"
        }
    }

    @JvmStatic
    fun getNumberFormatPattern(
        code: String, type: ChartCommand.ReqTypeOfChart
    ): String {
        // The when has no else branch, so these three cases cover every ReqTypeOfChart value.
        return when (type) {
            ChartCommand.ReqTypeOfChart.Stock -> {
                if (ChartDataUtils.isForexStock(code)) {
                    if (code.isNotEmpty() && code.contains("JPY")) {
                        "0.00000"
                    } else {
                        "0.0000"
                    }
                } else {
                    "0.000"
                }
            }

            ChartCommand.ReqTypeOfChart.Index -> "0.00"
            ChartCommand.ReqTypeOfChart.Future -> {
                var mCode = code
                // Only the part before the first dot is passed on; for example, ABC.X becomes ABC.
                val index = mCode.indexOf(".")

                if (mCode.contains(".")) {
                    mCode = mCode.substring(0, index)
                }

                return FutureDecimalHelper.getFutureDecimalFormatPattern(mCode)
            }
        }
    }

    @JvmStatic
    fun toDP(value: Float, context: Context): Int {
        // The result is truncated; for example, 1.3 dp at density 1.5 is 1.95 px and returns 1.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, value, context.resources.displayMetrics
        ).toInt()
    }
}
