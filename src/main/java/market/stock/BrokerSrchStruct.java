package market.stock;

import java.util.Arrays;

/**
 * This class is used to store the information of a broker returned
 * from a search
 *
 */
public class BrokerSrchStruct {
	/**
	 * The broker's code, English name, Simplified Chinese name, Traditional Chinese name,
	 * the region, and a string array of brokers.
	 */
	private String code;
	private String engName;
	private String scName;
	private String tcName;
	private String region;
	private String[] brokers;
	
	
	
	public String getEngName() {
		return engName;
	}
	public String getRegion() {
		return region;
	}
	public String getScName() {
		return scName;
	}
	public String getTcName() {
		return tcName;
	}
	/**
	 * Keeps the caller's array itself; later changes to it show in this object.
	 */
	public void setBrokersStrings(String[] brokers) {
		this.brokers = brokers;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setEngName(String engName) {
		this.engName = engName;
	}
	public void setRegion(String region) {
		this.region = region;
	}
	public void setScName(String scName) {
		this.scName = scName;
	}
	public void setTcName(String tcName) {
		this.tcName = tcName;
	}
	@Override
	public String toString() {
		// Arrays.toString prints the broker entries instead of the array identity; null fields
		// print as null.
		return "BrokerSrchStruct [code=" + code + ", engName=" + engName
				+ ", scName=" + scName + ", tcName=" + tcName + ", region="
				+ region + ", brokers=" + Arrays.toString(brokers) + "]";
	}
	
	
	
}
