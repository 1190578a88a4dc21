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

/**
 * Indicator colours for the light theme. volGreen and volRed here also feed DarkChartStyle's
 * volume bars.
 */
internal object LightChartStyle {
    val macd = MacdStyle(
        line1 = Color.rgb(29, 140, 252),
        line2 = Color.rgb(205, 57, 209),
        upRod = Color.rgb(255, 68, 51),
        downRod = Color.rgb(50, 166, 50),
        equalRod = Color.rgb(102, 102, 102)
    )

    val stc = StcStyle(
        stcK = Color.rgb(205, 57, 209),
        stcD = Color.rgb(29, 140, 252)
    )

    val rsi = RsiStyle(
        line1 = Color.rgb(29, 140, 252),
        line2 = Color.rgb(205, 57, 209),
        0,
        0,
        0
    )

    /**
     * The second colour is black here and white in the dark theme.
     */
    val roc = RocStyle(
        line = Color.rgb(29, 140, 252),
        Color.BLACK
    )

    val dmi = DmiStyle(
        plusDi = Color.rgb(29, 140, 252),
        minusDi = Color.rgb(205, 57, 209),
        adx = Color.rgb(220, 168, 42),
        adxr = Color.rgb(16, 191, 182)
    )

    val obv = ObvStyle(
        obv = Color.rgb(29, 140, 252)
    )

    val willPR = WillPRStyle(
        willPR = Color.rgb(29, 140, 252),
        emaWillPR = Color.rgb(205, 57, 209)
    )

    val kdj = KdjStyle(
        k = Color.rgb(205, 57, 209),
        d = Color.rgb(29, 140, 252),
        j = Color.rgb(220, 168, 42)
    )

    /**
     * Public because DarkChartStyle.getVOL reads them, so changing these recolours volume in both
     * themes.
     */
    val volGreen: Int = Color.rgb(50, 166, 50)
    val volRed: Int = Color.rgb(255, 68, 51)

    /**
     * With isGreenUp true, rising bars are green and falling bars red; false swaps them. The MA
     * colour stays the same.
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
            dmiStyle = dmi,
            kdjStyle = kdj,
            macdStyle = macd,
            obvStyle = obv,
            rocStyle = roc,
            rsiStyle = rsi,
            stcStyle = stc,
            volStyle = volStyle,
            willPRStyle = willPR
        )
    }

    /**
     * There is a single object instance, so equality is identity and the hash is a fixed constant.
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
