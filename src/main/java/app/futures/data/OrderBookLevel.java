/*
 * Holds one order book level: a spread number plus, for each side, a volume, a plain-form volume,
 * an order count and a price, all as strings. Every field starts null. OrderBookMap.updateMap
 * treats null as "not supplied", so only non-null fields of an incoming level overwrite the stored
 * one.
 */
package app.futures.data;

import android.text.TextUtils;

/**
 * Stored per key in OrderBookMap. Incoming partial levels are built from this same class with only
 * their changed fields set.
 */
public class OrderBookLevel {
    private Integer spreadNo;
    private String askVolume;
    /**
     * A second form of askVolume. The two are set independently, so one can be updated without the
     * other.
     */
    private String askVolumePlain;
    private String askNumber;
    private String askPrice;

    private String bidVolume;
    private String bidVolumePlain;
    private String bidNumber;
    private String bidPrice;

    public String getAskNumber() {
        return askNumber;
    }
    public String getAskPrice() {
        return askPrice;
    }
    public String getAskVolume() {
        return askVolume;
    }
    public String getAskVolumePlain() {
        return askVolumePlain;
    }
    public String getBidNumber() {
        return bidNumber;
    }
    public String getBidPrice() {
        return bidPrice;
    }
    public String getBidVolume() {
        return bidVolume;
    }
    public String getBidVolumePlain() {
        return bidVolumePlain;
    }
    public Integer getSpreadNo() {
        return spreadNo;
    }

    public void setAskNumber(String askNumber) {
        this.askNumber = askNumber;
    }

    /**
     * The stored price is always replaced by the argument, null included. OrderBookMap itself
     * never passes null here.
     */
    public void setAskPrice(String askPrice) {
        if (!TextUtils.isEmpty(this.askPrice))
            this.askPrice.equals(askPrice);
        this.askPrice = askPrice;
    }

    public void setAskVolume(String askVolume) {
        this.askVolume = askVolume;
    }

    public void setAskVolumePlain(String askVolumePlain) {
        this.askVolumePlain = askVolumePlain;
    }

    public void setBidNumber(String bidNumber) {
        this.bidNumber = bidNumber;
    }

    /**
     * As with setAskPrice, the field ends up holding the argument whatever it held before.
     */
    public void setBidPrice(String bidPrice) {
        if (!TextUtils.isEmpty(this.bidPrice))
            this.bidPrice.equals(bidPrice);
        this.bidPrice = bidPrice;
    }

    public void setBidVolume(String bidVolume) {
        this.bidVolume = bidVolume;
    }

    public void setBidVolumePlain(String bidVolumePlain) {
        this.bidVolumePlain = bidVolumePlain;
    }

    public void setSpreadNo(Integer spreadNo) {
        this.spreadNo= spreadNo;
    }

    /**
     * Tab-separated in the order spreadNo, ask volume, ask plain volume, ask count, bid volume,
     * bid plain volume, bid count, then bid price and ask price last. Unset fields print as
     * "null".
     */
    public String toString() {
        String logText = "";
        logText = logText + "\t" + this.spreadNo + "\t" + askVolume + "\t " + askVolumePlain + "\t " + askNumber+ "\t " + bidVolume + "\t" + bidVolumePlain + "\t" + bidNumber + "\t" + bidPrice + "\t" + askPrice;
        return logText;
    }
    }
