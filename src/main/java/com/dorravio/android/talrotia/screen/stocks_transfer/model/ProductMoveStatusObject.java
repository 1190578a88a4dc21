/*
 * Gson data holder for a client's product movement history: account code, client name, a list of
 * ProductMoveStatus entries and a total count. The count is read from JSON and is not computed
 * from the list.
 */
package com.dorravio.android.talrotia.screen.stocks_transfer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProductMoveStatusObject {

    @SerializedName("client_acc_code")
    @Expose
    private String clientAccCode;
    @SerializedName("client_name")
    @Expose
    private String clientName;
    @SerializedName("product_move_status")
    @Expose
    private List<ProductMoveStatus> productMoveStatus = null;
    /**
     * A primitive int, so a missing key yields 0. setTotalCount takes an Integer and unboxes it,
     * so passing null throws NullPointerException.
     */
    @SerializedName("total_count")
    @Expose
    private int totalCount;

    public String getClientAccCode() {
        return clientAccCode;
    }

    public String getClientName() {
        return clientName;
    }

    public List<ProductMoveStatus> getProductMoveStatus() {
        return productMoveStatus;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setClientAccCode(String clientAccCode) {
        this.clientAccCode = clientAccCode;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public void setProductMoveStatus(List<ProductMoveStatus> productMoveStatus) {
        this.productMoveStatus = productMoveStatus;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }
}
