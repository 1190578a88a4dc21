/*
 * Gson model for one corporate-action record of a client account: quantities, cash amounts per
 * currency, price, ratio, lot size, deadline, receive way and audit fields. Each field is exposed
 * and bound to its snake_case JSON key. Every value, numeric or flag-like, is kept as the raw
 * String from the response with no parsing or validation. Getters return that value unchanged, so
 * a key missing from the JSON gives null.
 */
package com.dorravio.android.talrotia.page.dividend.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CorpActionInfo {

    @Expose
    @SerializedName("applicable_qty")
    private String applicableQty;
    /**
     * Cash quantities arrive under separate keys for HKD and USD and are stored separately, with
     * no currency conversion.
     */
    @Expose
    @SerializedName("cash_hkd_qty")
    private String cashHkdQty;
    @Expose
    @SerializedName("cash_usd_qty")
    private String cashUsdQty;
    @Expose
    @SerializedName("client_acc_id")
    private String clientAccID;
    @Expose
    @SerializedName("deadline")
    private String deadline;
    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("handling_charge")
    private String handlingCharge;
    /**
     * The is_finished value stays text; nothing here turns it into a boolean, so callers compare
     * the string themselves.
     */
    @Expose
    @SerializedName("is_finished")
    private String isFinishedString;
    @Expose
    @SerializedName("lot_size")
    private String lotSize;
    @Expose
    @SerializedName("modify_date")
    private String modifyDate;
    @Expose
    @SerializedName("modify_user")
    private String modifyUser;
    @Expose
    @SerializedName("price")
    private String price;
    /**
     * Ratio is kept exactly as the server formats it; no numeric split or arithmetic happens in
     * this class.
     */
    @Expose
    @SerializedName("ratio")
    private String ratio;
    @Expose
    @SerializedName("receive_way")
    private String receiveWay;
    @Expose
    @SerializedName("remark")
    private String remark;
    @Expose
    @SerializedName("scrip_qty")
    private String scripQty;
    /**
     * Sequence number as received, held as a String like every other field.
     */
    @Expose
    @SerializedName("seq_no")
    private String seqNo;
    @Expose
    @SerializedName("stock_code")
    private String stockCode;
    @Expose
    @SerializedName("stock_name")
    private String stockName;
    @Expose
    @SerializedName("take_up_special_qty")
    private String takeUpSpecialQty;
    @Expose
    @SerializedName("type")
    private String type;
    @Expose
    @SerializedName("update_final_qty")
    private String updateFinalQty;

    /**
     * Unlike CorporateActionQueryScrip, these getters substitute no defaults, so callers must
     * handle null for any key the response omitted.
     */
    public String getApplicableQty() {
        return applicableQty;
    }

    public String getCashHkdQty() {
        return cashHkdQty;
    }

    public String getCashUsdQty() {
        return cashUsdQty;
    }

    public String getClientAccID() {
        return clientAccID;
    }

    public String getDeadline() {
        return deadline;
    }

    public String getDescription() {
        return description;
    }

    public String getHandlingCharge() {
        return handlingCharge;
    }

    public String getIsFinishedString() {
        return isFinishedString;
    }

    public String getLotSize() {
        return lotSize;
    }

    public String getModifyDate() {
        return modifyDate;
    }

    public String getModifyUser() {
        return modifyUser;
    }

    public String getPrice() {
        return price;
    }

    public String getRatio() {
        return ratio;
    }

    public String getReceiveWay() {
        return receiveWay;
    }

    public String getRemark() {
        return remark;
    }

    public String getScripQty() {
        return scripQty;
    }

    public String getSeqNo() {
        return seqNo;
    }

    public String getStockCode() {
        return stockCode;
    }

    public String getStockName() {
        return stockName;
    }

    public String getTakeUpSpecialQty() {
        return takeUpSpecialQty;
    }

    public String getType() {
        return type;
    }

    public String getUpdateFinalQty() {
        return updateFinalQty;
    }
}
