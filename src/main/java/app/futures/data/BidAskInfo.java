/*
 * Carries one bid/ask quote as text: ask and bid price and quantity, plus a spread number that is
 * only ever set.
 */
package app.futures.data;

public class BidAskInfo {
	/**
	 * Prices and quantities are kept as strings exactly as set; nothing here parses or checks
	 * them, and each getter returns null until its setter runs.
	 */
	private String askPrice;
	private String askQty;
	private String bidPrice;
	private String bidQty;
	private String spreadNo;

	public BidAskInfo() {
	}

	public String getAskPrice() {
		return this.askPrice;
	}

	public String getAskQty() {
		return this.askQty;
	}

	public String getBidPrice() {
		return this.bidPrice;
	}

	public String getBidQty() {
		return this.bidQty;
	}

	public void setAskPrice(String askPrice) {
		this.askPrice = askPrice;
	}

	public void setAskQty(String askQty) {
		this.askQty = askQty;
	}

	public void setBidPrice(String bidPrice) {
		this.bidPrice = bidPrice;
	}

	public void setBidQty(String bidQty) {
		this.bidQty = bidQty;
	}

	public void setSpreadNo(String spreadNo) {
		this.spreadNo = spreadNo;
	}
}
