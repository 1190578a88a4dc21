/*
 * Holds the chart state for one stock: a price table, a set of refresh keys, the last realtime
 * record, a stock code and a sequence counter. All of these are public, mutable fields.
 */
package app.stock;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class ChartState {

    public PriceTable mainMap = new PriceTable();
    public final Set< String> refreshKeys = new HashSet< String>();
    public String realtimeLastRecord = "";
    public String stockCode = "";
    public long lastSequence = 0L;

    public ChartState()
    {
    }

    /**
     * Copies the table's keys, which come in ascending string order, and returns {second-last,
     * last}. For example, keys A, B, C give {B, C}. Returns null when there are fewer than two
     * keys.
     */
    public String[] getLatestTwoDate()
    {
        List< String> dateList = new Vector< String>(mainMap.getMap().keySet());
        int mapSize = dateList.size();
        String[] dateArray = {null, null};
        if (!(mapSize >= 2))
        return null;
        dateArray[1] = dateList.get(mapSize-1);
        dateArray[0] = dateList.get(mapSize-2);
        return dateArray;
    }

    public PriceTable getMainMap()
    {
        return mainMap;
    }

    public Set< String> getRefreshKeySet()
    {
        return refreshKeys;
    }

    public void removeOneFromMainChart(String oneKey)
    {
        mainMap.getMap().remove(oneKey);
    }

    public void setRealtime4LastRecord(String record4LastRealtime)
    {
        realtimeLastRecord = record4LastRealtime;
    }
    public void setStockStock(String shortTempCode)
    {
        stockCode=shortTempCode;
    }

}
