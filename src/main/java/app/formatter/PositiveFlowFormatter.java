/*
 * Turns comma-separated stock flow rows into a StockFlowList that keeps only rows with a positive
 * flow, in input order. A single instance is created lazily by getInstance and shared.
 */
package app.formatter;

import market.stock.StockFlowRecord;
import market.stock.StockFlowList;

import java.util.ArrayList;

import app.format.ValueFormatter;

public class PositiveFlowFormatter implements ValueFormatter
{
    public static PositiveFlowFormatter instance;
    
    public static PositiveFlowFormatter getInstance()
    {
        if(instance == null)
            instance = new PositiveFlowFormatter();
        return instance;
    }
    
    public PositiveFlowFormatter()
    {

    }
    
    @SuppressWarnings("unchecked")
    @Override
    public Object formatData(String key, String accept, Object rawData)
    {
        ArrayList<String> data = (ArrayList<String>)rawData;
        StockFlowList list = new StockFlowList();
        for(int i = 0; i < data.size(); i ++)
        {
            String[] unit = data.get(i).split(",");
            
            // Rows with zero or negative flow are dropped before their other fields are parsed, so
            // such rows need only two fields. Example: A,-3.5 is skipped, while A,2.0 followed by
            // five more fields is kept.
            double flow = Double.valueOf(unit[1]);
        	if(flow > 0)
            {
            	StockFlowRecord positiveFlow = new StockFlowRecord();
            	// A kept row needs seven fields: code, flow, turnover, volume, average, volume
            	// rate, turnover rate.
            	positiveFlow.setCode(unit[0]);
            	positiveFlow.setFlow(Double.valueOf(unit[1]));
            	positiveFlow.setTurnover(Double.valueOf(unit[2]));
            	positiveFlow.setVolume(Long.valueOf(unit[3]));
            	positiveFlow.setAverage(Double.valueOf(unit[4]));
            	positiveFlow.setVolumeRate(Double.valueOf(unit[5]));
            	positiveFlow.setTurnoverRate(Double.valueOf(unit[6]));
                list.add(positiveFlow);
            }
        }
        return list;
    }

}
