/*
 * Holds one transaction as a mutable bean with string time and identifiers, a boxed price and
 * volume, and a lasted flag. volume and volumeStr are stored separately, and neither is ever
 * converted into the other.
 */
package app.quote;

public class TransQueueEntry {
    public String time;
    public String bidAskFlag;
    /**
     * Boxed, so this and price are null until set, and unboxing them directly would throw a
     * NullPointerException.
     */
    public Long volume;
    public Double price;
    public String transType;
    public String transNo;
    public String volumeStr;
    /**
     * Starts as false and changes only through setLasted.
     */
    public boolean lasted = false;

    public String getBidAskFlag() {
        return bidAskFlag;
    }

    public Double getPrice() {
        return price;
    }

    public String getTime() {
        return time;
    }

    public String getTransNo() {
        return transNo;
    }

    public String getTransType() {
        return transType;
    }

    public Long getVolume() {
        return volume;
    }

    public String getVolumeStr() {
        return volumeStr;
    }

    public boolean isLasted() {
        return lasted;
    }

    public void setBidAskFlag(String bidAskFlag) {
        this.bidAskFlag = bidAskFlag;
    }

    public void setLasted(boolean lasted) {
        this.lasted = lasted;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTransNo(String transNo) {
        this.transNo = transNo;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public void setVolume(Long volume) {
        this.volume = volume;
    }

    public void setVolumeStr(String volumeStr) {
        this.volumeStr = volumeStr;
    }
}
