/*
 * Holds one auction session's sequence number, start and end times, and reference, low and upper
 * prices, all as strings. It also holds two flags. Every string starts empty and both flags start
 * false, so toString prints blanks rather than "null" unless a setter was given null.
 */
package app.futures.data;

public class AuctionSession {
    /**
     * seqNo has a setter but no getter, so it can only be read through toString.
     */
    private String seqNo = "";
    private String startTime = "";
    private String endTime = "";
    private String refPrice = "" ;
    private String lowPrice = "";
    private String upperPrice = "";
    private boolean indicator = false;
    /**
     * Has a setter but no getter, and toString leaves it out, so this class never reads it back.
     */
    private boolean valid = false;


    public String getEndTime() {
        return endTime;
    }
    public String getLowPrice() {
        return lowPrice;
    }
    public String getRefPrice() {
        return refPrice;
    }
    public String getStartTime() {
        return startTime;
    }
    public String getUpperPrice() {
        return upperPrice;
    }
    public boolean isIndicator() {
        return indicator;
    }
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
    public void setIndicator(boolean indicator) {
        this.indicator = indicator;
    }

    public void setLowPrice(String lowPrice) {
        this.lowPrice = lowPrice;
    }

    public void setRefPrice(String refPrice) {
        this.refPrice = refPrice;
    }

    public void setSeqNo(String seqNo) {
        this.seqNo = seqNo;
    }


    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setUpperPrice(String upperPrice) {
        this.upperPrice = upperPrice;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    /**
     * Builds tab-separated key=value pairs in the fixed order seqNo, startTime, endTime, refPrice,
     * lowPrice, upperPrice, indicator.
     */
    public String toString() {
        String logText = "";
        logText = logText + "seqNo=" + this.seqNo + "\t startTime=" + this.startTime + "\t endTime=" + this.endTime + "\t refPrice=" + this.refPrice + "\t lowPrice=" + this.lowPrice + "\t upperPrice=" + this.upperPrice + "\t indicator=" + this.indicator;
        return logText;
    }
}
