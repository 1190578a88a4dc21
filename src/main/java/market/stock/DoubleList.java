package market.stock;

import java.util.Vector;

/**
 * This is a class representing a list of Double values.
 *
 */
public class DoubleList {
    /**
     * The 'values' variable is a package-private Vector object in the 'DoubleList' class, which represents a list of
     * 'Double' values.
     */
	Vector<Double> values = new Vector<Double>();

    /**
     * Add a value to the vector, 'values'.
     */
    public void add(Double value){
    	// values is package-private, so only code in market.stock can read it.
    	values.add(value);
    }
}
