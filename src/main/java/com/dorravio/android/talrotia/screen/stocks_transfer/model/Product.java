package com.dorravio.android.talrotia.screen.stocks_transfer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A stock the client holds and may transfer out (product of the product withdraw status): its
 * product id and quantity on hand.
 */
public class Product {

    @SerializedName("product_id")
    @Expose
    private String productId;
    @SerializedName("qty")
    @Expose
    private double qty;

    public String getProductId() {
        return productId;
    }

    public double getQty() {
        return qty;
    }
}
