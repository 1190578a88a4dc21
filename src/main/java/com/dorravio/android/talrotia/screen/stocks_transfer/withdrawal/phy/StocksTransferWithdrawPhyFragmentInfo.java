/*
 * Gson-mapped holder for a quantity, a paper count and a product ID; the two counts are stored as
 * JSON strings but read and written as longs, with -1 standing for unset or unreadable.
 */
package com.dorravio.android.talrotia.screen.stocks_transfer.withdrawal.phy;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StocksTransferWithdrawPhyFragmentInfo {
    @Expose
    @SerializedName("qty")
    private String qty = "-1";
    @Expose
    @SerializedName("no_of_paper")
    private String NumberOfPaper = "-1";

    @Expose
    @SerializedName("product_id")
    private String productID = "";

    /**
     * Any parse failure, such as "2.5", "abc" or null, returns -1, so callers cannot tell bad text
     * from the unset default.
     */
    public long getNumberOfPaper() {
        try {
            return Long.parseLong(NumberOfPaper);
        } catch (Exception e) {
            return -1;
        }
    }

    public String getProductID() {
        return productID;
    }

    public long getQty() {
        try {
            return Long.parseLong(qty);
        } catch (Exception e) {
            return -1;
        }
    }

    public void setNumberOfPaper(long numberOfPaper) {
        NumberOfPaper = String.valueOf(numberOfPaper);
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public void setQty(long qty) {
        this.qty = String.valueOf(qty);
    }
}
