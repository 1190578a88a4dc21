/*
 * Joins ChartDrawer and DrawerDataProvider into one chart drawer typed by its data.
 */
package app.chart.render

import android.content.Context

abstract class GenericChartDrawer<T>(context: Context) : ChartDrawer(context), DrawerDataProvider<T>
