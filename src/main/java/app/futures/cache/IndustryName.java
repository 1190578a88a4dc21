/*
 * Plain holder for one industry's code and three names. MarketDataCache.getIndustryName returns
 * one of the names, chosen by a type number: 0 gives getTraName, 1 gives getSimName and 2 gives
 * getEngName.
 */
package app.futures.cache;

public class IndustryName {
	private String industryCode;

	private String traName;

	private String simName;

	private String engName;

	/**
	 * Returned when nameType is 2 in MarketDataCache.getIndustryName. It is null if setEngName was
	 * never called.
	 */
	public String getEngName() {
		return engName;
	}

	/*******************************************************************************
	 * @return the simName
	 */
	public String getSimName() {
		return simName;
	}

	/*******************************************************************************
	 * @return the traName
	 */
	public String getTraName() {
		return traName;
	}

	public void setEngName(String engName) {
		this.engName = engName;
	}

	public void setIndustryCode(String industryCode) {
		this.industryCode = industryCode;
	}

	/*******************************************************************************
	 * @param simName
	 *            the simName to set
	 */
	public void setSimName(String simName) {
		this.simName = simName;
	}

	/*******************************************************************************
	 * @param traName
	 *            the traName to set
	 */
	public void setTraName(String traName) {
		this.traName = traName;
	}
}
