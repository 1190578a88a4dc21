/*
 * Holds one trade: code, bid/ask flag, type, time, trans no, integer price, volume and turnover,
 * exposed through getters and setters. Records are ordered by trans no, which TradeSnapshot uses
 * both to sort its list and to decide which incoming records to keep.
 */
package trade;

public class TradeRecord implements Comparable{
    public String code;
    public String bidAskFlg;
    public String transType;
    public String time;
    public Integer transNo;
    public Integer price;
    public Long volume;
    public Long turnover;

    public TradeRecord() {
        code = "";
        bidAskFlg = "";
        transType = "";
        price = 0;
        time = "";
        volume = 0l;
        turnover = 0l;
        // A new record gets -1 as its trans no, empty strings and zero amounts, so it sorts before
        // any record with a non-negative trans no.
        transNo = -1;
    }

    @Override
    public int compareTo(Object another) {
        // Throws if the argument is not a TradeRecord or if either trans no is null.
        return this.getTransNo().compareTo(((TradeRecord) another).getTransNo());
    }

    public String getBidAskFlg() {
        return bidAskFlg;
    }

    public Integer getPrice() {
        return price;
    }

    public String getTime() {
        return time;
    }

    public Integer getTransNo() {
        return transNo;
    }

    public String getTransType() {
        return transType;
    }

    public Long getTurnover() {
        return turnover;
    }

    public Long getVolume() {
        return volume;
    }

    public void setBidAskFlg(String bidAskFlg) {
        this.bidAskFlg = bidAskFlg;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTransNo(Integer transNo) {
        this.transNo = transNo;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public void setTurnover(Long turnover) {
        this.turnover = turnover;
    }

    public void setVolume(Long volume) {
        this.volume = volume;
    }
}
