/*
 * Holds one money-flow snapshot: a time, buy and sell amounts split into am and pm parts, the same
 * split for block trades, cash-flow totals and turnover. Every field is a primitive, so an unset
 * value reads as 0 rather than null.
 */
package app.futures.data;

public class MoneyFlow {
	/**
	 * Stored as given; nothing here takes it from a clock or checks its range.
	 */
	private long time;
	private double amBuy;
	private double pmBuy;
	private double amSell;
	private double pmSell;
	/**
	 * Stored as supplied; nothing here derives it from the buy and sell fields, so keeping the
	 * values consistent is up to the caller.
	 */
	private double cashFlow;
	/**
	 * The block fields repeat the am/pm buy and sell split above and are set independently of the
	 * plain fields.
	 */
	private double blockAmBuy;
	private double blockPmBuy;
	private double blockAmSell;
	private double blockPmSell;
	private double blockCashFlow;
	private double turnOver;

	public MoneyFlow() {
	}

	public double getAmBuy() {
		return this.amBuy;
	}

	public double getAmSell() {
		return this.amSell;
	}

	public double getBlockAmBuy() {
		return this.blockAmBuy;
	}

	public double getBlockAmSell() {
		return this.blockAmSell;
	}

	public double getBlockPmBuy() {
		return this.blockPmBuy;
	}

	public double getBlockPmSell() {
		return this.blockPmSell;
	}

	public double getCashFlow() {
		return this.cashFlow;
	}

	public double getPmBuy() {
		return this.pmBuy;
	}

	public double getPmSell() {
		return this.pmSell;
	}

	public long getTime() {
		return this.time;
	}

	public double getTurnOver() {
		return this.turnOver;
	}

	public void setAmBuy(double amBuy) {
		this.amBuy = amBuy;
	}

	public void setAmSell(double amSell) {
		this.amSell = amSell;
	}

	public void setBlockAmBuy(double blockAmBuy) {
		this.blockAmBuy = blockAmBuy;
	}

	public void setBlockAmSell(double blockAmSell) {
		this.blockAmSell = blockAmSell;
	}

	public void setBlockCashFlow(double blockCashFlow) {
		this.blockCashFlow = blockCashFlow;
	}

	public void setBlockPmBuy(double blockPmBuy) {
		this.blockPmBuy = blockPmBuy;
	}

	public void setBlockPmSell(double blockPmSell) {
		this.blockPmSell = blockPmSell;
	}

	public void setCashFlow(double cashFlow) {
		this.cashFlow = cashFlow;
	}

	public void setPmBuy(double pmBuy) {
		this.pmBuy = pmBuy;
	}

	public void setPmSell(double pmSell) {
		this.pmSell = pmSell;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setTurnOver(double turnOver) {
		this.turnOver = turnOver;
	}
}
