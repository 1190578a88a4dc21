/*
 * Holds a nullable bid percentage and ask percentage. Both are null until set, so readers must
 * check before unboxing.
 */
package app.futures.data;

public class BidAskPercent {
    private Double bidPer;
    private Double askPer;
    public Double getAskPer() {
        return askPer;
    }
    public Double getBidPer() {
        return bidPer;
    }

    public void setAskPer(Double askPer) {
        this.askPer = askPer;
    }
    public void setBidPer(Double bidPer) {
        this.bidPer = bidPer;
    }
}
