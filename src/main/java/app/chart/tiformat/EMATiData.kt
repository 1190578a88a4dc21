/*
 * Supplies the four line properties that FourLineTiData requires and registers them in the
 * inherited lines map under decoration keys, line1 through line4 in that order. Equality and
 * hashing look only at the four properties. filterData reads each line back by its key, passes it
 * through filterLine with the time list and returns a new instance, and absent lines stay null.
 */
package app.chart.tiformat

import app.chart.line.ChartLine
import app.chart.option.Decoration
import app.chart.option.Decoration.DecorationFill
import app.chart.option.Decoration.DecorationGlow
import app.chart.option.Decoration.DecorationOutline
import app.chart.option.Decoration.DecorationShadow

class EMATiData(
    override val line1: ChartLine? = null,
    override val line2: ChartLine? = null,
    override val line3: ChartLine? = null,
    override val line4: ChartLine? = null
) : FourLineTiData<Decoration>() {
    init {
        // Any reordering here must match filterData, which maps each key back to the same numbered
        // property.
        lines.putAll(listOf(
            DecorationShadow to line1,
            DecorationOutline to line2,
            DecorationFill to line3,
            DecorationGlow to line4
        ))
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Kotlin classes are final by default, so only another EMATiData can compare equal.
        if (other !is EMATiData) return false

        if (line1 != other.line1) return false
        if (line2 != other.line2) return false
        if (line3 != other.line3) return false
        if (line4 != other.line4) return false

        return true
    }

    override fun hashCode(): Int {
        var result = line1?.hashCode() ?: 0
        result = 31 * result + (line2?.hashCode() ?: 0)
        result = 31 * result + (line3?.hashCode() ?: 0)
        result = 31 * result + (line4?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "EMATiData(line1=$line1, line2=$line2, line3=$line3, line4=$line4)"
    }

    override fun filterData(timeList: List<Long>): EMATiData = EMATiData(
        line1 = getLine(DecorationShadow)?.filterLine(timeList),
        line2 = getLine(DecorationOutline)?.filterLine(timeList),
        line3 = getLine(DecorationFill)?.filterLine(timeList),
        line4 = getLine(DecorationGlow)?.filterLine(timeList)
    )
}
