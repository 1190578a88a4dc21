/*
 * Holds the parameters of the current chart request and keeps them consistent. Changing the code
 * or the interval recomputes the chart type and the next-month-future flag. For such a future, it
 * replaces a day/week/month/year interval with "I5" and clears any cached data container.
 */
package app.chart3

import android.text.TextUtils
import app.chart2.ChartDataUtils
import chart.data.ChartDataContainer
import com.talrotia.chart.library.data.config.Shape
import com.talrotia.library.android.mq.chart.USTradePeriod
import com.talrotia.library.android.request.ChartCommand

class ChartRequestState {
	var isNextMonthFut = false
		private set
	var code = ""
		set(code) {
			isNextMonthFut = false
			if (field != code) {
				// The .also stores the new type on the property; type is written only here and in
				// the interval setter.
				val type = ChartCommand.getTypeForChart(code).also { type = it }
				if (ChartCommand.ReqTypeOfChart.Future == type) {
					isNextMonthFut = isValidFutureCode(code)
					val interval = interval
					if (isNextMonthFut) {
						// For example, an interval that ChartDataUtils.isDayWeekMonthYear accepts
						// becomes "I5", and any other interval is kept. Writing _interval directly
						// skips the interval setter, so the type is not computed a second time.
						_interval = when {
							ChartDataUtils.isDayWeekMonthYear(interval) -> "I5"
							else -> interval
						}
					}
				}
				field = code
				chartDataContainer = null
			}
		}
	private var _interval = ""
	var interval: String
		get() = _interval
		set(value) {
			type = ChartCommand.getTypeForChart(code)
			val isFut = ChartCommand.ReqTypeOfChart.Future == type
			if (isFut) {
				isNextMonthFut = isValidFutureCode(code)
			}
			// Type and the future flag are recomputed from the current code first, so the "I5"
			// rewrite follows whatever code is set at the time. The container is cleared on every
			// assignment, even of an unchanged value.
			_interval = if (isFut && isNextMonthFut && ChartDataUtils.isDayWeekMonthYear(value)) "I5" else value
			chartDataContainer = null
		}
	var chartDataContainer: ChartDataContainer? = null
	var usTradePeriod = USTradePeriod.CORE
	var shape = Shape.CANDLE_STICK
	var type = ChartCommand.ReqTypeOfChart.Stock
		private set
	var quoteStruct: QuoteStruct2? = null
	val ssDataHistory = arrayListOf<Map<String, Any>>()

	// Checks the converted code: ending in "2", or "1" as its second-to-last character
	private fun isValidFutureCode(str: String?): Boolean {
		val code = ChartCommand.changeMonthTo108(str)
		return when {
			TextUtils.isEmpty(code) -> false
			code.endsWith("2") -> true
			else -> code.substring(code.length - 2, code.length - 1) == "1"
		}
	}
}
