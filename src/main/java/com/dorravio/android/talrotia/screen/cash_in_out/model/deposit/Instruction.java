/*
 * Gson model of one deposit instruction record: identifiers, currency and amount, bank and
 * creation times, status, approval, rejection and confirmation data, and numbered remark slots.
 * Each field maps to a snake_case key through @SerializedName, and the accessors read and write
 * fields directly with no validation. Fields declared as String receive JSON strings, while those
 * declared as Object take whatever JSON shape arrives, so callers must check their runtime type
 * before use.
 */
package com.dorravio.android.talrotia.screen.cash_in_out.model.deposit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Instruction {
    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("tran_type")
    @Expose
    private String tranType;

    @SerializedName("create_user")
    @Expose
    private String createUser;

    /**
     * Creation time and the other time fields are the raw JSON values; nothing in this class
     * parses them or applies a time zone.
     */
    @SerializedName("create_time")
    @Expose
    private String createTime;

    /**
     * Gson fills an Object field by JSON shape. A string gives a String and a number gives a
     * Double, so 5 arrives as 5.0. true or false gives a Boolean, an object gives a map and an
     * array gives a list, while JSON null or an absent key leaves null.
     */
    @SerializedName("external_id")
    @Expose
    private Object externalId;

    @SerializedName("client_acc_id")
    @Expose
    private String clientAccId;

    /**
     * The bank account id is Object while clientAccId is String, so the two cannot be compared
     * without converting one side.
     */
    @SerializedName("bank_acc_id")
    @Expose
    private Object bankAccId;

    @SerializedName("ccy")
    @Expose
    private String ccy;

    /**
     * A primitive double, so an absent key or JSON null leaves 0.0 rather than null; a zero amount
     * cannot be told apart from a missing one.
     */
    @SerializedName("amount")
    @Expose
    private double amount;

    @SerializedName("bank_time")
    @Expose
    private String bankTime;

    @SerializedName("deposit_slip_filename")
    @Expose
    private Object depositSlipFilename;

    /**
     * Status is the raw string code from the JSON; no set of allowed values is enforced here.
     */
    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("cash_tran_type")
    @Expose
    private Object cashTranType;

    /**
     * canSyn may arrive as a Boolean, a Double or a String depending on the JSON token, so check
     * its type rather than casting straight to Boolean.
     */
    @SerializedName("can_syn")
    @Expose
    private Object canSyn;

    @SerializedName("remark")
    @Expose
    private Object remark;

    @SerializedName("remark1")
    @Expose
    private Object remark1;

    @SerializedName("remark2")
    @Expose
    private Object remark2;

    @SerializedName("remark3")
    @Expose
    private Object remark3;

    @SerializedName("remark4")
    @Expose
    private Object remark4;

    @SerializedName("remark5")
    @Expose
    private Object remark5;

    /**
     * remark6 to remark8 are typed String, unlike the Object remark slots around them, so Gson
     * reads a JSON number here as text: 12 becomes "12".
     */
    @SerializedName("remark6")
    @Expose
    private String remark6;

    @SerializedName("remark7")
    @Expose
    private String remark7;

    @SerializedName("remark8")
    @Expose
    private String remark8;

    @SerializedName("remark9")
    @Expose
    private Object remark9;

    @SerializedName("remark10")
    @Expose
    private Object remark10;

    @SerializedName("remark11")
    @Expose
    private Object remark11;

    /**
     * remark13 is declared before remark12; Gson binds by key name, so declaration order has no
     * effect on parsing.
     */
    @SerializedName("remark13")
    @Expose
    private Object remark13;

    /**
     * Approval, rejection and confirmation users and times are all Object, so a user id sent as a
     * number arrives as a Double, e.g. 7 as 7.0.
     */
    @SerializedName("approve_user")
    @Expose
    private Object approveUser;

    @SerializedName("approve_time")
    @Expose
    private Object approveTime;

    @SerializedName("reject_user")
    @Expose
    private Object rejectUser;

    @SerializedName("reject_time")
    @Expose
    private Object rejectTime;

    @SerializedName("related_id")
    @Expose
    private Object relatedId;

    @SerializedName("confirm_user")
    @Expose
    private Object confirmUser;

    @SerializedName("confirm_time")
    @Expose
    private Object confirmTime;

    /**
     * The cheque number is kept as text, so a value sent as the string "00123" keeps its leading
     * zeros.
     */
    @SerializedName("cheque_no")
    @Expose
    private String chequeNo;

    @SerializedName("exposures")
    @Expose
    private String exposures;

    @SerializedName("reject_reason")
    @Expose
    private Object rejectReason;

    /**
     * ref_bank_time is Object, unlike bank_time, so a value sent as a string arrives as a String
     * but one sent as a number arrives as a Double.
     */
    @SerializedName("ref_bank_time")
    @Expose
    private Object refBankTime;

    @SerializedName("remark12")
    @Expose
    private String remark12;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTranType() {
        return tranType;
    }

    public void setTranType(String tranType) {
        this.tranType = tranType;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * Returns whatever runtime type Gson chose, e.g. a Double for a numeric id; cast or convert
     * before use.
     */
    public Object getExternalId() {
        return externalId;
    }

    public void setExternalId(Object externalId) {
        this.externalId = externalId;
    }

    public String getClientAccId() {
        return clientAccId;
    }

    public void setClientAccId(String clientAccId) {
        this.clientAccId = clientAccId;
    }

    public Object getBankAccId() {
        return bankAccId;
    }

    public void setBankAccId(Object bankAccId) {
        this.bankAccId = bankAccId;
    }

    public String getCcy() {
        return ccy;
    }

    public void setCcy(String ccy) {
        this.ccy = ccy;
    }

    /**
     * Returns the primitive amount boxed into a Double, so the result is never null; a missing
     * amount reads as 0.0.
     */
    public Double getAmount() {
        return amount;
    }

    /**
     * The argument is unboxed into the primitive field, so passing null throws
     * NullPointerException; pass a non-null value.
     */
    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public String getBankTime() {
        return bankTime;
    }

    public void setBankTime(String bankTime) {
        this.bankTime = bankTime;
    }

    public Object getDepositSlipFilename() {
        return depositSlipFilename;
    }

    public void setDepositSlipFilename(Object depositSlipFilename) {
        this.depositSlipFilename = depositSlipFilename;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Object getCashTranType() {
        return cashTranType;
    }

    public void setCashTranType(Object cashTranType) {
        this.cashTranType = cashTranType;
    }

    public Object getCanSyn() {
        return canSyn;
    }

    public void setCanSyn(Object canSyn) {
        this.canSyn = canSyn;
    }

    public Object getRemark() {
        return remark;
    }

    public void setRemark(Object remark) {
        this.remark = remark;
    }

    public Object getRemark1() {
        return remark1;
    }

    public void setRemark1(Object remark1) {
        this.remark1 = remark1;
    }

    public Object getRemark2() {
        return remark2;
    }

    public void setRemark2(Object remark2) {
        this.remark2 = remark2;
    }

    public Object getRemark3() {
        return remark3;
    }

    public void setRemark3(Object remark3) {
        this.remark3 = remark3;
    }

    public Object getRemark4() {
        return remark4;
    }

    public void setRemark4(Object remark4) {
        this.remark4 = remark4;
    }

    public Object getRemark5() {
        return remark5;
    }

    public void setRemark5(Object remark5) {
        this.remark5 = remark5;
    }

    public String getRemark6() {
        return remark6;
    }

    public void setRemark6(String remark6) {
        this.remark6 = remark6;
    }

    public String getRemark7() {
        return remark7;
    }

    public void setRemark7(String remark7) {
        this.remark7 = remark7;
    }

    public String getRemark8() {
        return remark8;
    }

    public void setRemark8(String remark8) {
        this.remark8 = remark8;
    }

    public Object getRemark9() {
        return remark9;
    }

    public void setRemark9(Object remark9) {
        this.remark9 = remark9;
    }

    public Object getRemark10() {
        return remark10;
    }

    public void setRemark10(Object remark10) {
        this.remark10 = remark10;
    }

    public Object getRemark11() {
        return remark11;
    }

    public void setRemark11(Object remark11) {
        this.remark11 = remark11;
    }

    public Object getRemark13() {
        return remark13;
    }

    public void setRemark13(Object remark13) {
        this.remark13 = remark13;
    }

    public Object getApproveUser() {
        return approveUser;
    }

    public void setApproveUser(Object approveUser) {
        this.approveUser = approveUser;
    }

    public Object getApproveTime() {
        return approveTime;
    }

    public void setApproveTime(Object approveTime) {
        this.approveTime = approveTime;
    }

    public Object getRejectUser() {
        return rejectUser;
    }

    public void setRejectUser(Object rejectUser) {
        this.rejectUser = rejectUser;
    }

    public Object getRejectTime() {
        return rejectTime;
    }

    public void setRejectTime(Object rejectTime) {
        this.rejectTime = rejectTime;
    }

    public Object getRelatedId() {
        return relatedId;
    }

    public void setRelatedId(Object relatedId) {
        this.relatedId = relatedId;
    }

    public Object getConfirmUser() {
        return confirmUser;
    }

    public void setConfirmUser(Object confirmUser) {
        this.confirmUser = confirmUser;
    }

    public Object getConfirmTime() {
        return confirmTime;
    }

    public void setConfirmTime(Object confirmTime) {
        this.confirmTime = confirmTime;
    }

    /**
     * Returns the cheque number exactly as stored, or null if the key was absent.
     */
    public String getChequeNo() {
        return chequeNo;
    }

    public void setChequeNo(String chequeNo) {
        this.chequeNo = chequeNo;
    }

    public String getExposures() {
        return exposures;
    }

    public void setExposures(String exposures) {
        this.exposures = exposures;
    }

    public Object getRejectReason() {
        return rejectReason;
    }

    public void setRejectReason(Object rejectReason) {
        this.rejectReason = rejectReason;
    }

    /**
     * The result needs a type check, since refBankTime may hold a String, a Double or another
     * value built by Gson.
     */
    public Object getRefBankTime() {
        return refBankTime;
    }

    public void setRefBankTime(Object refBankTime) {
        this.refBankTime = refBankTime;
    }

    public String getRemark12() {
        return remark12;
    }

    /**
     * Stores the value as given, with no trimming or checks; null is accepted and clears the
     * field.
     */
    public void setRemark12(String remark12) {
        this.remark12 = remark12;
    }
}
