/*
 * Dark-theme colours for each indicator sub-chart, which getStyle combines into one SubChartStyle.
 * The indicator styles are single shared instances, built when the object is first used. Only the
 * volume style is made afresh on each call, since its up and down colours depend on isGreenUp.
 */
package app.chart.style2

import android.graphics.Color
import chart.style.DmiStyle
import chart.style.KdjStyle
import chart.style.MacdStyle
import chart.style.ObvStyle
import chart.style.RocStyle
import chart.style.RsiStyle
import chart.style.StcStyle
import chart.style.SubChartStyle
import chart.style.VolStyle
import chart.style.WillPRStyle

internal object DarkChartStyle {
    val macd = MacdStyle(
        line1Color = Color.rgb(38, 139, 198),
        line2Color = Color.rgb(188, 34, 132),
        aboveDiffColor = Color.rgb(255, 68, 51),
        belowDiffColor = Color.rgb(50, 166, 50),
        diffTextColor = Color.rgb(179, 179, 179)
    )

    val stc = StcStyle(
        kColor = Color.rgb(188, 34, 132),
        dColor = Color.rgb(38, 139, 198)
    )

    /**
     * The three trailing zeros go by position into RsiStyle's third to fifth parameters, the same
     * as in the light theme.
     */
    val rsi = RsiStyle(
        color = Color.rgb(38, 139, 198),
        smaColor = Color.rgb(188, 34, 132),
        0,
        0,
        0
    )

    val roc = RocStyle(
        color = Color.rgb(38, 139, 198),
        Color.WHITE
    )

    val dmi = DmiStyle(
        positiveColor = Color.rgb(38, 139, 198),
        negativeColor = Color.rgb(188, 34, 132),
        adxLineColor = Color.rgb(220, 168, 42),
        adxrLineColor = Color.rgb(40, 255, 255)
    )

    val obv = ObvStyle(
        color = Color.rgb(38, 139, 198)
    )

    val willPR = WillPRStyle(
        color = Color.rgb(38, 139, 198),
        smaColor = Color.rgb(188, 34, 132)
    )

    val kdj = KdjStyle(
        kColor = Color.rgb(188, 34, 132),
        dColor = Color.rgb(38, 139, 198),
        jColor = Color.rgb(220, 168, 42)
    )

    private val volGreenColor: Int = Color.rgb(50, 166, 50)
    private val volRedColor: Int = Color.rgb(255, 68, 51)

    /**
     * The up and down colours come from LightChartStyle's volGreen and volRed, so both themes
     * share them. isGreenUp true makes the up colour volGreen, and false swaps the pair.
     */
    fun getVOL(isGreenUp: Boolean): VolStyle {
        val upColor = if (isGreenUp) LightChartStyle.volGreen else LightChartStyle.volRed
        val downColor =
            if (isGreenUp) LightChartStyle.volRed else LightChartStyle.volGreen
        val maColor = Color.rgb(29, 140, 252)
        return VolStyle(upColor, downColor, maColor)
    }

    fun getStyle(isGreenUp: Boolean): SubChartStyle {
        val volStyle = getVOL(isGreenUp)
        return SubChartStyle(
            dmi = dmi,
            kdj = kdj,
            macd = macd,
            obv = obv,
            roc = roc,
            rsi = rsi,
            stc = stc,
            vol = volStyle,
            willPR = willPR
        )
    }

    /**
     * A Kotlin object has one instance, so equality is identity; hashCode is a fixed constant and
     * toString names the theme.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DarkChartStyle) return false

        return true
    }

    override fun hashCode(): Int {
        return 10916710
    }

    override fun toString(): String {
        return "Dark"
    }
}
