/*
 * Turns comma-separated broker rows into a RecordList of ItemRecord entries, one per row in input
 * order. A single instance is created lazily by getInstance and shared.
 */
package app.formatter;

import market.stock.ItemRecord;
import market.stock.RecordList;

import java.util.ArrayList;

import app.format.ValueFormatter;

public class BrokerVolumeFormatter implements ValueFormatter
{
    public static BrokerVolumeFormatter instance;
    
    public static BrokerVolumeFormatter getInstance()
    {
        if(instance == null)
            instance = new BrokerVolumeFormatter();
        return instance;
    }
    
    public BrokerVolumeFormatter()
    {
    	
    }
    
    @Override
    public Object formatData(String key, String accept, Object rawData)
    {
        // rawData must be a list of strings. A row with fewer than ten fields makes indexing
        // throw, and a non-numeric number field throws NumberFormatException. An empty list gives
        // an empty RecordList.
        ArrayList<String> data = (ArrayList<String>)rawData;
        RecordList list = new RecordList();
        for(int i = 0; i < data.size(); i ++)
        {
            ItemRecord brokerVolume = new ItemRecord();
            String[] unit = data.get(i).split(",");
            // Fields in order: code, turnover, volume, sell volume, buy volume, sell turnover, buy
            // turnover, volume difference, turnover difference, average. Example:
            // B1,500.0,100,40,60,200.0,300.0,20,100.0,5.0 records volume 100, with 40 sold and 60
            // bought.
            brokerVolume.setBrokerCode(unit[0]);
            brokerVolume.setTurnover(Double.valueOf(unit[1]));
            brokerVolume.setVolume(Long.valueOf(unit[2]));
            brokerVolume.setSellVolume(Long.valueOf(unit[3]));
            brokerVolume.setBuyVolume(Long.valueOf(unit[4]));
            brokerVolume.setSellTurnover(Double.valueOf(unit[5]));
            brokerVolume.setBuyTurnover(Double.valueOf(unit[6]));
            brokerVolume.setDifferVolume(Long.valueOf(unit[7]));
            brokerVolume.setDifferTurnover(Double.valueOf(unit[8]));
            brokerVolume.setAverage(Double.valueOf(unit[9]));
            list.add(brokerVolume);
        }
        return list;
    }

}
