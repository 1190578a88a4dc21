/*
 * A mutable price bar for one key: open, high, low, close, transaction count and volume.
 * PriceTable.updateMap merges these bars into its stored entries.
 */
package app.stock;

public class PriceEntry {

    public String date;
    public Double open;
    public Double high;
    public Double low;
    public Double close;
    public Long transno;
    public Long volume;
    public boolean newLine;

    /**
     * When true, updateMap lets this entry's positive open replace the stored open.
     */
    public boolean updateFromHS;
    public boolean isUpdateFromHS() {
        return updateFromHS;
    }
    public void setUpdateFromHS(boolean updateFromHS) {
        this.updateFromHS = updateFromHS;
    }
    /**
     * Zeroes every number, so PriceTable's rules that treat 0 as unset also apply to a fresh
     * entry.
     */
    public PriceEntry(){
        open = high = low = close = 0.0;
        transno = volume = 0L;
        newLine = false;
        updateFromHS = false;
    }

	public void setDate(String theDate) {
		date = theDate;
	}
    public void setOpen(Double open) {
        this.open = open;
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
    public void setTransno(Long transno) {
        this.transno = transno;
    }
    public void setVolume(Long volume) {
        this.volume = volume;
    }
    public void setNewLine(boolean newLine) {
        this.newLine = newLine;
    }
    public Double getOpen() {
        return this.open;
    }
    public Double getClose() {
        return this.close;
    }
    public Double getHigh() {
        return this.high;
    }
    public Double getLow() {
        return this.low;
    }
    /**
     * Unboxes to a primitive long, so it throws NullPointerException if transno was set to null.
     */
    public long getTransno() {
        return this.transno;
    }
    public Long getVolume() {
        return this.volume;
    }

}
