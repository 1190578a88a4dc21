/*
 * Holds one executed order as plain strings. Price and quantity default to "0" and every other
 * field defaults to an empty string, so a getter returns null only after a setter was given null.
 * The getters and setters only read and write the public fields, which callers can also reach
 * directly. No value is parsed or checked here.
 */
package trade.history;

public class OrderExecution {

    public String orderType = "";
    public String stockCode = "";
    public String stockName = "";
    /**
     * Price and quantity are kept as text that callers must parse; the "0" default means parsing a
     * record that was never set gives zero instead of failing.
     */
    public String exePrice = "0";
    public String tradeQty = "0";
    /**
     * Both the order date-time and the execution time are unformatted strings stored exactly as
     * set.
     */
    public String orderDatetime = "";
    public String exeTime = "";
    public String refNumber = "";
    public String exchangeCode = "";

    public String getExchangeCode() {
        return exchangeCode;
    }

    public String getExePrice() {
        return exePrice;
    }

    public String getExeTime() {
        return exeTime;
    }

    public String getOrderDatetime() {
        return orderDatetime;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getRefNumber() {
        return refNumber;
    }

    public String getStockCode() {
        return stockCode;
    }

    public String getStockName() {
        return stockName;
    }

    public String getTradeQty() {
        return tradeQty;
    }

    /**
     * Each setter stores its argument as given, with no trimming or validation, and a null
     * replaces the non-null default.
     */
    public void setExchangeCode(String exchangeCode) {
        this.exchangeCode = exchangeCode;
    }

    public void setExePrice(String exePrice) {
        this.exePrice = exePrice;
    }

    public void setExeTime(String exeTime) {
        this.exeTime = exeTime;
    }

    public void setOrderDatetime(String orderDatetime) {
        this.orderDatetime = orderDatetime;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setRefNumber(String refNumber) {
        this.refNumber = refNumber;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public void setTradeQty(String tradeQty) {
        this.tradeQty = tradeQty;
    }
}
