/*
 * Holds up to four lines that overlay the main chart and registers each in the inherited lines map
 * under an Overlay key. The line1 to line4 properties override those declared by FourLineTiData.
 * filterData fetches the lines back by key, trims each to the given times and returns a new
 * instance, leaving this one unchanged.
 */
package app.chart.tiformat

import line.ChartLine
import app.chart.option.Overlay

class WmaTiData: FourLineTiData<Overlay> {
    override val line1: ChartLine?
    override val line2: ChartLine?
    override val line3: ChartLine?
    override val line4: ChartLine?

    constructor() : this(null, null, null, null)

    constructor(
        line1: ChartLine? = null,
        line2: ChartLine? = null,
        line3: ChartLine? = null,
        line4: ChartLine? = null
    ) : super() {
        this.line1 = line1
        this.line2 = line2
        this.line3 = line3
        this.line4 = line4
        // The key order fixes which line is which: OverlayMask to line1, OverlayDim to line2,
        // OverlayPulse to line3 and OverlayFade to line4. filterData uses the same mapping, so
        // changing one side alone would swap lines after filtering.
        lines.putAll(arrayOf(
            Overlay.OverlayMask to line1,
            Overlay.OverlayDim  to line2,
            Overlay.OverlayPulse to line3,
            Overlay.OverlayFade  to line4
        ).toList())
    }

    /**
     * Only the four line fields are compared; the lines map and any other inherited state play no
     * part.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WmaTiData) return false
        if (line1 != other.line1) return false
        if (line2 != other.line2) return false
        if (line3 != other.line3) return false
        if (line4 != other.line4) return false
        return true
    }

    /**
     * Each line is folded in with factor 31 and a null counts as 0, so four null lines give a hash
     * of 0.
     */
    override fun hashCode(): Int {
        var result = line1?.hashCode() ?: 0
        result = 31 * result + (line2?.hashCode() ?: 0)
        result = 31 * result + (line3?.hashCode() ?: 0)
        result = 31 * result + (line4?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "WMATiData(line1=$line1, line2=$line2, line3=$line3, line4=$line4)"
    }

    /**
     * A line that is absent stays null in the new instance instead of being filtered.
     */
    override fun filterData(timeList: List<Long>): WmaTiData {
        return WmaTiData(
            getLine(Overlay.OverlayMask)?.filterLine(timeList),
            getLine(Overlay.OverlayDim)?.filterLine(timeList),
            getLine(Overlay.OverlayPulse)?.filterLine(timeList),
            getLine(Overlay.OverlayFade)?.filterLine(timeList)
        )
    }

}
