package market.stock;

import java.util.Vector;

/**
 * This is a class that implements a vector of ItemRecord objects
 *
 */
public class RecordList {
/**
 * This is a Java class that has a public Vector field named 'items' which holds objects of type 'ItemRecord'.
 * The class also has a public method named 'add' which allows for adding a 'ItemRecord' object to the 'items' vector.
 * This method utilises the 'add' method of the Vector class, adding the object passed in as an argument, 'ir', to the
 * 'items' vector.
 */
	public Vector<ItemRecord> items = new Vector<ItemRecord>();

	/**
	 * add the item record into list
	 */
	public void add(ItemRecord ir){
		// Appends at the end; items is public and Vector synchronizes each call.
		items.add(ir);
	}
}
