/*
 * Callback contract through which a chart panel hands a queued quote back to its owner.
 */
package app.chart;

import app.future.FutureDataStruct;

public interface ChartDataListener {
    void sendChartData(FutureDataStruct quote);
}
