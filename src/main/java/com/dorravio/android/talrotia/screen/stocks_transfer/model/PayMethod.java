package com.dorravio.android.talrotia.screen.stocks_transfer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One way of paying the stock-transfer fee (pay_method of the product withdraw/deposit status):
 * its lookup key (e.g. "PayMethodYes", which asks for an amount) and display name.
 */
public class PayMethod {

    @SerializedName("lookup_key")
    @Expose
    private String key;
    @SerializedName("name")
    @Expose
    private String name;

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }
}
