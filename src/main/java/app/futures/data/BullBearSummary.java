/*
 * Aggregates warrants into a bull side and a bear side. Each update call sends a WarrantInfo whose
 * type is exactly "BULL" or "BEAR" to that side, widens the side's highest and lowest call price,
 * adds its outstanding and equivalent share to running totals, and appends it to the side's list.
 * Warrants of any other type, and null, leave the summary unchanged. State only grows, since
 * nothing here clears it.
 */
package app.futures.data;

import java.util.Vector;

public class BullBearSummary {
	/**
	 * The four call-price bounds start null, meaning no warrant with a call price has been seen on
	 * that side yet, so these getters can return null.
	 */
	private Double highestBullCallPrice = null;
	private Double highestBearCallPrice = null;
	private Double lowestBullCallPrice = null;
	private Double lowestBearCallPrice = null;
	private Double bullOutstanding;
	private Double bearOutstanding;
	private Double bullEquivalentShare;
	private Double bearEquivalentShare;
	private Vector<WarrantInfo> bullStructList;
	private Vector<WarrantInfo> bearStructList;

	public BullBearSummary() {
		// Totals start at 0.0 so update can add to them without null checks; both lists start
		// empty.
		this.bullOutstanding = this.bearOutstanding = this.bullEquivalentShare = this.bearEquivalentShare = 0.0D;
		this.bullStructList = new Vector();
		this.bearStructList = new Vector();
	}

	/**
	 * Returns the live list rather than a copy, so a caller's changes show up in the summary; the
	 * same holds for the bull list.
	 */
	public Vector<WarrantInfo> getBearStructList() {
		return this.bearStructList;
	}

	public Vector<WarrantInfo> getBullStructList() {
		return this.bullStructList;
	}

	public Double getHighestBearCallPrice() {
		return this.highestBearCallPrice;
	}

	public Double getHighestBullCallPrice() {
		return this.highestBullCallPrice;
	}

	public Double getLowestBearCallPrice() {
		return this.lowestBearCallPrice;
	}

	public Double getLowestBullCallPrice() {
		return this.lowestBullCallPrice;
	}

	public Double getTotalBearEquivalentShare() {
		return this.bearEquivalentShare;
	}

	public Double getTotalBullEquivalentShare() {
		return this.bullEquivalentShare;
	}

	/**
	 * Example: bull warrants with call prices 20.0 then 18.5 leave highest 20.0 and lowest 18.5; a
	 * null call price, outstanding or equivalent share skips only that part, and the warrant is
	 * still listed.
	 */
	public void update(WarrantInfo warrant) {
		if (warrant != null) {
			Double callPrice = warrant.getCallPrice();
			Double outstanding = warrant.getOutstanding();
			Double equivalentShare = warrant.getEquivalentShare();
			// The type match is exact and case-sensitive; a null type fails both tests, so the
			// warrant is dropped.
			if (!"BULL".equals(warrant.getType())) {
				if ("BEAR".equals(warrant.getType())) {
					if (callPrice != null) {
						// A null bound means nothing has been seen yet, so the first call price
						// sets both highest and lowest.
						if (this.highestBearCallPrice == null || this.highestBearCallPrice < callPrice) {
							this.highestBearCallPrice = callPrice;
						}

						if (this.lowestBearCallPrice == null || this.lowestBearCallPrice > callPrice) {
							this.lowestBearCallPrice = callPrice;
						}
					}

					if (outstanding != null) {
						this.bearOutstanding = this.bearOutstanding + outstanding;
					}

					if (equivalentShare != null) {
						this.bearEquivalentShare = this.bearEquivalentShare + equivalentShare;
					}

					this.bearStructList.add(warrant);
				}
			} else {
				if (callPrice != null) {
					if (this.highestBullCallPrice == null || this.highestBullCallPrice < callPrice) {
						this.highestBullCallPrice = callPrice;
					}

					if (this.lowestBullCallPrice == null || this.lowestBullCallPrice > callPrice) {
						this.lowestBullCallPrice = callPrice;
					}
				}

				if (outstanding != null) {
					this.bullOutstanding = this.bullOutstanding + outstanding;
				}

				if (equivalentShare != null) {
					this.bullEquivalentShare = this.bullEquivalentShare + equivalentShare;
				}

				this.bullStructList.add(warrant);
			}

		}
	}
}
