/*
 * Wraps a mutable list of untyped items, empty at creation.
 */
package trade;

import java.util.ArrayList;
import java.util.List;

public class ItemList {
    public List<Object> items = new ArrayList<Object>();
}
