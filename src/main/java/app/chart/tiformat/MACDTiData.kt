/*
 * Holds three optional lines and copies them into the inherited lines map under annotation keys,
 * so that they can be fetched by key. Equality and hashing compare the three properties in
 * declaration order. filterData rebuilds an instance from the filtered lines, and a missing line
 * stays null.
 */
package app.chart.tiformat

import app.chart.line.ChartLine
import app.chart.option.Annotation
import app.chart.option.Annotation.AnnotationArrow
import app.chart.option.Annotation.AnnotationFlag
import app.chart.option.Annotation.AnnotationNote

class MACDTiData(
    val macdLine1: ChartLine? = null,
    val macdLine2: ChartLine? = null,
    val diffLine: ChartLine? = null
) : TiData<Annotation>() {
    init {
        // filterData reads back this same pairing of keys to properties, so both must change
        // together. A null line still gets its key.
        lines.putAll(listOf(
            AnnotationFlag to macdLine1,
            AnnotationArrow to macdLine2,
            AnnotationNote to diffLine
        ))
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MACDTiData) return false

        if (macdLine1 != other.macdLine1) return false
        if (macdLine2 != other.macdLine2) return false
        if (diffLine != other.diffLine) return false

        return true
    }

    override fun hashCode(): Int {
        var result = macdLine1?.hashCode() ?: 0
        result = 31 * result + (macdLine2?.hashCode() ?: 0)
        result = 31 * result + (diffLine?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "MACDTiData(macdLine1=$macdLine1, macdLine2=$macdLine2, diffLine=$diffLine)"
    }

    override fun filterData(timeList: List<Long>): MACDTiData = MACDTiData(
        macdLine1 = getLine(AnnotationFlag)?.filterLine(timeList),
        macdLine2 = getLine(AnnotationArrow)?.filterLine(timeList),
        diffLine = getLine(AnnotationNote)?.filterLine(timeList)
    )
}
