/*
 * Keeps one chart's instrument code, interval, shape, trading period and cached data consistent
 * with each other. A new code, or any interval assignment, recomputes type with
 * ChartCommand.getTypeForChart and, for futures, isNextMonthFut, then clears chartDataContainer so
 * no cached data outlives the settings. For next-month futures, a day, week, month or year
 * interval is turned into I5, whichever of code and interval is set first.
 */
package app.chart.style2

import android.text.TextUtils
import chart.data2.ChartDataContainer
import com.talrotia.chart.library.data.config.Shape
import com.talrotia.library.android.mq.chart.USTradePeriod
import com.talrotia.library.android.request.ChartCommand
import app.chart2.ChartDataUtils

internal class ChartSettings {
    var quoteStruct: QuotePanelView? = null

    var chartDataContainer: ChartDataContainer? = null
    var code: String = ""
        set(value) {
            isNextMonthFut = false
            if (field != value) {
                type = ChartCommand.getTypeForChart(value)
                if (ChartCommand.ReqTypeOfChart.Future == type) {
                    isNextMonthFut = isNextMonthCode(value)
                    if (isNextMonthFut) {
                        // Written directly so that the interval setter's own checks do not run
                        intervalValue =
                            if (ChartDataUtils.isDayWeekMonthYear(interval)) "I5" else interval
                    }
                }
                field = value
                chartDataContainer = null
            }
        }
    private var intervalValue: String = ""
    var interval: String
        get() = intervalValue
        set(value) {
            intervalValue = run {
                type = ChartCommand.getTypeForChart(code)
                if (ChartCommand.ReqTypeOfChart.Future == type) {
                    isNextMonthFut = isNextMonthCode(code)
                }
                // Next-month futures fall back to I5 instead of day/week/month/year intervals
                if (ChartCommand.ReqTypeOfChart.Future == type && isNextMonthFut && ChartDataUtils.isDayWeekMonthYear(
                        value
                    )
                ) "I5" else value
            }
            // Cleared on every assignment, even when the resulting interval is the same as before.
            chartDataContainer = null
        }
    var isNextMonthFut = false
        private set
    var usTradePeriod = USTradePeriod.CORE
    var shape = Shape.CANDLE_STICK
    var type: ChartCommand.ReqTypeOfChart = ChartCommand.ReqTypeOfChart.Stock
        private set

    val ssDataHistory = ArrayList<Map<String, Any?>>()

    /**
     * True when the code, after ChartCommand.changeMonthTo108, is non-empty and either ends in 2
     * or has 1 as its second-to-last character; for example XY12 and XY13 give true, XY03 gives
     * false.
     */
    fun isNextMonthCode(s: String?): Boolean {
        val tempS = ChartCommand.changeMonthTo108(s)
        return !TextUtils.isEmpty(tempS) && (tempS.endsWith("2") || tempS.substring(
            tempS.length - 2,
            tempS.length - 1
        ) == "1")
    }
}
