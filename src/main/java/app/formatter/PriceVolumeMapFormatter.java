/*
 * Builds a QuoteBook of price levels from comma-separated rows, each giving a price and two
 * volumes, added under its price. A single instance is created lazily by getInstance and shared.
 */
package app.formatter;

import app.quote.PriceLevel;
import app.quote.QuoteBook;

import java.util.ArrayList;

import app.format.ValueFormatter;

public class PriceVolumeMapFormatter implements ValueFormatter
{
    public static PriceVolumeMapFormatter instance;
    
    public static PriceVolumeMapFormatter getInstance()
    {
        if(instance == null)
            instance = new PriceVolumeMapFormatter();
        return instance;
    }
    
    public PriceVolumeMapFormatter()
    {

    }
    
    @SuppressWarnings("unchecked")
    @Override
    public Object formatData(String key, String accept, Object rawData)
    {
        ArrayList<String> data = (ArrayList<String>)rawData;
        // A null or empty input gives null rather than an empty book.
        if(data == null || data.size() == 0) return null;
        QuoteBook quoteBook = new QuoteBook();
        for(int i = 0; i < data.size(); i ++)
        {
        	PriceLevel priceLevel = new PriceLevel();
            String[] unit = data.get(i).split(",");
            String code = unit[0];
            // A row that has only its first field is skipped. Any other row needs four fields: the
            // first, then price, autoVolume and nAutoVolume. Example: X,10.5,200,50 adds a level
            // at price 10.5 with volumes 200 and 50.
            if(unit.length > 1)
            {
                Double price = Double.valueOf(unit[1]);
                Long autoVolume = Long.valueOf(unit[2]);
                Long nAutoVolume = Long.valueOf(unit[3]);
                priceLevel.setAutoVolume(autoVolume);
                priceLevel.setNAutoVolume(nAutoVolume);
                priceLevel.setPrice(price);
                quoteBook.addToMap(price, priceLevel);
            }
        }
        return quoteBook;
    }

}
