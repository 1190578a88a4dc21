/*
 * A mutable per-day holder of one stock's values. Its boxed numeric fields stay null until set.
 * Several fields have only a setter and are read through the public field. Accessor names differ
 * in letter case from the fields they wrap, for example getLpbuy returns lpBuy.
 */
package app.stock;

public class DailyRecord {

    public String stockCode;
    public String getStockCode() {
        return stockCode;
    }
    public void setStockCode(String value) {
        stockCode = value;
    }

    public String date;
    public String getDate() {
        return date;
    }
    public void setDate(String value) {
        date = value;
    }

    /**
     * Boxed, so getLpbuy returns null until setLpbuy is called, and unboxing that result would
     * throw.
     */
    public Long lpBuy;
    public Long getLpbuy() {
        return lpBuy;
    }
    public void setLpbuy(Long value) {
        lpBuy = value;
    }

    public Long lpSell;
    public Long getLpsell() {
        return lpSell;
    }
    public void setLpsell(Long value) {
        lpSell = value;
    }

    public Double avgPriceBuy;
    public void setAvgpricebuy(Double value) {
        avgPriceBuy = value;
    }

    public Double avgPriceSell;
    public void setAvgpricesell(Double value) {
        avgPriceSell = value;
    }

    public Long outstanding;
    public void setOutstanding(Long value){
        outstanding = value;
    }

    public Long others4Common;
    public Long getOthers4Common(){
        return others4Common;
    }
    public void setOthers4Common(Long value){
        others4Common = value;
    }

    public Long others4Further;
    public void setOthers4Further(Long value){
        others4Further = value;
    }

    public Long furtherBuy;
    public void setFurtherBuy(Long value){
        furtherBuy = value;
    }

    public Long furtherSell;
    public void setFurtherSell(Long value){
        furtherSell = value;
    }

    /**
     * Boxed like the other counts, so getNoofwar can return null.
     */
    public Long noOfWar;
    public void setNoofwar(Long value){
        noOfWar = value;
    }
    public Long getNoofwar(){
        return noOfWar;
    }

    public Double hv20;
    public void setHv20(Double value){
        hv20 = value;
    }

    public Long sharesTraded;
    public void setSharestraded(Long value){
        sharesTraded = value;
    }
    public Long getSharestraded(){
        return sharesTraded;
    }

    public Double iv;
    public void setIv(Double value){
        iv = value;
    }

    public Double rs19;
    public void setRs19(Double value){
        rs19 = value;
    }

    public Double rsi14;
    public void setRsi14(Double value){
        rsi14 = value;
    }

    public Double underlyHv;
    public void setUnderlyhv(Double value){
        underlyHv = value;
    }

    public Double close;
    public void setClose(Double value){
        close = value;
    }

    /**
     * A primitive, so unlike the boxed fields it reads 0.0 rather than null before it is set.
     */
    public double outstandingPercent;
    public void setOutstandingpercent(double value){
        outstandingPercent = value;
    }

    /**
     * Starts as true and stays true unless setDraw(false) is called.
     */
    public boolean draw = true;
    public void setDraw(boolean Value) { draw=Value; }

}
