/*
 * Gson model that pairs a transaction type code with its display name and client type; all three
 * are plain strings filled from JSON keys and left null when absent.
 */
package com.dorravio.android.talrotia.screen.cash_in_out.model.deposit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TranType {
    @SerializedName("client_type")
    @Expose
    private String clientType;

    @SerializedName("name")
    @Expose
    private String name;

    /**
     * The same tran_type key also appears in DepositChannel and Instruction.
     */
    @SerializedName("tran_type")
    @Expose
    private String tranType;

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTranType() {
        return tranType;
    }

    public void setTranType(String tranType) {
        this.tranType = tranType;
    }
}
