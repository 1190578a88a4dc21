/*
 * Extends ChartState with a separate TreeMap of DailyRecord objects, keyed in ascending string
 * order.
 */
package app.stock;

import java.util.TreeMap;

public class RecordedChartState extends ChartState {
    public TreeMap< String, DailyRecord> records = new TreeMap< String, DailyRecord>();
    public void addToMap(String Key, DailyRecord value)
    {
        records.put(Key, value);
    }
}
