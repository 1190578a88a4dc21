/*
 * Feeds ChartDataParser comma-separated bar lines and checks the chart data it builds. The first
 * test shows bars keyed by time in ascending order whatever the input order, a line with too few
 * columns skipped, and fractional volume cut to a whole number. The second builds monthly bars and
 * folds each calendar year into one bar whose volume is the sum of its months.
 */
package app.chart.stream

import com.dorravio.android.talrotia.chart.formatter.RawDataFormatter
import com.talrotia.chart.library.data.config.Interval
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Bar parsing: SecServlet lines "time,open,high,low,close,volume" as ChartDataParser reads them. */
@RunWith(RobolectricTestRunner::class)
class ChartDataParserTest {

    @Test
    fun linesAreSortedShortLinesSkippedAndVolumeCut() {
        // The two days are one day apart in milliseconds, and day2's line comes first so the sort
        // shows.
        val day1 = 1767196800000L
        val day2 = day1 + 86_400_000L
        val lines = listOf(
            "$day2,11,13,10.5,12.5,2000.75",
            "$day1,10,12,9,11,1000",
            "${day2 + 86_400_000L},12,14",
        )
        // The third line has only open and high after its time, so it makes no bar and maxTime
        // stays day2.
        val data = ChartDataParser.buildChartData("00700", Interval.DAY, lines, RawDataFormatter.Column.entries)!!

        assertEquals(listOf(day1, day2), data.getKeys())
        val last = data.chartDataMap.getValue(day2)
        assertEquals(12.5, last.close, 0.0)
        assertEquals(10.5, last.low, 0.0)
        // A volume of 2000.75 gives 2000, so the fraction is dropped.
        assertEquals(2000L, last.volume)
        assertEquals(10.0, data.chartDataMap.getValue(day1).open, 0.0)
        assertEquals(day2, data.maxTime)
    }

    /** The year chart folds the monthly bars of each calendar year into one bar; its volume is the year's total. */
    @Test
    fun yearBarVolumeIsTheSumOfItsMonths() {
        // Three months fall in one year and one in the next: 1000 + 2000 + 3000 = 6000, and 4000
        // alone.
        val lines = listOf(
            "1736913600000,10,12,9,11,1000",
            "1739505600000,11,14,10,13,2000",
            "1741924800000,13,15,12,14,3000",
            "1768449600000,14,16,13,15,4000",
        )
        val months = ChartDataParser.createChartData("00700", Interval.MONTH, lines, RawDataFormatter.Column.entries)
        val years = ChartDataParser.specialHandlingForYearDralaNix(months)!!.getDefaultChartData()!!.chartData!!

        assertEquals(2, years.getKeys().size)
        assertEquals(listOf(6000L, 4000L), years.getKeys().map { years.chartDataMap.getValue(it).volume })
        // The first year closes at its last month's close, 14.
        assertEquals(14.0, years.chartDataMap.getValue(years.getKeys()[0]).close, 0.0)
    }
}
