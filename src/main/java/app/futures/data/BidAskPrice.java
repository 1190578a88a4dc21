/*
 * Holds one bid price and one ask price as strings. Both are null until their setters run.
 */
package app.futures.data;

public class BidAskPrice {
    private String ask;
    private String bid;

    public String getAsk() {
        return ask;
    }

    public String getBid() {
        return bid;
    }

    public void setAsk(String ask) {
        this.ask = ask;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

}
