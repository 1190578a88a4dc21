/*
 * Holds one cash balance entry read from JSON by Gson: account and currency ids, a set of balance
 * and limit amounts, payee bank details and several permission flags kept as raw strings. Amounts
 * are stored as primitive doubles, so absent or null JSON values become 0.0. Every amount getter
 * except getMaxFXTransfer boxes the value to Double, and every amount setter except
 * setMaxFXTransfer unboxes its argument. The class does no arithmetic and no checks; callers read
 * the values and apply any rules themselves.
 */
package com.dorravio.android.talrotia.screen.cash_in_out.model.withdraw;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CashBal {

    @SerializedName("client_acc_id")
    @Expose
    private String clientAccId;
    @SerializedName("acc_type")
    @Expose
    private String accType;
    @SerializedName("ccy")
    @Expose
    private String ccy;
    /**
     * No setter assigns this field, so within this class its value comes only from
     * deserialization.
     */
    @SerializedName("ccy_display_name")
    @Expose
    private String ccyDisplayName;
    /**
     * Every amount field is a primitive double, so an entry whose JSON has no balance key cannot
     * be told apart from one that reports a balance of 0.
     */
    @SerializedName("bal")
    @Expose
    private double bal;
    @SerializedName("ledger_bal")
    @Expose
    private double ledgerBal;
    @SerializedName("os_buy")
    @Expose
    private double osBuy;
    @SerializedName("used_pp")
    @Expose
    private double usedPp;
    @SerializedName("os_lv")
    @Expose
    private double osLv;
    @SerializedName("lv")
    @Expose
    private double lv;
    @SerializedName("unsettled_buy")
    @Expose
    private double unsettledBuy;
    @SerializedName("db_interest")
    @Expose
    private double dbInterest;
    @SerializedName("max_out")
    @Expose
    private double maxOut;
    @SerializedName("payee_bank_code")
    @Expose
    private String payeeBankCode;
    @SerializedName("payee_bank_acc")
    @Expose
    private String payeeBankAcc;
    @SerializedName("bank_name_gb")
    @Expose
    private String bankNameGB;
    @SerializedName("bank_name_big5")
    @Expose
    private String bankNameBig5;
    @SerializedName("bank_name_eng")
    @Expose
    private String bankNameEng;
    @SerializedName("payee_name")
    @Expose
    private String payeeName;
    @SerializedName("max_transfer")
    @Expose
    private double maxTransfer;
    /**
     * The three allow flags are plain strings, not booleans; Gson turns a JSON true into "true"
     * and stores a JSON string as it is, and this class never interprets them.
     */
    @SerializedName("allow_deposit")
    @Expose
    private String allowDeposit;
    @SerializedName("allow_withdraw")
    @Expose
    private String allowWithdraw;
    @SerializedName("allow_transfer")
    @Expose
    private String allowTransfer;
    @SerializedName("rate")
    @Expose
    private double rate;

    /**
     * Unlike the other keys, this JSON name is camel case, and Gson matches names
     * case-sensitively, so the response must use exactly "MaxFXTransfer" or the field stays 0.0.
     */
    @SerializedName("MaxFXTransfer")
    @Expose
    private double maxFXTransfer;
    @SerializedName("has_figures")
    @Expose
    private String hasFigures;

    public String getAccType() {
        return accType;
    }

    public String getAllowDeposit() {
        return allowDeposit;
    }

    public String getAllowTransfer() {
        return allowTransfer;
    }

    public String getAllowWithdraw() {
        return allowWithdraw;
    }

    /**
     * Boxes the stored primitive, so the result is never null; a missing "bal" key reads as 0.0.
     */
    public Double getBal() {
        return bal;
    }

    public String getBankNameBig5() {
        return bankNameBig5;
    }

    public String getBankNameEng() {
        return bankNameEng;
    }

    public String getBankNameGB() {
        return bankNameGB;
    }

    public String getCcy() {
        return ccy;
    }

    public String getCcyDisplayName() {
        return ccyDisplayName;
    }

    public String getClientAccId() {
        return clientAccId;
    }

    public Double getDbInterest() {
        return dbInterest;
    }

    public String getHasFigures() {
        return hasFigures;
    }

    public Double getLedgerBal() {
        return ledgerBal;
    }

    public Double getLv() {
        return lv;
    }

    /**
     * Returns a primitive double, unlike the other amount getters, which box to Double; neither
     * kind ever yields null.
     */
    public double getMaxFXTransfer() { return maxFXTransfer;  }

    public Double getMaxOut() {
        return maxOut;
    }

    public Double getMaxTransfer() {
        // Returns 0.0 rather than null when the JSON omits the key, so a caller comparing against
        // this limit sees zero as the limit.
        return maxTransfer;
    }

    public Double getOsBuy() {
        return osBuy;
    }

    public Double getOsLv() {
        return osLv;
    }

    public String getPayeeBankAcc() {
        return payeeBankAcc;
    }

    public String getPayeeBankCode() {
        return payeeBankCode;
    }

    public String getPayeeName() {
        return payeeName;
    }

    /**
     * Returns the rate as stored; this class never applies it to any amount.
     */
    public Double getRate() {
        return rate;
    }

    public Double getUnsettledBuy() {
        return unsettledBuy;
    }

    public Double getUsedPp() {
        return usedPp;
    }

    public void setAccType(String accType) {
        this.accType = accType;
    }

    public void setAllowDeposit(String allowDeposit) {
        this.allowDeposit = allowDeposit;
    }

    public void setAllowTransfer(String allowTransfer) {
        this.allowTransfer = allowTransfer;
    }

    public void setAllowWithdraw(String allowWithdraw) {
        this.allowWithdraw = allowWithdraw;
    }

    /**
     * Unboxes the argument, so passing a null Double throws NullPointerException, here and in
     * every other Double setter of this class.
     */
    public void setBal(Double bal) {
        this.bal = bal;
    }

    public void setBankNameBig5(String bankNameBig5) {
        this.bankNameBig5 = bankNameBig5;
    }

    public void setBankNameEng(String bankNameEng) {
        this.bankNameEng = bankNameEng;
    }

    public void setBankNameGB(String bankNameGB) {
        this.bankNameGB = bankNameGB;
    }

    public void setCcy(String ccy) {
        this.ccy = ccy;
    }

    public void setClientAccId(String clientAccId) {
        this.clientAccId = clientAccId;
    }

    public void setDbInterest(Double dbInterest) {
        this.dbInterest = dbInterest;
    }

    public void setHasFigures(String hasFigures) {
        this.hasFigures = hasFigures;
    }

    public void setLedgerBal(Double ledgerBal) {
        this.ledgerBal = ledgerBal;
    }

    public void setLv(Double lv) {
        this.lv = lv;
    }

    /**
     * Takes a primitive double, so a caller passing a null Double gets the NullPointerException at
     * the call site, during unboxing, rather than in this method.
     */
    public void setMaxFXTransfer(double maxFXTransfer) {  this.maxFXTransfer = maxFXTransfer;  }

    public void setMaxOut(Double maxOut) {
        this.maxOut = maxOut;
    }

    public void setMaxTransfer(Double maxTransfer) {
        this.maxTransfer = maxTransfer;
    }

    public void setOsBuy(Double osBuy) {
        this.osBuy = osBuy;
    }

    public void setOsLv(Double osLv) {
        this.osLv = osLv;
    }

    public void setPayeeBankAcc(String payeeBankAcc) {
        this.payeeBankAcc = payeeBankAcc;
    }

    public void setPayeeBankCode(String payeeBankCode) {
        this.payeeBankCode = payeeBankCode;
    }

    public void setPayeeName(String payeeName) {
        this.payeeName = payeeName;
    }

    public void setRate(Double rate) {
        this.rate = rate;
    }

    public void setUnsettledBuy(Double unsettledBuy) {
        this.unsettledBuy = unsettledBuy;
    }

    public void setUsedPp(Double usedPp) {
        this.usedPp = usedPp;
    }

}
