package market.stock;

import java.util.Vector;

/**
 * This class define a list of data that contains the stock trade data for different stock
 *
 */
public class StockTradeList {

    /**
     * This is a Java public field that is used to represent a Vector of objects of type 'StockTrade'.
     */
    public Vector<StockTrade> items = new Vector<StockTrade>();

/**
 * This is a function that belongs to the 'StockTradeList' class. The 'add' function takes in a 'StockTrade' object as
 * an argument and adds it to the 'items' vector field of the 'StockTradeList' class. The vector field 'items' is used to
 * store a list of 'StockTrade' objects. The 'add' function adds the specified 'StockTrade' object to the end of this list.
 */
    public void add(StockTrade stockTrade){
    	// items is public, so callers may also change the list directly; each Vector call is
    	// synchronized.
    	items.add(stockTrade);
    }

	
	
}
