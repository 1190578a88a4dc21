package com.dorravio.android.talrotia.screen.stocks_transfer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A stock the client holds and may transfer out (product of the product withdraw status): its
 * product id and quantity on hand (whole shares: the forms show it in a field without decimals).
 */
public class Product {

    @SerializedName("product_id")
    @Expose
    private String productId;
    @SerializedName("qty")
    @Expose
    private int qty;

    public String getProductId() {
        return productId;
    }

    public int getQty() {
        return qty;
    }
}
