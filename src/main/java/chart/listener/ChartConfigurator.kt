package chart.listener

import app.chart.label.AxisMapper
import app.highlight.DoubleValueRange

interface ChartConfigurator {

    /**
     * Return may be null, so callers must handle having no value range.
     */
    fun config(xMapper: AxisMapper): DoubleValueRange?

}
