/*
 * A serializable holder with one getter and one setter per field; nothing is computed or checked.
 * Each string field starts as an empty string, so a field the parser never sets reads as empty
 * rather than null. A setter stores exactly what it is given, null included. Values therefore come
 * out unchanged from however TradeUtil formatted them.
 */
package com.talrotia.library.external.struct;

import java.io.Serializable;

/**
 * One holding row of the trade portfolio (gateway PortfolioHolding / StockOnHand / Portfolio answers).
 * Values are kept as the display strings the parsers format (TradeUtil.getJSONClientPortfolio);
 * recordIndex is the row's position in the gateway's list.
 */
public class ClientPortfolioStruct implements Serializable {

	/**
	 * An int, so it is 0 until setRecordIndex is called; 0 cannot be told apart from the first
	 * row.
	 */
	private int recordIndex;
	private String stockCode = "";
	private String stockName = "";
	private String stockUSCode = "";
	private String stockOnHand = "";
	private String queuedQty = "";
	private String nominal = "";
	private String mktValue = "";
	/**
	 * A separate string from mktValue; setting one never updates the other, so the parser has to
	 * fill both.
	 */
	private String mktValueWithCCY = "";
	private String marginValue = "";
	/**
	 * Like mktValueWithCCY, this is filled independently of marginValue.
	 */
	private String marginValueWithCCY = "";
	private String loanPercent = "";
	private String avgPrice = "";
	private String avgCost = "";
	private String profitLoss = "";
	private String currency = "";
	private String stockCurrency = "";
	/**
	 * dtdcStockCode and dtdcStockOnHand are separate from stockCode and stockOnHand and are set on
	 * their own.
	 */
	private String dtdcStockCode = "";
	private String dtdcStockOnHand = "";
	private String exchangeCode = "";

	public int getRecordIndex() {
		return recordIndex;
	}

	public void setRecordIndex(int recordIndex) {
		this.recordIndex = recordIndex;
	}

	public String getStockCode() {
		return stockCode;
	}

	/**
	 * No trimming or validation is done; a null argument replaces the empty default, so readers
	 * may see null after a set.
	 */
	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}

	public String getStockName() {
		return stockName;
	}

	public void setStockName(String stockName) {
		this.stockName = stockName;
	}

	public String getStockUSCode() {
		return stockUSCode;
	}

	public void setStockUSCode(String stockUSCode) {
		this.stockUSCode = stockUSCode;
	}

	public String getStockOnHand() {
		return stockOnHand;
	}

	/**
	 * Quantity kept as text; callers that do arithmetic must parse it themselves.
	 */
	public void setStockOnHand(String stockOnHand) {
		this.stockOnHand = stockOnHand;
	}

	public String getQueuedQty() {
		return queuedQty;
	}

	public void setQueuedQty(String queuedQty) {
		this.queuedQty = queuedQty;
	}

	public String getNominal() {
		return nominal;
	}

	public void setNominal(String nominal) {
		this.nominal = nominal;
	}

	public String getMktValue() {
		return mktValue;
	}

	public void setMktValue(String mktValue) {
		this.mktValue = mktValue;
	}

	public String getMktValueWithCCY() {
		return mktValueWithCCY;
	}

	public void setMktValueWithCCY(String mktValueWithCCY) {
		this.mktValueWithCCY = mktValueWithCCY;
	}

	public String getMarginValue() {
		return marginValue;
	}

	public void setMarginValue(String marginValue) {
		this.marginValue = marginValue;
	}

	public String getMarginValueWithCCY() {
		return marginValueWithCCY;
	}

	public void setMarginValueWithCCY(String marginValueWithCCY) {
		this.marginValueWithCCY = marginValueWithCCY;
	}

	public String getLoanPercent() {
		return loanPercent;
	}

	public void setLoanPercent(String loanPercent) {
		this.loanPercent = loanPercent;
	}

	public String getAvgPrice() {
		return avgPrice;
	}

	public void setAvgPrice(String avgPrice) {
		this.avgPrice = avgPrice;
	}

	public String getAvgCost() {
		return avgCost;
	}

	public void setAvgCost(String avgCost) {
		this.avgCost = avgCost;
	}

	public String getProfitLoss() {
		return profitLoss;
	}

	public void setProfitLoss(String profitLoss) {
		this.profitLoss = profitLoss;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getStockCurrency() {
		return stockCurrency;
	}

	public void setStockCurrency(String stockCurrency) {
		this.stockCurrency = stockCurrency;
	}

	public String getDtdcStockCode() {
		return dtdcStockCode;
	}

	public void setDtdcStockCode(String dtdcStockCode) {
		this.dtdcStockCode = dtdcStockCode;
	}

	public String getDtdcStockOnHand() {
		return dtdcStockOnHand;
	}

	public void setDtdcStockOnHand(String dtdcStockOnHand) {
		this.dtdcStockOnHand = dtdcStockOnHand;
	}

	public String getExchangeCode() {
		return exchangeCode;
	}

	/**
	 * Stored as given.
	 */
	public void setExchangeCode(String exchangeCode) {
		this.exchangeCode = exchangeCode;
	}
}
