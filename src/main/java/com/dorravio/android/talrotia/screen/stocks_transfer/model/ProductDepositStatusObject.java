/*
 * Gson data holder pairing a client account code with a list of pay methods. Both fields are plain
 * read/write properties.
 */
package com.dorravio.android.talrotia.screen.stocks_transfer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProductDepositStatusObject {

    @SerializedName("client_acc_code")
    @Expose
    private String clientAccCode;
    /**
     * Stays null when the JSON has no pay_method key, so callers must check for null before
     * iterating.
     */
    @SerializedName("pay_method")
    @Expose
    private List<PayMethod> payMethod = null;

    public String getClientAccCode() {
        return clientAccCode;
    }

    public List<PayMethod> getPayMethod() {
        return payMethod;
    }

    public void setClientAccCode(String clientAccCode) {
        this.clientAccCode = clientAccCode;
    }

    public void setPayMethod(List<PayMethod> payMethod) {
        this.payMethod = payMethod;
    }

}
