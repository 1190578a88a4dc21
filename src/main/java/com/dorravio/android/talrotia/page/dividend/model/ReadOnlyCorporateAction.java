/*
 * Gson model for one corporate-action row, with each value stored as the raw String of its
 * snake_case JSON key.
 */
package com.dorravio.android.talrotia.page.dividend.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 只读公司行为
 */
public class ReadOnlyCorporateAction {

    @Expose
    @SerializedName("applicable_qty")
    private String applicableQty;

    /**
     * can_edit is kept as text; nothing in this class interprets it as a boolean.
     */
    @Expose
    @SerializedName("can_edit")
    private String canEdit;

    @Expose
    @SerializedName("deadline")
    private String deadline;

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
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("type_remark")
    private String typeRemark;

    /**
     * These getters return the stored value unchanged, so a key absent from the JSON yields null.
     */
    public String getApplicableQty() {
        return applicableQty;
    }

    public String getCanEdit() {
        return canEdit;
    }

    public String getDeadline() {
        return deadline;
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

    public String getType() {
        return type;
    }

    /**
     * typeRemark is the only field here defaulted to an empty string when it is absent.
     */
    public String getTypeRemark() {
        return typeRemark == null ? "" : typeRemark;
    }

}
