/*
 * Groups highlighted specific periods and daily highlighted sections with the interval they belong
 * to.
 */
package chart.layout

import com.talrotia.chart.library.data.config.Interval
import java.util.LinkedList

data class HighlightValue(val specificPeriodValues: LinkedList<SpecificPeriodValue>, val dailyValues: LinkedList<HighlightedSection>, val interval: Interval) {
    /**
     * Starts with an empty specific-period list, so callers with only daily sections need not
     * build one.
     */
    constructor(dailyValues: LinkedList<HighlightedSection>, interval: Interval) :
            this(
                    LinkedList(),
                    dailyValues,
                    interval = interval
            )
}
