/*
 * Pairs a put value with a call value as strings; StrikeStructMap.updateMap treats a null or empty
 * one as absent.
 */
package app.futures.data;

public class PutCallValue {
	private String putValue;
	private String callValue;

	public PutCallValue() {
	}

	public String getCallValue() {
		return this.callValue;
	}

	public String getPutValue() {
		return this.putValue;
	}

	public void setCallValue(String callValue) {
		this.callValue = callValue;
	}

	public void setPutValue(String putValue) {
		this.putValue = putValue;
	}
}
