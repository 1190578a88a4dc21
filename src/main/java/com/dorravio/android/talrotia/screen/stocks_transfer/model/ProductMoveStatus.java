/*
 * Gson data holder for one product movement record. Upper-case JSON keys such as CREATE_TIME and
 * PRODUCT_ID map onto fields whose names lower-case only the first letter. The last two keys are
 * lower-case, status_name and tran_type_name, and each @SerializedName value must match its JSON
 * key exactly or that field stays at its default. The getters and setters only pass values
 * through.
 */
package com.dorravio.android.talrotia.screen.stocks_transfer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProductMoveStatus {

    /**
     * The creation time is kept as the raw JSON string and is never parsed here.
     */
    @SerializedName("CREATE_TIME")
    @Expose
    private String cREATETIME;
    @SerializedName("ID")
    @Expose
    private String iD;
    /**
     * PRICE and QTY are primitive doubles, so a missing key gives 0.0. The Double setters unbox
     * their argument, so passing null to setPRICE or setQTY throws NullPointerException.
     */
    @SerializedName("PRICE")
    @Expose
    private double pRICE;
    @SerializedName("PRODUCT_ID")
    @Expose
    private String pRODUCTID;
    @SerializedName("PRODUCT_TRAN_TYPE")
    @Expose
    private String pRODUCTTRANTYPE;
    @SerializedName("QTY")
    @Expose
    private double qTY;
    @SerializedName("status_name")
    @Expose
    private String statusName;
    @SerializedName("tran_type_name")
    @Expose
    private String tranTypeName;

    public String getCREATETIME() {
        return cREATETIME;
    }

    public String getID() {
        return iD;
    }

    public Double getPRICE() {
        return pRICE;
    }

    public String getPRODUCTID() {
        return pRODUCTID;
    }

    public String getPRODUCTTRANTYPE() {
        return pRODUCTTRANTYPE;
    }

    public Double getQTY() {
        return qTY;
    }

    public String getStatusName() {
        return statusName;
    }

    public String getTranTypeName() {
        return tranTypeName;
    }

    public void setCREATETIME(String cREATETIME) {
        this.cREATETIME = cREATETIME;
    }

    public void setID(String iD) {
        this.iD = iD;
    }

    public void setPRICE(Double pRICE) {
        this.pRICE = pRICE;
    }

    public void setPRODUCTID(String pRODUCTID) {
        this.pRODUCTID = pRODUCTID;
    }

    public void setPRODUCTTRANTYPE(String pRODUCTTRANTYPE) {
        this.pRODUCTTRANTYPE = pRODUCTTRANTYPE;
    }

    public void setQTY(Double qTY) {
        this.qTY = qTY;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public void setTranTypeName(String tranTypeName) {
        this.tranTypeName = tranTypeName;
    }
}
