package com.dorravio.android.talrotia.screen.cash_in_out.model.status;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One cash movement (deposit, withdrawal, transfer or FX) of money/cashmovestatus2. Keys follow
 * the product move status: upper case, with status_name and tran_type_name in lower case; idx is
 * the row's running number used for paging.
 */
public class CashMoveStatus {

    @SerializedName("idx")
    @Expose
    private int idx;
    @SerializedName("ID")
    @Expose
    private String iD;
    @SerializedName("CREATE_TIME")
    @Expose
    private String cREATETIME;
    @SerializedName("BANK_TIME")
    @Expose
    private String bANKTIME;
    @SerializedName("CCY")
    @Expose
    private String cCY;
    @SerializedName("AMOUNT")
    @Expose
    private double aMOUNT;
    @SerializedName("STATUS")
    @Expose
    private String sTATUS;
    @SerializedName("REMARK")
    @Expose
    private String rEMARK;
    @SerializedName("status_name")
    @Expose
    private String statusName;
    @SerializedName("tran_type_name")
    @Expose
    private String tranTypeName;
    @SerializedName("is_allowed_cancel_withdraw")
    @Expose
    private String isAllowedCancelWithdraw;

    public int getIdx() {
        return idx;
    }

    public String getID() {
        return iD;
    }

    public String getCREATETIME() {
        return cREATETIME;
    }

    public String getBANKTIME() {
        return bANKTIME;
    }

    public String getCCY() {
        return cCY;
    }

    public Double getAMOUNT() {
        return aMOUNT;
    }

    public String getSTATUS() {
        return sTATUS;
    }

    public String getREMARK() {
        return rEMARK;
    }

    public String getStatusName() {
        return statusName;
    }

    public String getTranTypeName() {
        return tranTypeName;
    }

    /**
     * "Y" (or true) when the withdrawal is still pending and may be cancelled.
     */
    public boolean getIsAllowedCancelWithdraw() {
        return "Y".equalsIgnoreCase(isAllowedCancelWithdraw) || "true".equalsIgnoreCase(isAllowedCancelWithdraw);
    }
}
