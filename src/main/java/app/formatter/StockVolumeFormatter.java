/*
 * Turns comma-separated stock rows into a StockTradeList of StockTrade entries, one per row in
 * input order. A single instance is created lazily by getInstance and shared.
 */
package app.formatter;

import java.util.ArrayList;

import app.format.ValueFormatter;
import market.stock.StockTrade;
import market.stock.StockTradeList;

public class StockVolumeFormatter implements ValueFormatter
{
    public static StockVolumeFormatter instance;
    
    public static StockVolumeFormatter getInstance()
    {
        if(instance == null)
            instance = new StockVolumeFormatter();
        return instance;
    }
    
    public StockVolumeFormatter()
    {

    }
    
    @SuppressWarnings("unchecked")
    @Override
    public Object formatData(String key, String accept, Object rawData)
    {
        // rawData must be a list of strings. A row with fewer than ten fields makes indexing
        // throw, and a non-numeric number field throws NumberFormatException. An empty list gives
        // an empty list.
        ArrayList<String> data = (ArrayList<String>)rawData;
        StockTradeList list = new StockTradeList();
        for(int i = 0; i < data.size(); i ++)
        {
            StockTrade stockVolume = new StockTrade();
            String[] unit = data.get(i).split(",");
            // Fields in order: code, turnover, volume, sell volume, buy volume, sell turnover, buy
            // turnover, volume difference, turnover difference, average. Example:
            // S1,800.0,50,20,30,320.0,480.0,10,160.0,16.0 records volume 50, with 20 sold and 30
            // bought.
            stockVolume.setStockCode(unit[0]);
            stockVolume.setTurnover(Double.valueOf(unit[1]));
            stockVolume.setVolume(Long.valueOf(unit[2]));
            stockVolume.setSellVolume(Long.valueOf(unit[3]));
            stockVolume.setBuyVolume(Long.valueOf(unit[4]));
            stockVolume.setSellTurnover(Double.valueOf(unit[5]));
            stockVolume.setBuyTurnover(Double.valueOf(unit[6]));
            stockVolume.setDifferVolume(Long.valueOf(unit[7]));
            stockVolume.setDifferTurnover(Double.valueOf(unit[8]));
            stockVolume.setAverage(Double.valueOf(unit[9]));
            list.add(stockVolume);
        }
        return list;
    }

}
