/*
 * Gson data holder for a product transaction type: a lookup key and a display name, with plain
 * getters and setters.
 */
package com.dorravio.android.talrotia.screen.stocks_transfer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProductTranType {

    @SerializedName("lookup_key")
    @Expose
    private String lookupKey;
    @SerializedName("name")
    @Expose
    private String name;

    public String getLookupKey() {
        return lookupKey;
    }

    public String getName() {
        return name;
    }

    public void setLookupKey(String lookupKey) {
        this.lookupKey = lookupKey;
    }

    public void setName(String name) {
        this.name = name;
    }

}
