/*
 * Holds eight nullable Double values for the ask and bid sides. There are overall values, plain
 * ask/bid values, and a morning and an afternoon (AM/PM) split of each. Every field stays null
 * until its setter is called, so readers must allow for null before unboxing.
 */
package app.futures.data;

public class AuctionPercent {
    /**
     * The Per fields hold percentages. The AM/PM variants split them by session, while ask and bid
     * hold the values they are derived from.
     */
    private Double askPer;
    private Double bidPer;
    private Double ask;
    private Double bid;
    private Double askAMPer;
    private Double bidAMPer;
    private Double askPMPer;
    private Double bidPMPer;
    public Double getAsk() {
        return ask;
    }
    public Double getAskAMPer() {
        return askAMPer;
    }
    public Double getAskPMPer() {
        return askPMPer;
    }
    public Double getAskPer() {
        return askPer;
    }
    public Double getBid() {
        return bid;
    }
    public Double getBidAMPer() {
        return bidAMPer;
    }
    public Double getBidPMPer() {
        return bidPMPer;
    }
    public Double getBidPer() {
        return bidPer;
    }

    public void setAsk(Double ask) {
        this.ask = ask;
    }

    public void setAskAMPer(Double askAMPer) {
        this.askAMPer = askAMPer;
    }

    public void setAskPMPer(Double askPMPer) {
        this.askPMPer = askPMPer;
    }

    public void setAskPer(Double askPer) {
        this.askPer = askPer;
    }

    public void setBid(Double bid) {
        this.bid = bid;
    }

    public void setBidAMPer(Double bidAMPer) {
        this.bidAMPer = bidAMPer;
    }

    public void setBidPMPer(Double bidPMPer) {
        this.bidPMPer = bidPMPer;
    }

    public void setBidPer(Double bidPer) {
        this.bidPer = bidPer;
    }
}
