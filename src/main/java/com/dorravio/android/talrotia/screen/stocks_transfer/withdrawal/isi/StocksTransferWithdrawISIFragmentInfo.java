/*
 * Gson-mapped holder for a product ID and a decimal quantity, read and written under the JSON keys
 * product_id and qty; until something is set, the ID is empty and the quantity is -1.
 */
package com.dorravio.android.talrotia.screen.stocks_transfer.withdrawal.isi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StocksTransferWithdrawISIFragmentInfo {
    @Expose
    @SerializedName("product_id")
    private String productID = "";
    @Expose
    @SerializedName("qty")
    private double qty = -1;

    public String getProductID() {
        return productID;
    }

    public double getQty() {
        return qty;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public void setQty(double qty) {
        this.qty = qty;
    }
}
