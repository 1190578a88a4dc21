/*
 * Holds the fields of one order as a mutable bean. Prices and amount are doubles, quantities are
 * ints, and everything else, including conditionPrice, orderDatetime and goodTillDate, is kept as
 * text with no parsing or format check.
 */
package order.model;

public class OrderInfo 
{
	/**
	 * String fields start as empty strings and numbers at 0, so an unset order reads as blank
	 * rather than null.
	 */
	private String condition ="";
	private String conditionPrice = "";
	private String orderType = "";
	private String stockCode = "";
	private String stockName = "";
	private double OrderPrice = 0;
	private int OrderQty = 0;
	private double avgExePrice =0;
	private int ExeQty = 0;
	private String status = "";
	private String queueType = "";
	private String orderDatetime = "";
	private String refNumber = "";
	private double amount = 0;
	private String goodTillDate = "";
	private String exchangeCode = "";
	/**
	 * Unlike the other text fields, stockUSCode starts null until setStockUSCode is called.
	 */
	private String stockUSCode;
	
	public String getStockUSCode() {
		return stockUSCode;
	}
	public void setStockUSCode(String stockUSCode) {
		this.stockUSCode = stockUSCode;
	}
	public double getAvgExePrice() {
		return avgExePrice;
	}
	public void setAvgExePrice(double avgExePrice) {
		this.avgExePrice = avgExePrice;
	}
	public String getCondition() {
		return condition;
	}
	/**
	 * Setters store values as given, with no range or null checks, so a setter can put null back
	 * into a field that started empty.
	 */
	public void setCondition(String condition) {
		this.condition = condition;
	}
	public String getConditionPrice() {
		return conditionPrice;
	}
	public void setConditionPrice(String conditionPrice) {
		this.conditionPrice = conditionPrice;
	}
	public String getExchangeCode() {
		return exchangeCode;
	}
	public void setExchangeCode(String exchangeCode) {
		this.exchangeCode = exchangeCode;
	}
	public int getExeQty() {
		return ExeQty;
	}
	/**
	 * The parameter name differs from the capitalized field only in case, so the plain assignment
	 * reaches the field without this.
	 */
	public void setExeQty(int exeQty) {
		ExeQty = exeQty;
	}
	public String getGoodTillDate() {
		return goodTillDate;
	}
	public void setGoodTillDate(String goodTillDate) {
		this.goodTillDate = goodTillDate;
	}
	public String getOrderDatetime() {
		return orderDatetime;
	}
	public void setOrderDatetime(String orderDatetime) {
		this.orderDatetime = orderDatetime;
	}
	public double getOrderPrice() {
		return OrderPrice;
	}
	/**
	 * Same pattern as setExeQty: OrderPrice and OrderQty are assigned directly by their
	 * capitalized names.
	 */
	public void setOrderPrice(double orderPrice) {
		OrderPrice = orderPrice;
	}
	public int getOrderQty() {
		return OrderQty;
	}
	public void setOrderQty(int orderQty) {
		OrderQty = orderQty;
	}
	public String getOrderType() {
		return orderType;
	}
	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}
	public String getQueueType() {
		return queueType;
	}
	public void setQueueType(String queueType) {
		this.queueType = queueType;
	}
	public String getRefNumber() {
		return refNumber;
	}
	public void setRefNumber(String refNumber) {
		this.refNumber = refNumber;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getStockCode() {
		return stockCode;
	}
	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}
	public String getStockName() {
		return stockName;
	}
	public void setStockName(String stockName) {
		this.stockName = stockName;
	}
	public void setAmount(double amount) {
		this.amount = amount;
	}
	
	

}
