package market.stock;

import java.util.Vector;

/**
 * This class represents a list of industry money flow data.
 *
 */
public class IndustryList {
    /**
     * The 'items' variable contains a vector of 'IndustryFlow' objects, which represent the money flow data for a
     * collection of industries.
     */
    public Vector<IndustryFlow> items = new Vector<IndustryFlow>();
    /**
     * Set separately and not kept in step with items.size().
     */
    private int industryCount = 0;

/**
 * This is a function that adds Industry money flow information to the 'items' vector of the class. The 'IndustryFlow' object
 * used as an argument is added to the end of the vector.
 */
    public void add(IndustryFlow indFlow){
    	// Vector methods are synchronized, so each add is thread safe on its own.
    	items.add(indFlow);
    }
    
    public void setIndustryCount(int industryCount) {
    	this.industryCount = industryCount;
    }

}
