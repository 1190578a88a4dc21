/*
 * Gson target for one entry of the history list, mapping upper-case JSON keys onto private fields
 * that are read only through getters. No setters exist, so values come only from deserialization.
 */
package trade.history;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrderItem {

    /**
     * idx has no getter, so it is filled by Gson but not exposed here.
     */
    @SerializedName("idx")
    @Expose
    private Integer idx;
    @SerializedName("BS_FLAG")
    @Expose
    private String bSFLAG;
    @SerializedName("PRODUCT_CODE")
    @Expose
    private String pRODUCTCODE;
    @SerializedName("ROUTING_ID")
    @Expose
    private String rOUTINGID;
    @SerializedName("STOCK_NAME")
    @Expose
    private String sTOCKNAME;
    /**
     * Price and quantity are boxed Doubles that stay null when their key is missing, so unboxing
     * them without a check throws NullPointerException.
     */
    @SerializedName("PRICE")
    @Expose
    private Double pRICE;
    @SerializedName("QTY")
    @Expose
    private Double qTY;
    /**
     * Both times are kept as the raw JSON strings; nothing here parses them.
     */
    @SerializedName("CREATE_TIME")
    @Expose
    private String cREATETIME;
    @SerializedName("UPDATED_TIME")
    @Expose
    private String uPDATEDTIME;
    @SerializedName("ORDER_ID")
    @Expose
    private String oRDERID;
    @SerializedName("ORDER_NO")
    @Expose
    private String oRDERNO;


    public String getBSFLAG() {
        return bSFLAG;
    }

    public String getCREATETIME() {
        return cREATETIME;
    }

    public String getORDERID() {
        return oRDERID;
    }

    public Double getPRICE() {
        return pRICE;
    }

    public String getPRODUCTCODE() {
        return pRODUCTCODE;
    }

    public Double getQTY() {
        return qTY;
    }

    public String getROUTINGID() {
        return rOUTINGID;
    }

    public String getSTOCKNAME() {
        return sTOCKNAME;
    }

    public String getUPDATEDTIME() {
        return uPDATEDTIME;
    }
}
