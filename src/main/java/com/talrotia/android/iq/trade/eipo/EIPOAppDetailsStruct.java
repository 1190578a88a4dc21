/*
 * A serializable holder for the details of one IPO application, with quantities, amounts and rates
 * kept as doubles and codes, names and flags kept as strings. It has only plain getters and
 * setters: nothing is checked or computed, and totals are stored as given.
 */
package com.talrotia.android.iq.trade.eipo;

import java.io.Serializable;

public class EIPOAppDetailsStruct implements Serializable{

	/**
	 * A fixed id, so serialized instances still read back while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String stockCode;
	/**
	 * Names are kept in three language variants. Unlike IPOApplicationStruct, no getter here picks
	 * one by language; callers choose.
	 */
	private String stockNameEn;
	private String stockNameCn;
	private String stockNameTw;
	private String stockCcy;
	/**
	 * Numeric fields start at 0.0 when never set, so "not given" and zero cannot be told apart.
	 */
	private double quantity;
	private double appAmt;
	private double allottedShare;
	private double refundAmt;
	/**
	 * The fee has its own currency field, separate from stockCcy, so the two may differ.
	 */
	private String handlingFeeCcy;
	private double handlingFee;
	/**
	 * The status is kept as a free string and no set of values is enforced here.
	 */
	private String status;
	/**
	 * Remarks use the same three language variants as the names.
	 */
	private String remarkEn;
	private String remarkCn;
	private String remarkTw;
	/**
	 * The margin flag is a string rather than a boolean, and its accepted values are not defined
	 * here.
	 */
	private String isMargin;
	/**
	 * The margin figures are stored independently, and nothing here ties deposit and loan to the
	 * ratio or the application amount.
	 */
	private double marginRatio;
	private double depositAmt;
	private double loanAmt;
	private double intRate;
	/**
	 * The interest days are kept as text while the rate is a double.
	 */
	private String clientIntDay;
	private double estIntAmt;
	/**
	 * The total is stored as given, not derived from the other amounts.
	 */
	private double totalAmountPayment;
	
	public String getStockCode() {
		return stockCode;
	}
	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}
	public String getStockNameEn() {
		return stockNameEn;
	}
	public void setStockNameEn(String stockNameEn) {
		this.stockNameEn = stockNameEn;
	}
	public String getStockNameCn() {
		return stockNameCn;
	}
	public void setStockNameCn(String stockNameCn) {
		this.stockNameCn = stockNameCn;
	}
	public String getStockNameTw() {
		return stockNameTw;
	}
	
	public void setStockNameTw(String stockNameTw) {
		this.stockNameTw = stockNameTw;
	}
	public String getStockCcy() {
		return stockCcy;
	}
	public void setStockCcy(String stockCcy) {
		this.stockCcy = stockCcy;
	}
	public double getQuantity() {
		return quantity;
	}
	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}
	public double getAppAmt() {
		return appAmt;
	}
	public void setAppAmt(double appAmt) {
		this.appAmt = appAmt;
	}
	public double getAllottedShare() {
		return allottedShare;
	}
	public void setAllottedShare(double allottedShare) {
		this.allottedShare = allottedShare;
	}
	public double getRefundAmt() {
		return refundAmt;
	}
	public void setRefundAmt(double refundAmt) {
		this.refundAmt = refundAmt;
	}
	public String getHandlingFeeCcy() {
		return handlingFeeCcy;
	}
	public void setHandlingFeeCcy(String handlingFeeCcy) {
		this.handlingFeeCcy = handlingFeeCcy;
	}
	public double getHandlingFee() {
		return handlingFee;
	}
	public void setHandlingFee(double handlingFee) {
		this.handlingFee = handlingFee;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getRemarkEn() {
		return remarkEn;
	}
	public void setRemarkEn(String remarkEn) {
		this.remarkEn = remarkEn;
	}
	public String getRemarkCn() {
		return remarkCn;
	}
	public void setRemarkCn(String remarkCn) {
		this.remarkCn = remarkCn;
	}
	public String getRemarkTw() {
		return remarkTw;
	}
	public void setRemarkTw(String remarkTw) {
		this.remarkTw = remarkTw;
	}
	public String getIsMargin() {
		return isMargin;
	}
	public void setIsMargin(String isMargin) {
		this.isMargin = isMargin;
	}
	public double getMarginRatio() {
		return marginRatio;
	}
	public void setMarginRatio(double marginRatio) {
		this.marginRatio = marginRatio;
	}
	public double getDepositAmt() {
		return depositAmt;
	}
	public void setDepositAmt(double depositAmt) {
		this.depositAmt = depositAmt;
	}
	public double getLoanAmt() {
		return loanAmt;
	}
	public void setLoanAmt(double loanAmt) {
		this.loanAmt = loanAmt;
	}
	public double getIntRate() {
		return intRate;
	}
	public void setIntRate(double intRate) {
		this.intRate = intRate;
	}
	public String getClientIntDay() {
		return clientIntDay;
	}
	public void setClientIntDay(String clientIntDay) {
		this.clientIntDay = clientIntDay;
	}
	public double getEstIntAmt() {
		return estIntAmt;
	}
	public void setEstIntAmt(double estIntAmt) {
		this.estIntAmt = estIntAmt;
	}
	public double getTotalAmountPayment() {
		return totalAmountPayment;
	}
	public void setTotalAmountPayment(double totalAmountPayment) {
		this.totalAmountPayment = totalAmountPayment;
	}
}
