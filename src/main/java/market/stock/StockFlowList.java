package market.stock;

import java.util.Vector;

/**
 * This class defines a list of data used to store the stock money flow.
 * 
 */
public class StockFlowList {
/**
 * This is a Java class that represents a vector of 'StockFlowRecord' items. The class has a method called 'add'
 * that takes a 'StockFlowRecord' object as an argument and adds it to the vector of 'items'.
 */
	
	/** The items contains the list of StockFlowRecord */
	public Vector<StockFlowRecord> items = new Vector<StockFlowRecord>();

	/** The add method is used to add StockFlowRecord to the list */
	public void add(StockFlowRecord sfr){
		// Appends at the end; items is public and can also be changed directly.
		items.add(sfr);
	}
	
}
