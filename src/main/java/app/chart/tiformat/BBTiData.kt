/*
 * Holds three optional lines for one indicator and also registers them in the inherited lines map
 * under selection keys, so that generic code can look them up by key. Equality, hashing and the
 * string form use only the three constructor properties. filterData reads each line back by its
 * key, applies filterLine with the time list and builds a new instance.
 */
package app.chart.tiformat

import app.chart.line.ChartLine
import app.chart.option.Selection
import app.chart.option.Selection.SelectionMultiple
import app.chart.option.Selection.SelectionNone
import app.chart.option.Selection.SelectionSingle

class BBTiData(
    val upperLine: ChartLine? = null,
    val middleLine: ChartLine? = null,
    val lowerLine: ChartLine? = null
) : BaseTiData<Selection>() {
    init {
        // Each key gets an entry even when its line is null. filterData reads the lines back with
        // these exact keys, so any change to a pairing here must be made there as well.
        lines.putAll(listOf(
            SelectionNone to upperLine,
            SelectionMultiple to middleLine,
            SelectionSingle to lowerLine
        ))
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BBTiData) return false

        if (upperLine != other.upperLine) return false
        if (middleLine != other.middleLine) return false
        if (lowerLine != other.lowerLine) return false

        return true
    }

    override fun hashCode(): Int {
        var result = upperLine?.hashCode() ?: 0
        result = 31 * result + (middleLine?.hashCode() ?: 0)
        result = 31 * result + (lowerLine?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "BBTiData(upperLine=$upperLine, middleLine=$middleLine, lowerLine=$lowerLine)"
    }

    override fun filterData(timeList: List<Long>): BBTiData = BBTiData(
        upperLine = getLine(SelectionNone)?.filterLine(timeList),
        middleLine = getLine(SelectionMultiple)?.filterLine(timeList),
        lowerLine = getLine(SelectionSingle)?.filterLine(timeList)
    )
}
