/*
 * Holds one untyped list, empty at first, that package code fills directly.
 */
package trade;

import java.util.ArrayList;
import java.util.List;

public class ItemBuffer {

	List<Object> items;

	public ItemBuffer() {
		this.items = new ArrayList<Object>();
	}
}
