/*
 * A serializable record of one IPO application in which every value, including amounts, rates and
 * dates, is kept as a string. getStockName and getRemark choose one of three language variants by
 * comparing SettingLibHelper.globalLan with SC and ENG; any other value gives the third variant.
 */
package com.talrotia.android.iq.trade.eipo;

import com.talrotia.library.external.utils.SettingLibHelper;

import java.io.Serializable;

public class IPOApplicationStruct implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * All fields are strings, so numbers keep the exact text they were given, and parsing is left
	 * to the code that reads them.
	 */
	private String reqId;
	private String ipoId;	
	private String stockCode;	
	/**
	 * The per-language names have setters only; they are read through getStockName.
	 */
	private String stockNameEn;
	private String stockNameCn;
	private String stockNameTw;	
	private String stockCcy;		
	private String quantity;
	private String appAmt;
	private String allottedShare;
	private String refundAmt;
	private String handlingFeeCcy;
	private String handlingFee;
	private String status;
	/**
	 * The per-language remarks have setters only; they are read through getRemark.
	 */
	private String remarkEn;
	private String remarkCn;
	private String remarkTw;
	/**
	 * The margin flag is a string, and its accepted values are not defined here.
	 */
	private String isMargin;
	private String marginRatio;
	private String depositAmt;
	private String loanAmt;
	private String clientRebateRate;
	private String intRate;
	private String clientIntDay;
	private String estIntAmt;
	private String totalAmountPayment;
	/**
	 * The creation date is held as text, with no format enforced here.
	 */
	private String creationDate;

	
	public String getAllottedShare() {
		return allottedShare;
	}
	public void setAllottedShare(String allottedShare) {
		this.allottedShare = allottedShare;
	}
	public String getAppAmt() {
		return appAmt;
	}
	public void setAppAmt(String appAmt) {
		this.appAmt = appAmt;
	}
	public String getClientIntDay() {
		return clientIntDay;
	}
	public void setClientIntDay(String clientIntDay) {
		this.clientIntDay = clientIntDay;
	}
	public String getClientRebateRate() {
		return clientRebateRate;
	}
	public void setClientRebateRate(String clientRebateRate) {
		this.clientRebateRate = clientRebateRate;
	}
	public String getCreationDate() {
		return creationDate;
	}
	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
	}
	public String getDepositAmt() {
		return depositAmt;
	}
	public void setDepositAmt(String depositAmt) {
		this.depositAmt = depositAmt;
	}
	public String getEstIntAmt() {
		return estIntAmt;
	}
	public void setEstIntAmt(String estIntAmt) {
		this.estIntAmt = estIntAmt;
	}
	public String getHandlingFee() {
		return handlingFee;
	}
	public void setHandlingFee(String handlingFee) {
		this.handlingFee = handlingFee;
	}
	public String getHandlingFeeCcy() {
		return handlingFeeCcy;
	}
	public void setHandlingFeeCcy(String handlingFeeCcy) {
		this.handlingFeeCcy = handlingFeeCcy;
	}
	public String getIntRate() {
		return intRate;
	}
	public void setIntRate(String intRate) {
		this.intRate = intRate;
	}
	public String getIpoId() {
		return ipoId;
	}
	public void setIpoId(String ipoId) {
		this.ipoId = ipoId;
	}
	public String getIsMargin() {
		return isMargin;
	}
	public void setIsMargin(String isMargin) {
		this.isMargin = isMargin;
	}
	public String getLoanAmt() {
		return loanAmt;
	}
	public void setLoanAmt(String loanAmt) {
		this.loanAmt = loanAmt;
	}
	public String getMarginRatio() {
		return marginRatio;
	}
	public void setMarginRatio(String marginRatio) {
		this.marginRatio = marginRatio;
	}
	public String getQuantity() {
		return quantity;
	}
	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}
	public String getRefundAmt() {
		return refundAmt;
	}
	public void setRefundAmt(String refundAmt) {
		this.refundAmt = refundAmt;
	}
	public String getReqId() {
		return reqId;
	}
	public void setReqId(String reqId) {
		this.reqId = reqId;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getStockCcy() {
		return stockCcy;
	}
	public void setStockCcy(String stockCcy) {
		this.stockCcy = stockCcy;
	}
	public String getTotalAmountPayment() {
		return totalAmountPayment;
	}
	public void setTotalAmountPayment(String totalAmountPayment) {
		this.totalAmountPayment = totalAmountPayment;
	}
	public void setRemarkCn(String remarkCn) {
		this.remarkCn = remarkCn;
	}
	public void setRemarkEn(String remarkEn) {
		this.remarkEn = remarkEn;
	}
	public void setRemarkTw(String remarkTw) {
		this.remarkTw = remarkTw;
	}
	public void setStockNameCn(String stockNameCn) {
		this.stockNameCn = stockNameCn;
	}
	public void setStockNameEn(String stockNameEn) {
		this.stockNameEn = stockNameEn;
	}
	public void setStockNameTw(String stockNameTw) {
		this.stockNameTw = stockNameTw;
	}

	/**
	 * SC gives the Cn name and ENG gives the En name; every other language value gives the Tw
	 * name. If the chosen variant was never set, the result is null, with no fallback to another
	 * language. For example, under ENG with only stockNameCn set, the result is null.
	 */
	public String getStockName(){
		if(SettingLibHelper.globalLan == SettingLibHelper.SC){
			return stockNameCn;
		}else if(SettingLibHelper.globalLan == SettingLibHelper.ENG){
			return stockNameEn;
		}else{
			return stockNameTw;
		}
	}
	
	/**
	 * Uses the same language rule as getStockName, and likewise returns null if the chosen remark
	 * was never set.
	 */
	public String getRemark(){
		if(SettingLibHelper.globalLan == SettingLibHelper.SC){
			return remarkCn;
		}else if(SettingLibHelper.globalLan == SettingLibHelper.ENG){
			return remarkEn;
		}else{
			return remarkTw;
		}
	}
	
	public String getStockCode() {
		return stockCode;
	}
	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}
	
}
