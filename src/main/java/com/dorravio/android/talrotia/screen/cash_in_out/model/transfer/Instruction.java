/*
 * Holds one instruction record read from JSON by Gson, with one field per JSON key and plain
 * getters and setters but no logic of its own. Keys whose JSON type varies or is often null are
 * typed Object, so Gson stores whatever the JSON carries there: a string, a Double for any number,
 * a Boolean, a map, a list or null. Fields typed String or double are converted to that type
 * during parsing. The class defines no equals or hashCode, so two instances compare by identity.
 */
package com.dorravio.android.talrotia.screen.cash_in_out.model.transfer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Instruction {

    /**
     * Gson's String adapter also accepts a JSON number or boolean for a String field, storing its
     * text, so "id": 17 reads back as "17".
     */
    @SerializedName("id")
    @Expose
    private String id;
    /**
     * As with every Object field here, a JSON number arrives as a Double, so 3 in the JSON comes
     * back as 3.0 rather than an Integer; callers must check the runtime type before casting.
     */
    @SerializedName("cash_tran_type")
    @Expose
    private Object cashTranType;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("client_acc_id")
    @Expose
    private String clientAccId;
    /**
     * Primitive double, so a missing or JSON-null amount leaves 0.0 rather than null and cannot be
     * told apart from a real zero.
     */
    @SerializedName("amount")
    @Expose
    private double amount;
    @SerializedName("ccy")
    @Expose
    private String ccy;
    /**
     * A numeric cheque number such as 12345 reads back as the Double 12345.0, so calling toString
     * on it gives "12345.0".
     */
    @SerializedName("cheque_no")
    @Expose
    private Object chequeNo;
    @SerializedName("bank_time")
    @Expose
    private String bankTime;
    @SerializedName("tran_type")
    @Expose
    private String tranType;
    @SerializedName("remark")
    @Expose
    private String remark;
    @SerializedName("bank_acc_id")
    @Expose
    private Object bankAccId;
    /**
     * The reject, confirm and approve user and time fields are all typed Object, so their values
     * keep whatever JSON type the response uses, and this class never parses them into dates.
     */
    @SerializedName("reject_time")
    @Expose
    private Object rejectTime;
    @SerializedName("reject_user")
    @Expose
    private Object rejectUser;
    @SerializedName("reject_reason")
    @Expose
    private Object rejectReason;
    @SerializedName("ref_bank_time")
    @Expose
    private Object refBankTime;
    @SerializedName("create_user")
    @Expose
    private String createUser;
    @SerializedName("create_time")
    @Expose
    private String createTime;
    @SerializedName("confirm_user")
    @Expose
    private Object confirmUser;
    @SerializedName("confirm_time")
    @Expose
    private Object confirmTime;
    @SerializedName("external_id")
    @Expose
    private Object externalId;
    @SerializedName("can_syn")
    @Expose
    private Object canSyn;
    @SerializedName("related_id")
    @Expose
    private Object relatedId;
    /**
     * The remark1 to remark13 fields mix types: remark6, remark7, remark8 and remark12 are String
     * and are converted to text, while the rest keep the raw JSON type.
     */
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
    @SerializedName("remark12")
    @Expose
    private String remark12;
    @SerializedName("remark13")
    @Expose
    private Object remark13;
    @SerializedName("deposit_slip_filename")
    @Expose
    private Object depositSlipFilename;
    /**
     * Typed String, so a JSON object or array under this key makes Gson fail the whole parse with
     * a JsonSyntaxException instead of storing the value; the same holds for every String field
     * here.
     */
    @SerializedName("exposures")
    @Expose
    private String exposures;
    @SerializedName("approve_user")
    @Expose
    private Object approveUser;
    @SerializedName("approve_time")
    @Expose
    private Object approveTime;

    /**
     * Boxes the primitive field, so this never returns null; an amount that was never set reads as
     * 0.0.
     */
    public Double getAmount() {
        return amount;
    }

    public Object getApproveTime() {
        return approveTime;
    }

    public Object getApproveUser() {
        return approveUser;
    }

    /**
     * Callers get the raw deserialized value, which may be a String, a Double, another JSON type
     * or null, and must check it before casting.
     */
    public Object getBankAccId() {
        return bankAccId;
    }

    /**
     * Returns the time text exactly as received; this class does no parsing or time zone handling.
     */
    public String getBankTime() {
        return bankTime;
    }

    public Object getCanSyn() {
        return canSyn;
    }

    public Object getCashTranType() {
        return cashTranType;
    }

    public String getCcy() {
        return ccy;
    }

    public Object getChequeNo() {
        return chequeNo;
    }

    public String getClientAccId() {
        return clientAccId;
    }

    public Object getConfirmTime() {
        return confirmTime;
    }

    public Object getConfirmUser() {
        return confirmUser;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getCreateUser() {
        return createUser;
    }

    public Object getDepositSlipFilename() {
        return depositSlipFilename;
    }

    public String getExposures() {
        return exposures;
    }

    public Object getExternalId() {
        return externalId;
    }

    /**
     * May be null when the key is absent, since Gson leaves unmatched fields at their Java
     * default.
     */
    public String getId() {
        return id;
    }

    public Object getRefBankTime() {
        return refBankTime;
    }

    public Object getRejectReason() {
        return rejectReason;
    }

    public Object getRejectTime() {
        return rejectTime;
    }

    public Object getRejectUser() {
        return rejectUser;
    }

    public Object getRelatedId() {
        return relatedId;
    }

    public String getRemark() {
        return remark;
    }

    public Object getRemark1() {
        return remark1;
    }

    public Object getRemark10() {
        return remark10;
    }

    public Object getRemark11() {
        return remark11;
    }

    public String getRemark12() {
        return remark12;
    }

    public Object getRemark13() {
        return remark13;
    }

    public Object getRemark2() {
        return remark2;
    }

    public Object getRemark3() {
        return remark3;
    }

    public Object getRemark4() {
        return remark4;
    }

    public Object getRemark5() {
        return remark5;
    }

    public String getRemark6() {
        return remark6;
    }

    public String getRemark7() {
        return remark7;
    }

    public String getRemark8() {
        return remark8;
    }

    public Object getRemark9() {
        return remark9;
    }

    public String getStatus() {
        return status;
    }

    public String getTranType() {
        return tranType;
    }

    /**
     * Unboxes the argument into the primitive field, so passing null throws NullPointerException;
     * callers must pass a non-null value.
     */
    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public void setApproveTime(Object approveTime) {
        this.approveTime = approveTime;
    }

    public void setApproveUser(Object approveUser) {
        this.approveUser = approveUser;
    }

    public void setBankAccId(Object bankAccId) {
        this.bankAccId = bankAccId;
    }

    public void setBankTime(String bankTime) {
        this.bankTime = bankTime;
    }

    public void setCanSyn(Object canSyn) {
        this.canSyn = canSyn;
    }

    /**
     * Accepts any object; when Gson serializes the instance it picks the adapter by runtime type,
     * so a Double set here is written as a JSON number.
     */
    public void setCashTranType(Object cashTranType) {
        this.cashTranType = cashTranType;
    }

    public void setCcy(String ccy) {
        this.ccy = ccy;
    }

    public void setChequeNo(Object chequeNo) {
        this.chequeNo = chequeNo;
    }

    public void setClientAccId(String clientAccId) {
        this.clientAccId = clientAccId;
    }

    public void setConfirmTime(Object confirmTime) {
        this.confirmTime = confirmTime;
    }

    public void setConfirmUser(Object confirmUser) {
        this.confirmUser = confirmUser;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public void setDepositSlipFilename(Object depositSlipFilename) {
        this.depositSlipFilename = depositSlipFilename;
    }

    public void setExposures(String exposures) {
        this.exposures = exposures;
    }

    public void setExternalId(Object externalId) {
        this.externalId = externalId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRefBankTime(Object refBankTime) {
        this.refBankTime = refBankTime;
    }

    public void setRejectReason(Object rejectReason) {
        this.rejectReason = rejectReason;
    }

    public void setRejectTime(Object rejectTime) {
        this.rejectTime = rejectTime;
    }

    public void setRejectUser(Object rejectUser) {
        this.rejectUser = rejectUser;
    }

    public void setRelatedId(Object relatedId) {
        this.relatedId = relatedId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRemark1(Object remark1) {
        this.remark1 = remark1;
    }

    public void setRemark10(Object remark10) {
        this.remark10 = remark10;
    }

    public void setRemark11(Object remark11) {
        this.remark11 = remark11;
    }

    public void setRemark12(String remark12) {
        this.remark12 = remark12;
    }

    public void setRemark13(Object remark13) {
        this.remark13 = remark13;
    }

    public void setRemark2(Object remark2) {
        this.remark2 = remark2;
    }

    public void setRemark3(Object remark3) {
        this.remark3 = remark3;
    }

    public void setRemark4(Object remark4) {
        this.remark4 = remark4;
    }

    public void setRemark5(Object remark5) {
        this.remark5 = remark5;
    }

    public void setRemark6(String remark6) {
        this.remark6 = remark6;
    }

    public void setRemark7(String remark7) {
        this.remark7 = remark7;
    }

    public void setRemark8(String remark8) {
        this.remark8 = remark8;
    }

    public void setRemark9(Object remark9) {
        this.remark9 = remark9;
    }

    /**
     * Stores the status text as given; it is not checked against any set of allowed values.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public void setTranType(String tranType) {
        this.tranType = tranType;
    }

}
