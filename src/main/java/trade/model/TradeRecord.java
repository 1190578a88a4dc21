/*
 * Mutable holder for one trade record, with every value, numbers included, stored as text.
 * Defaults make a new record return non-null values: empty strings for text fields and "0" for
 * price and quantity. Setters store what they are given without checks, so a null or non-numeric
 * value passes straight through to the matching getter.
 */
package trade.model;

public class TradeRecord
{
    private String orderType ="";
    private String stockCode = "";
    private String stockName = "";
    /**
     * Defaulting to "0" rather than "" means a record whose price or quantity was never set still
     * parses as zero instead of failing to parse.
     */
    private String exePrice = "0";
    private String tradeQty = "0";
    private String orderDatetime = "";
    private String exeTime = "";
    private String refNumber ="";
    /**
     * Also defaults to empty, so an unset exchange code compares as "" rather than null.
     */
    private String exchangeCode="";
    public String getExchangeCode()
    {
        return exchangeCode;
    }

    public String getExePrice()
    {
        return exePrice;
    }

    public String getExeTime()
    {
        return exeTime;
    }

    public String getOrderDatetime()
    {
        return orderDatetime;
    }

    public String getOrderType()
    {
        return orderType;
    }

    public String getRefNumber()
    {
        return refNumber;
    }

    public String getStockCode()
    {
        return stockCode;
    }

    public String getStockName()
    {
        return stockName;
    }

    public String getTradeQty()
    {
        return tradeQty;
    }

    public void setExchangeCode(String exchangeCode)
    {
        this.exchangeCode = exchangeCode;
    }

    public void setExePrice(String exePrice)
    {
        this.exePrice = exePrice;
    }

    public void setExeTime(String exeTime)
    {
        this.exeTime = exeTime;
    }

    public void setOrderDatetime(String orderDatetime)
    {
        this.orderDatetime = orderDatetime;
    }

    public void setOrderType(String orderType)
    {
        this.orderType = orderType;
    }

    public void setRefNumber(String refNumber)
    {
        this.refNumber = refNumber;
    }

    public void setStockCode(String stockCode)
    {
        this.stockCode = stockCode;
    }

    public void setStockName(String stockName)
    {
        this.stockName = stockName;
    }

    /**
     * Accepts any string, including null, which then replaces the "0" default.
     */
    public void setTradeQty(String tradeQty)
    {
        this.tradeQty = tradeQty;
    }
}
