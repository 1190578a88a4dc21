/*
 * Turns comma-separated industry rows into an IndustryList of IndustryFlow entries. It skips the
 * first row and records how many rows followed it. A single instance is created lazily by
 * getInstance and shared.
 */
package app.formatter;

import java.util.ArrayList;
import java.util.List;

import app.format.ValueFormatter;
import market.stock.IndustryFlow;
import market.stock.IndustryList;

public class IndustryFlowFormatter implements ValueFormatter
{
    public static IndustryFlowFormatter instance;
    
    public static IndustryFlowFormatter getInstance()
    {
        if(instance == null)
            instance = new IndustryFlowFormatter();
        return instance;
    }
    
    public IndustryFlowFormatter()
    {
    	
    }

    @Override
    public Object formatData(String key, String accept, Object rawData)
    {
        ArrayList<String> data = (ArrayList<String>)rawData;
        IndustryList list = new IndustryList();
        // The first row is skipped
        for(int i = 1; i < data.size(); i ++)
        {
            IndustryFlow indFlow = new IndustryFlow();
            // Fields: code, fund inflow, turnover, date, then six region values at indexes 4 to 9.
            // The average at index 10 is set only when the row has at least 11 fields, so 10-field
            // rows are accepted without it. Fewer than 10 fields throws.
            String[] unit = data.get(i).split(",");
            indFlow.setIndCode(unit[0]);
            indFlow.setFundInflow(Double.valueOf(unit[1]));
            indFlow.setTurnover(Double.valueOf(unit[2]));
            indFlow.setDate(unit[3]);
            List<Double> region = new ArrayList<Double>();
            for(int k = 0; k < 6; k ++)
            {
                region.add(Double.valueOf(unit[4 + k]));
            }
            if(unit.length >= 11) indFlow.setAverage(Double.valueOf(unit[10]));
            indFlow.setRegion(region);
            list.add(indFlow);
        }
        // For a non-empty input this equals the number of entries added, since every later row is
        // either added or throws.
        list.setIndustryCount(data.size() - 1);
        return list;
    }

}
