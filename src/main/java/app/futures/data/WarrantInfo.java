/*
 * Holds one warrant's type, call price, quantity, outstanding amount and percent, and equivalent
 * share; BullBearSummary.update reads the type, call price, outstanding and equivalent share.
 */
package app.futures.data;

public class WarrantInfo {
	/**
	 * BullBearSummary matches this exactly against "BULL" and "BEAR", so any other spelling or
	 * case is ignored there.
	 */
	private String type;
	private Double callPrice;
	private Double quantity;
	private Double outstanding;
	private Double outstandingPercent;
	private Double equivalentShare;

	public WarrantInfo() {
	}

	public Double getCallPrice() {
		return this.callPrice;
	}

	public Double getEquivalentShare() {
		return this.equivalentShare;
	}

	public Double getOutstanding() {
		return this.outstanding;
	}

	public String getType() {
		return this.type;
	}

	/**
	 * A null call price leaves the summary's price bounds untouched.
	 */
	public void setCallPrice(Double callPrice) {
		this.callPrice = callPrice;
	}

	public void setEquivalentShare(Double equivalentShare) {
		this.equivalentShare = equivalentShare;
	}

	public void setOutstanding(Double outstanding) {
		this.outstanding = outstanding;
	}

	public void setOutstandingPercent(Double outstandingPercent) {
		this.outstandingPercent = outstandingPercent;
	}

	public void setQuantity(Double quantity) {
		this.quantity = quantity;
	}

	public void setType(String type) {
		this.type = type;
	}
}
