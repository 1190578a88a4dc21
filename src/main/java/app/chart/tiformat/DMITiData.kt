/*
 * Holds four optional lines and mirrors them into the inherited lines map under indicator keys.
 * equals and hashCode compare only the four properties, in constructor order. filterData reads
 * each line back by its key, applies filterLine with the time list and builds a fresh instance.
 */
package app.chart.tiformat

import app.chart.line.ChartLine
import app.chart.option.Indicator

class DMITiData(
    val positiveDiLine: ChartLine? = null,
    val negativeDiLine: ChartLine? = null,
    val adxLine: ChartLine? = null,
    val adxrLine: ChartLine? = null
) : TiData<Indicator>() {
    init {
        // Keys pair with the properties by position, and a null line still gets an entry.
        // filterData relies on these same pairings.
        lines.putAll(listOf(
            Indicator.IndicatorArea to positiveDiLine,
            Indicator.IndicatorDot to negativeDiLine,
            Indicator.IndicatorLine to adxLine,
            Indicator.IndicatorBar to adxrLine
        ))
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DMITiData) return false

        if (positiveDiLine != other.positiveDiLine) return false
        if (negativeDiLine != other.negativeDiLine) return false
        if (adxLine != other.adxLine) return false
        if (adxrLine != other.adxrLine) return false

        return true
    }

    override fun hashCode(): Int {
        // A null line adds 0 before each multiply by 31. An instance whose only line is adxLine,
        // with a hash of 5, therefore hashes to 31*5 = 155.
        var result = positiveDiLine?.hashCode() ?: 0
        result = 31 * result + (negativeDiLine?.hashCode() ?: 0)
        result = 31 * result + (adxLine?.hashCode() ?: 0)
        result = 31 * result + (adxrLine?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "DMITiData(positiveDiLine=$positiveDiLine, negativeDiLine=$negativeDiLine, adxLine=$adxLine, adxrLine=$adxrLine)"
    }

    override fun filterData(timeList: List<Long>): DMITiData = DMITiData(
        positiveDiLine = getLine(Indicator.IndicatorArea)?.filterLine(timeList),
        negativeDiLine = getLine(Indicator.IndicatorDot)?.filterLine(timeList),
        adxLine = getLine(Indicator.IndicatorLine)?.filterLine(timeList),
        adxrLine = getLine(Indicator.IndicatorBar)?.filterLine(timeList)
    )
}
