/*
 * Supplies the dark theme's sub-chart indicator styles: eight fixed styles created once with the
 * object, plus a volume style chosen by the greenUp flag. getStyle wraps them in a new
 * SubChartTiStyle on each call. The volume colours come from LightIndicatorStyles, so the two
 * objects must keep those values in step.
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

data object DarkIndicatorStyles {



    /**
     * Equal to LightIndicatorStyles.volGreen and volRed and used only for the MACD red and green;
     * the volume colours are read from LightIndicatorStyles instead.
     */
    private val greenColor = Color.rgb(50, 166, 50)
    private val redColor = Color.rgb(255, 68, 51)

    /**
     * The recurring colours here, rgb(38, 139, 198), rgb(188, 34, 132), rgb(220, 168, 42) and
     * rgb(40, 255, 255), are the same values as the dark overlay palette in ChartStyles.
     */
    val macd: MacdStyle
        = MacdStyle(
        macdBlue = Color.rgb(38, 139, 198),
        macdCrimson = Color.rgb(188, 34, 132),
        macdRed = redColor,
        macdGreen = greenColor,
        macdGray =  Color.rgb(179, 179, 179)
    )

    val stc: StcStyle
        = StcStyle(
        stcCrimson = Color.rgb(188, 34, 132),
        stcBlue = Color.rgb(38, 139, 198)
    )

    val rsi: RsiStyle
        = RsiStyle(
        rsiHs1 = Color.rgb(38, 139, 198),
        rsiHs2 = Color.rgb(188, 34, 132),
        rsiHs3 = 0,
        rsiHs4 = 0,
        rsiHs5 = 0
    )

    val roc: RocStyle
        = RocStyle(
        rocBgColor = Color.rgb(38, 139, 198),
        rocLineColor = Color.WHITE
    )

    val dmi: DmiStyle
        = DmiStyle(
        dmiCrimson = Color.rgb(188, 34, 132),
        dmiBlue = Color.rgb(38, 139, 198),
        dmiDarkYellow = Color.rgb(220, 168, 42),
        dmiDarkGreen = Color.rgb(40, 255, 255)
    )

    val obv: ObvStyle
        = ObvStyle(
        color = Color.rgb(38, 139, 198)
    )

    val willPR: WillPrStyle
        = WillPrStyle(
        line1Color = Color.rgb(38, 139, 198),
        line2Color = Color.rgb(188, 34, 132)
    )

    val kdj: KdjStyle
        = KdjStyle(
        kdjCrimson = Color.rgb(188, 34, 132),
        kdjBlue = Color.rgb(38, 139, 198),
        kdjDarkYellow = Color.rgb(220, 168, 42)
    )

    /**
     * Only the volume style depends on greenUp; every other field is the same shared instance
     * whatever the flag.
     */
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

    // Volume colours are shared with the light theme
    fun getVOL(greenUp: Boolean): VolStyle {
        // Example: greenUp = false gives an up colour of rgb(255, 68, 51) and a down colour of
        // rgb(50, 166, 50). The third colour is the same in both themes.
        val volUpColor = if (greenUp) LightIndicatorStyles.volGreen else LightIndicatorStyles.volRed
        val volDownColor = if (greenUp) LightIndicatorStyles.volRed else LightIndicatorStyles.volGreen
        return VolStyle(volUpColor, volDownColor, Color.rgb(29, 140, 252))
    }

    /**
     * Replaces the generated data object toString, which would return the object name.
     */
    override fun toString() = "Dark"
}
