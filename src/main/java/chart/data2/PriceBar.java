/*
 * Holds one chart bar's open, high, low and close prices, its volume and transno as boxed fields,
 * plus selection and enabled flags.
 */
package chart.data2;

public class PriceBar {
	public Double open, high, low, close;
	public Long volume;
	public Long transno;
	public boolean selected;
	public boolean enabled;
	public PriceBar()
	{
		// Zeroing the boxed fields keeps the getters from returning null unless a setter stores
		// null.
		open = high = low = close = 0d;
		volume = transno = 0l;
		selected = enabled = false;
	}
	 
	
	public Double getClose() {
		return close;
	} 
	public Double getHigh() {
		return high;
	}
	public Double getLow() {
		return low;
	}
	public Double getOpen() {
		return open;
	} 
	/**
	 * This getter unboxes to a primitive long, so it throws NullPointerException after
	 * setTransno(null).
	 */
	public long getTransno() {
		return transno;
	}
	 
	public Long getVolume() {
		return volume;
	}
	
	public void setClose(Double close) {
		this.close = close;
	} 
	public void setHigh(Double high) {
		this.high = high;
	} 
	public void setLow(Double low) {
		this.low = low;
	} 
	public void setOpen(Double open) {
		this.open = open;
	} 
	public void setTransno(Long transno) {
		this.transno = transno;
	} 
	public void setVolume(Long volume) {
		this.volume = volume;
	}  
}
