/*
 * Holds a previous close, a rate and a limit price as boxed doubles, each null until set; no value
 * is computed here.
 */
package app.futures.data;

public class PriceInfo {
	private Double preClose;
	private Double rate;
	private Double limPrice;

	public PriceInfo() {
	}

	public Double getPreClose() {
		return this.preClose;
	}

	public Double getRate() {
		return this.rate;
	}

	public void setLimPrice(Double limPrice) {
		this.limPrice = limPrice;
	}

	public void setPreClose(Double preClose) {
		this.preClose = preClose;
	}

	public void setRate(Double rate) {
		this.rate = rate;
	}
}
