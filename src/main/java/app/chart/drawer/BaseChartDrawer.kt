/*
 * Declares an abstract typed drawer that is both a DataChartRenderer and a ChartConfigProvider.
 */
package app.chart.drawer

import android.content.Context
import chart.callback.ChartConfigProvider

abstract class BaseChartDrawer<T>(context: Context): DataChartRenderer<T>(context), ChartConfigProvider
