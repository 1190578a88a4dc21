/*
 * Supplies the light theme's sub-chart indicator styles in the same shape as DarkIndicatorStyles:
 * eight fixed styles built once with the object, plus a volume style chosen per call by greenUp.
 * getStyle combines them into a new SubChartTiStyle each time.
 */
package app.chart3

import android.graphics.Color
import chart.style.DmiStyle
import chart.style.KdjStyle
import chart.style.MacdStyle
import chart.style.ObvStyle
import chart.style.RocStyle
import chart.style.RsiStyle
import chart.style.StcStyle
import chart.style.SubChartTiStyle
import chart.style.VolStyle
import chart.style.WillPrStyle

data object LightIndicatorStyles {

    /**
     * Public because DarkIndicatorStyles reads these for its volume style, so editing them changes
     * the volume colours of both themes; they also supply the MACD red and green here.
     */
    val volGreen = Color.rgb(50, 166, 50)
    val volRed = Color.rgb(255, 68, 51)

    /**
     * Uses the light overlay palette from ChartStyles. Where the dark theme uses rgb(179, 179,
     * 179) for the MACD gray and white for the ROC line, the light theme uses rgb(102, 102, 102)
     * and black.
     */
    val macd: MacdStyle
        = MacdStyle(
        macdBlue = Color.rgb(29, 140, 252),
        macdCrimson = Color.rgb(205, 57, 209),
        macdRed = volRed,
        macdGreen = volGreen,
        macdGray = Color.rgb(102, 102, 102)
    )

    val stc: StcStyle
        = StcStyle(
        stcCrimson = Color.rgb(205, 57, 209),
        stcBlue = Color.rgb(29, 140, 252)
    )

    val rsi: RsiStyle
        = RsiStyle(
        rsiHs1 = Color.rgb(29, 140, 252),
        rsiHs2 = Color.rgb(205, 57, 209),
        rsiHs3 = 0,
        rsiHs4 = 0,
        rsiHs5 = 0
    )

    val roc: RocStyle
        = RocStyle(
        rocBgColor = Color.rgb(29, 140, 252),
        rocLineColor = Color.BLACK
    )

    val dmi: DmiStyle
        = DmiStyle(
        dmiCrimson = Color.rgb(205, 57, 209),
        dmiBlue = Color.rgb(29, 140, 252),
        dmiDarkYellow = Color.rgb(220, 168, 42),
        dmiDarkGreen = Color.rgb(16, 191, 182)
    )

    val obv: ObvStyle
        = ObvStyle(
        color = Color.rgb(29, 140, 252)
    )

    val willPR: WillPrStyle
        = WillPrStyle(
        line1Color = Color.rgb(29, 140, 252),
        line2Color = Color.rgb(205, 57, 209)
    )

    val kdj: KdjStyle
        = KdjStyle(
        kdjCrimson = Color.rgb(205, 57, 209),
        kdjBlue = Color.rgb(29, 140, 252),
        kdjDarkYellow = Color.rgb(220, 168, 42)
    )

    fun getStyle(greenUp: Boolean): SubChartTiStyle = SubChartTiStyle(
        macdStyle = macd,
        stcStyle = stc,
        rsiStyle = rsi,
        rocStyle = roc,
        dmiStyle = dmi,
        obvStyle = obv,
        willPRStyle = willPR,
        kdjStyle = kdj,
        volStyle = getVOL(greenUp)
    )

    /**
     * Swaps volGreen and volRed by greenUp; for example, true gives up rgb(50, 166, 50) and down
     * rgb(255, 68, 51). The third colour matches the dark version.
     */
    fun getVOL(greenUp: Boolean): VolStyle {
        val volUpColor = if (greenUp) volGreen else volRed
        val volDownColor = if (greenUp) volRed else volGreen
        return VolStyle(volUpColor, volDownColor, Color.rgb(29, 140, 252))
    }

    override fun toString() = "Light"
}
