/*
 * Gson model for one order entry in a client history. Each field maps to an upper-case JSON key,
 * except index, which maps to "idx". All values use boxed or reference types, so a key missing
 * from the response leaves the field null rather than zero. Getters are named after the JSON keys
 * and return the stored values unchanged.
 */
package trade.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StockOrder
{

    @SerializedName("idx")
    @Expose
    private Integer index;
    @SerializedName("BS_FLAG")
    @Expose
    private String bsFlag;
    @SerializedName("PRODUCT_CODE")
    @Expose
    private String productCode;
    @SerializedName("ROUTING_ID")
    @Expose
    private String routingId;
    @SerializedName("STOCK_NAME")
    @Expose
    private String stockName;
    /**
     * Double rather than double: a missing PRICE or QTY yields null, and unboxing getPRICE or
     * getQTY into a primitive would then throw a NullPointerException.
     */
    @SerializedName("PRICE")
    @Expose
    private Double price;
    @SerializedName("QTY")
    @Expose
    private Double qty;
    /**
     * Times are kept as raw strings; no parsing or format check is done here.
     */
    @SerializedName("CREATE_TIME")
    @Expose
    private String createTime;
    @SerializedName("UPDATED_TIME")
    @Expose
    private String updatedTime;
    @SerializedName("ORDER_ID")
    @Expose
    private String orderId;
    @SerializedName("ORDER_NO")
    @Expose
    private String orderNo;



    public String getBSFLAG()
    {
        return bsFlag;
    }

    public String getCREATETIME()
    {
        return createTime;
    }

    public String getORDERID()
    {
        return orderId;
    }

    public Double getPRICE()
    {
        return price;
    }

    public String getPRODUCTCODE()
    {
        return productCode;
    }

    public Double getQTY()
    {
        return qty;
    }

    public String getROUTINGID()
    {
        return routingId;
    }

    public String getSTOCKNAME()
    {
        return stockName;
    }

    public String getUPDATEDTIME()
    {
        return updatedTime;
    }
}
