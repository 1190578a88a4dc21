/*
 * Flattens comma-separated rows into one DoubleList of every value, row by row and left to right.
 * A single instance is created lazily by getInstance and shared.
 */
package app.formatter;

import java.util.ArrayList;

import app.format.ValueFormatter;
import market.stock.DoubleList;

public class ValueListFormatter implements ValueFormatter
{
    public static ValueListFormatter instance;
    
    public static ValueListFormatter getInstance()
    {
        if(instance == null)
            instance = new ValueListFormatter();
        return instance;
    }
    
    public ValueListFormatter()
    {

    }
    
    @Override
    public Object formatData(String key, String accept, Object rawData)
    {
        ArrayList<String> data = (ArrayList<String>)rawData;
        DoubleList valueList = new DoubleList();
        for(int i = 0; i < data.size(); i ++)
        {
            String[] unit = data.get(i).split(",");
            // Rows may differ in length. Example: rows "1,2" and "3" give 1.0, 2.0, 3.0. An empty
            // row splits into one empty field, which Double.valueOf rejects.
            for(int k = 0; k < unit.length; k ++)
            {
                valueList.add(Double.valueOf(unit[k]));
            }
        }
        return valueList;
    }

}
