package app.chart.render

import android.content.Context
import chart.listener.ChartConfigurator

/**
 * Subclasses must implement both the generic drawing contract and ChartConfigurator.
 */
abstract class ContextChartRenderer<T>(
    context: Context
) : GenericChartDrawer<T>(context), ChartConfigurator
