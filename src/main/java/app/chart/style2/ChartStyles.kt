/*
 * Assembles complete light and dark ChartStyle objects for the chart from fixed palettes held in
 * private nested objects. The base, crosshair, future-chart and main-chart overlay styles are
 * built once per theme and reused by every call. The candle, bar and sub-chart indicator styles
 * are rebuilt on each call because they depend on the greenUp flag. The two public builders differ
 * only in which theme's members they pass to ChartStyle.Builder and in the key string they give
 * it.
 */
package app.chart.style2

import android.graphics.Color
import android.graphics.DashPathEffect
import app.chart.style.ChartStyle
import chart.style.BaseStyle
import chart.style.BollingerBandsStyle
import chart.style.BorderStyle
import chart.style.CrossValueStyle
import chart.style.EmaStyle
import chart.style.FutureChartStyle
import chart.style.HighLowIndicatorStyle
import chart.style.LineStyle
import chart.style.MainChartStyle
import chart.style.MainChartTiStyle
import chart.style.SarStyle
import chart.style.SmaStyle
import chart.style.TextStyle
import chart.style.WmaStyle

object ChartStyles {
	/**
	 * Background, border, grid, axis text and previous-close styles for each theme. Both themes
	 * share the previous-close line, the high/low indicator text colour and the scrolling
	 * indicator colour.
	 */
	private object BaseStyles {

		/**
		 * Grid lines use alpha 100 of 255, about 39% opacity, so the chart background shows
		 * through them.
		 */
		val lightStyle = BaseStyle(
			backgroundColor = Color.rgb(255, 255, 255),
			chartAreaBackgroundColor = Color.rgb(255, 255, 255),
			borderStyle = BorderStyle(LineStyle(Color.rgb(201, 203, 208))),
			gridLineColor = LineStyle(Color.argb(100, 204, 204, 204)),
			xAxisTextStyle = TextStyle(Color.BLACK),
			yAxisTextStyle = TextStyle(Color.BLACK),
			previousCloseColor = LineStyle(Color.parseColor("#7F9976"), DashPathEffect(floatArrayOf(10f, 5f), 1f)),
			highLowIndicatorStyle = HighLowIndicatorStyle(0, TextStyle(Color.parseColor("#FFCC00"))),
			scrollingIndicatorColor = Color.parseColor("#AA787878")
		)

		/**
		 * Same layout as the light style with dark colours. In both themes the previous-close line
		 * dashes alternate 10 units drawn and 5 skipped, with a phase of 1.
		 */
		val darkStyle = BaseStyle(
			backgroundColor = Color.rgb(16, 19, 24),
			chartAreaBackgroundColor = Color.rgb(16, 19, 24),
			borderStyle = BorderStyle(LineStyle(Color.rgb(34, 42, 52))),
			gridLineColor = LineStyle(Color.argb(100, 153, 153, 153)),
			yAxisTextStyle = TextStyle(Color.WHITE),
			xAxisTextStyle = TextStyle(Color.WHITE),
			previousCloseColor = LineStyle(Color.parseColor("#7F9976"), DashPathEffect(floatArrayOf(10f, 5f), 1f)),
			highLowIndicatorStyle = HighLowIndicatorStyle(0, TextStyle(Color.parseColor("#FFCC00"))),
			scrollingIndicatorColor = Color.parseColor("#AA787878")
		)
	}

	/**
	 * Crosshair label and line styles. Both themes use the same label, with its background at
	 * alpha 204, and differ only in the crosshair line colour.
	 */
	private object CrossValueStyles {

		val lightStyle = CrossValueStyle(
			TextStyle(
				textColor = Color.WHITE,
				backgroundColor = Color.argb(204, 35, 44, 57),
				borderStyle = BorderStyle(line = LineStyle(Color.rgb(53, 61, 75)))
			),
			lineStyle = LineStyle(color = Color.argb(255, 35, 44, 57))
		)

		val darkStyle = CrossValueStyle(
			TextStyle(
				textColor = Color.WHITE,
				backgroundColor = Color.argb(204, 35, 44, 57),
				borderStyle = BorderStyle(line = LineStyle(Color.rgb(53, 61, 75)))
			),
			lineStyle = LineStyle(color = Color.argb(255, 255, 255, 255))
		)
	}

	/**
	 * Four colours are passed to FutureChartStyle by position. The first two are shared by both
	 * themes, and the last two switch from opaque black in light to opaque white in dark.
	 */
	private object FutureChartStyles {
		val lightStyle = FutureChartStyle(Color.parseColor("#F93838"), Color.parseColor("#00CFEB"), Color.parseColor("#FF000000"), Color.parseColor("#FF000000"))
		val darkStyle = FutureChartStyle(Color.parseColor("#F93838"), Color.parseColor("#00CFEB"), Color.parseColor("#FFFFFFFF"), Color.parseColor("#FFFFFFFF"))
	}

	/**
	 * Up/down colour selection shared by both main-chart palettes: implementers supply a green and
	 * a red, and the default methods map them to up or down. For example, with greenUp = false,
	 * getCandleUpColor returns candleRed, rgb(255, 68, 51), and getCandleDownColor returns
	 * candleGreen.
	 */
	private sealed interface MainChartColors {
		val candleGreen: Int
		val candleRed: Int
		val barGreen: Int
		val barRed: Int

		// Up/down colours swap depending on whether green means up
		fun getCandleUpColor(greenUp: Boolean): Int = if (greenUp) candleGreen else candleRed
		fun getCandleDownColor(greenUp: Boolean): Int = if (greenUp) candleRed else candleGreen
		fun getBarUpColor(greenUp: Boolean): Int = if (greenUp) barGreen else barRed
		fun getBarDownColor(greenUp: Boolean): Int = if (greenUp) barRed else barGreen

		/**
		 * Its candle and bar colours equal the light palette's, so only the line and area styles
		 * tell the two themes apart here.
		 */
		data object DarkMainChartColors : MainChartColors {
			override val candleGreen = Color.rgb(50, 166, 50)
			override val candleRed = Color.rgb(255, 68, 51)
			override val barGreen = Color.rgb(50, 166, 50)
			override val barRed = Color.rgb(255, 68, 51)
			val lineStyle = LineStyle(Color.rgb(0, 180, 220), 1.6f)
			/**
			 * Both area entries share one RGB value and differ only in alpha, 180 first and 40
			 * second.
			 */
			val areaColors = listOf(Color.argb(180, 24, 39, 54), Color.argb(40, 24, 39, 54))
			val areaBorderStyle = LineStyle(Color.rgb(185, 228, 253), 1.6f)
			/**
			 * Creates a new MainChartStyle on every call and passes the same line and area objects
			 * each time; only the four up/down colours vary with greenUp.
			 */
			fun getStyle(greenUp: Boolean): MainChartStyle = MainChartStyle(
				candleUpColor = getCandleUpColor(greenUp),
				candleDownColor = getCandleDownColor(greenUp),
				barUpColor = getBarUpColor(greenUp),
				barDownColor = getBarDownColor(greenUp),
				lineColor = lineStyle,
				areaColor = areaColors,
				areaBorderColor = areaBorderStyle
			)

			/**
			 * Replaces the toString that a data object generates, which would return the object
			 * name.
			 */
			override fun toString() = "Dark"
		}

		data object LightMainChartColors : MainChartColors {
			override val candleGreen = Color.rgb(50, 166, 50)
			override val candleRed = Color.rgb(255, 68, 51)
			override val barGreen = Color.rgb(50, 166, 50)
			override val barRed = Color.rgb(255, 68, 51)
			val lineStyle = LineStyle(Color.rgb(0, 161, 189), 1.6f)
			val areaColors = listOf(Color.argb(180, 230, 246, 244), Color.argb(40, 230, 246, 244))
			val areaBorderStyle = LineStyle(Color.rgb(70, 153, 247), 1.6f)
			fun getStyle(greenUp: Boolean): MainChartStyle = MainChartStyle(
				candleUpColor = getCandleUpColor(greenUp),
				candleDownColor = getCandleDownColor(greenUp),
				barUpColor = getBarUpColor(greenUp),
				barDownColor = getBarDownColor(greenUp),
				lineColor = lineStyle,
				areaColor = areaColors,
				areaBorderColor = areaBorderStyle
			)

			override fun toString() = "Light"
		}
	}

	/**
	 * Main-chart overlay styles per theme. Within a theme, SMA, WMA and EMA use the same four line
	 * colours. Bollinger bands reuse the fourth colour for the upper and lower bands and the third
	 * for the middle line, and SAR dots reuse the first.
	 */
	private object TechnicalIndicatorStyles {
		val lightStyle = MainChartTiStyle(
			sma = SmaStyle(
				movingAverageLineColor1 = Color.rgb(220, 168, 42),
				movingAverageLineColor2 = Color.rgb(16, 191, 182),
				movingAverageLineColor3 = Color.rgb(205, 57, 209),
				movingAverageLineColor4 = Color.rgb(29, 140, 252)

			),
			wma = WmaStyle(
				movingAverageLineColor1 = Color.rgb(220, 168, 42),
				movingAverageLineColor2 = Color.rgb(16, 191, 182),
				movingAverageLineColor3 = Color.rgb(205, 57, 209),
				movingAverageLineColor4 = Color.rgb(29, 140, 252)
			),
			ema = EmaStyle(
				movingAverageLineColor1 = Color.rgb(220, 168, 42),
				movingAverageLineColor2 = Color.rgb(16, 191, 182),
				movingAverageLineColor3 = Color.rgb(205, 57, 209),
				movingAverageLineColor4 = Color.rgb(29, 140, 252)
			),
			bb = BollingerBandsStyle(
				bollingerBandsUpperLowerBandsColor = Color.rgb(29, 140, 252),
				bollingerBandsMiddleLineColor = Color.rgb(205, 57, 209)
			),
			sar = SarStyle(
				parabolicSarDotColor = Color.rgb(220, 168, 42)
			)
		)
		/**
		 * Follows the same reuse pattern as the light style; only the first colour, rgb(220, 168,
		 * 42), matches the light palette.
		 */
		val darkStyle = MainChartTiStyle(
			sma = SmaStyle(
				movingAverageLineColor1 = Color.rgb(220, 168, 42),
				movingAverageLineColor2 = Color.rgb(40, 255, 255),
				movingAverageLineColor3 = Color.rgb(188, 34, 132),
				movingAverageLineColor4 = Color.rgb(38, 139, 198)
			),
			wma = WmaStyle(
				movingAverageLineColor1 = Color.rgb(220, 168, 42),
				movingAverageLineColor2 = Color.rgb(40, 255, 255),
				movingAverageLineColor3 = Color.rgb(188, 34, 132),
				movingAverageLineColor4 = Color.rgb(38, 139, 198)
			),
			ema = EmaStyle(
				movingAverageLineColor1 = Color.rgb(220, 168, 42),
				movingAverageLineColor2 = Color.rgb(40, 255, 255),
				movingAverageLineColor3 = Color.rgb(188, 34, 132),
				movingAverageLineColor4 = Color.rgb(38, 139, 198)
			),
			bb = BollingerBandsStyle(
				bollingerBandsUpperLowerBandsColor = Color.rgb(38, 139, 198),
				bollingerBandsMiddleLineColor = Color.rgb(188, 34, 132)
			),
			sar = SarStyle(
				parabolicSarDotColor = Color.rgb(220, 168, 42)
			)
		)
	}

	@JvmStatic
	fun getDarkChartStyle(greenUp: Boolean): ChartStyle = ChartStyle.Builder("bs_style_dark_key")
		.baseStyle(BaseStyles.darkStyle)
		.mainChartStyle(MainChartColors.DarkMainChartColors.getStyle(greenUp))
		.crossValueStyle(CrossValueStyles.darkStyle)
		.futureChartStyle(FutureChartStyles.darkStyle)
		.technicalIndicatorStyle(TechnicalIndicatorStyles.darkStyle, DarkChartStyle.getStyle(greenUp))
		.build()

	/**
	 * This mirrors the dark builder. Main-chart overlays come from TechnicalIndicatorStyles and
	 * sub-chart indicators come from LightChartStyle.
	 */
	@JvmStatic
	fun getLightChartStyle(greenUp: Boolean): ChartStyle = ChartStyle.Builder("bs_style_light_key")
		.baseStyle(BaseStyles.lightStyle)
		.mainChartStyle(MainChartColors.LightMainChartColors.getStyle(greenUp))
		.crossValueStyle(CrossValueStyles.lightStyle)
		.futureChartStyle(FutureChartStyles.lightStyle)
		.technicalIndicatorStyle(TechnicalIndicatorStyles.lightStyle, LightChartStyle.getStyle(greenUp))
		.build()
}
