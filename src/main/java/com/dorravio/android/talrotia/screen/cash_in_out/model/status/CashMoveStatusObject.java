/*
 * Gson model of a cash movement status answer, read through its getters after parsing.
 */
package com.dorravio.android.talrotia.screen.cash_in_out.model.status;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The answer of money/cashmovestatus2: one page of cash movements and the total count.
 */
public class CashMoveStatusObject {

    @SerializedName("client_acc_code")
    @Expose
    private String clientAccCode;
    /**
     * Null when the answer has no cash_move_status key.
     */
    @SerializedName("cash_move_status")
    @Expose
    private List<CashMoveStatus> cashMoveStatus = null;
    /**
     * 0 when the key is missing.
     */
    @SerializedName("total_count")
    @Expose
    private int totalCount;

    public String getClientAccCode() {
        return clientAccCode;
    }

    public List<CashMoveStatus> getCashMoveStatus() {
        return cashMoveStatus;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
