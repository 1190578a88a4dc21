/*
 * Gson data holder for the data a withdrawal screen receives about a client: account code, name,
 * and lists of transaction types, pay methods, branches, products and withdraw statuses. Each list
 * starts as null and stays null if its JSON key is missing. Every setter stores the caller's list
 * reference, so later changes to that list show through the getter.
 */
package com.dorravio.android.talrotia.screen.stocks_transfer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProductWithdrawStatusObject {

    @SerializedName("client_acc_code")
    @Expose
    private String clientAccCode;
    @SerializedName("client_name")
    @Expose
    private String clientName;
    /**
     * Each list field is null, not empty, when its key is absent, so check before iterating.
     */
    @SerializedName("product_tran_type")
    @Expose
    private List<ProductTranType> productTranType = null;
    @SerializedName("pay_method")
    @Expose
    private List<PayMethod> payMethod = null;
    @SerializedName("branch")
    @Expose
    private List<Branch> branch = null;
    @SerializedName("product")
    @Expose
    private List<Product> product = null;
    /**
     * The elements are typed Object, so Gson builds them from raw JSON as maps, lists, strings or
     * numbers. Callers must cast each element themselves.
     */
    @SerializedName("productwithdraw_status")
    @Expose
    private List<Object> productwithdrawStatus = null;

    public List<Branch> getBranch() {
        return branch;
    }

    public String getClientAccCode() {
        return clientAccCode;
    }

    public String getClientName() {
        return clientName;
    }

    public List<PayMethod> getPayMethod() {
        return payMethod;
    }

    public List<Product> getProduct() {
        return product;
    }

    public List<ProductTranType> getProductTranType() {
        return productTranType;
    }

    public List<Object> getProductwithdrawStatus() {
        return productwithdrawStatus;
    }

    public void setBranch(List<Branch> branch) {
        this.branch = branch;
    }

    public void setClientAccCode(String clientAccCode) {
        this.clientAccCode = clientAccCode;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public void setPayMethod(List<PayMethod> payMethod) {
        this.payMethod = payMethod;
    }

    public void setProduct(List<Product> product) {
        this.product = product;
    }

    public void setProductTranType(List<ProductTranType> productTranType) {
        this.productTranType = productTranType;
    }

    public void setProductwithdrawStatus(List<Object> productwithdrawStatus) {
        this.productwithdrawStatus = productwithdrawStatus;
    }
}
