/*
 * Light-theme colours for each indicator sub-chart, laid out like DarkChartStyle: shared indicator
 * styles plus a volume style rebuilt on each getStyle call. Lines use rgb(29, 140, 252) as the
 * main colour and rgb(205, 57, 209) as the second, where the dark theme uses rgb(38, 139, 198) and
 * rgb(188, 34, 132).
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

internal object LightChartStyle {
    /**
     * The above-zero and below-zero colours are the same values as volRed and volGreen.
     */
    val macd = MacdStyle(
        line1Color = Color.rgb(29, 140, 252),
        line2Color = Color.rgb(205, 57, 209),
        aboveDiffColor = Color.rgb(255, 68, 51),
        belowDiffColor = Color.rgb(50, 166, 50),
        diffTextColor = Color.rgb(102, 102, 102)
    )

    val stc = StcStyle(
        kColor = Color.rgb(205, 57, 209),
        dColor = Color.rgb(29, 140, 252)
    )

    val rsi = RsiStyle(
        color = Color.rgb(29, 140, 252),
        smaColor = Color.rgb(205, 57, 209),
        0,
        0,
        0
    )

    /**
     * The second, positional argument is black here and white in the dark theme.
     */
    val roc = RocStyle(
        color = Color.rgb(29, 140, 252),
        Color.BLACK
    )

    val dmi = DmiStyle(
        positiveColor = Color.rgb(29, 140, 252),
        negativeColor = Color.rgb(205, 57, 209),
        adxLineColor = Color.rgb(220, 168, 42),
        adxrLineColor = Color.rgb(16, 191, 182)
    )

    val obv = ObvStyle(
        color = Color.rgb(29, 140, 252)
    )

    val willPR = WillPRStyle(
        color = Color.rgb(29, 140, 252),
        smaColor = Color.rgb(205, 57, 209)
    )

    val kdj = KdjStyle(
        kColor = Color.rgb(205, 57, 209),
        dColor = Color.rgb(29, 140, 252),
        jColor = Color.rgb(220, 168, 42)
    )

    /**
     * These two are also read by DarkChartStyle.getVOL, so both themes share the same volume
     * colours.
     */
    val volGreen: Int = Color.rgb(50, 166, 50)
    val volRed: Int = Color.rgb(255, 68, 51)

    /**
     * isGreenUp true gives the up colour volGreen and the down colour volRed; false swaps them.
     * The moving-average colour matches the main line colour.
     */
    fun getVOL(isGreenUp: Boolean): VolStyle {
        val upColor = if (isGreenUp) volGreen else volRed
        val downColor = if (isGreenUp) volRed else volGreen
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
     * Only one instance exists, so equality reduces to identity; hashCode returns a fixed constant
     * rather than an identity hash.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LightChartStyle) return false

        return true
    }

    override fun hashCode(): Int {
        return 346033958
    }

    override fun toString(): String {
        return "Light"
    }
}
