/*
 * Gson model for one deposit channel entry: JSON keys are bound to String fields, and the
 * accessors pass values through unchanged, leaving null for absent keys.
 */
package com.dorravio.android.talrotia.screen.cash_in_out.model.deposit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DepositChannel {
    @SerializedName("client_type")
    @Expose
    private String clientType;

    @SerializedName("key")
    @Expose
    private String key;

    @SerializedName("description")
    @Expose
    private String description;

    /**
     * Ordering is kept as text, not a number, so a numeric order needs parsing first; compared as
     * strings, "10" sorts before "9".
     */
    @SerializedName("ordering")
    @Expose
    private String ordering;

    @SerializedName("tran_type")
    @Expose
    private String tranType;

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTranType() {
        return tranType;
    }

    public void setTranType(String tranType) {
        this.tranType = tranType;
    }
}
