/*
 * Gson data holder for one product deposit status: id, price, quantity, an untyped remark and a
 * status string. Every method only reads or writes one field.
 */
package com.dorravio.android.talrotia.screen.stocks_transfer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProductDepositStatus {

    @SerializedName("id")
    @Expose
    private String id;
    /**
     * Price and qty are primitive doubles, so a missing key leaves 0.0. The Double getters box the
     * value, and the Double setters unbox it, so passing null to them throws NullPointerException.
     */
    @SerializedName("price")
    @Expose
    private double price;
    @SerializedName("qty")
    @Expose
    private double qty;
    @SerializedName("remark")
    @Expose
    private Object remark;
    @SerializedName("status")
    @Expose
    private String status;

    public String getId() {
        return id;
    }

    public Double getPrice() {
        return price;
    }

    public Double getQty() {
        return qty;
    }

    public Object getRemark() {
        return remark;
    }

    public String getStatus() {
        return status;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public void setQty(Double qty) {
        this.qty = qty;
    }

    public void setRemark(Object remark) {
        this.remark = remark;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
