/*
 * Bean for one sector entry, with a level, English, tc and sc names, and an array of stock codes.
 * ListingCache supplies these through MarketDataCache.getHotSectorList. getName returns the name
 * for the current language: checkLan(1) gives scName, checkLan(2) gives enName, and anything else
 * gives tcName.
 */
package app.futures.cache;

import com.talrotia.library.external.utils.SettingLibHelper;

public class MarketIndex {

	String level;
	String enName;
	String tcName;
	String scName;

	String[] stockCodes;

	public String getEnName() {
		return enName;
	}

	public String getLevel() {
		return level;
	}

	/**
	 * checkLan(1) is tested before checkLan(2). tcName is returned whenever neither matches, even
	 * if it is null.
	 */
	public String getName() {
		if ( SettingLibHelper.checkLan(1) ) {
			return getScName();
		}else if(SettingLibHelper.checkLan(2)){
			return getEnName();
		}
		return getTcName();	
	}
	
	/**
	 * Returns the same array that was passed to setS_Codes, so a change made through either
	 * reference shows in the other.
	 */
	public String[] getS_Codes() {
		return stockCodes;
	}

	public String getScName() {
		return scName;
	}

	public String getTcName() {
		return tcName;
	}

	/*******************************************************************************
	 * @param enName
	 *            the enName to set
	 */
	public void setEnName(String enName) {
		this.enName = enName;
	}

	/*******************************************************************************
	 * @param level
	 *            the level to set
	 */
	public void setLevel(String level) {
		this.level = level;
	}

	/*******************************************************************************
	 * @param stockCodes
	 *            the stockCodes to set
	 */
	public void setS_Codes(String[] stockCodes) {
		this.stockCodes = stockCodes;
	}

	/*******************************************************************************
	 * @param scName
	 *            the scName to set
	 */
	public void setScName(String scName) {
		this.scName = scName;
	}

	/*******************************************************************************
	 * @param tcName
	 *            the tcName to set
	 */
	public void setTcName(String tcName) {
		this.tcName = tcName;
	}

	/**
	 * The stock codes are left out of the string.
	 */
	public String toString() {
		String result = "level = " + getLevel();
		result += ", enName = " + getEnName();
		result += ", tcName = " + getTcName();
		result += ", scName = " + getScName();
		return result;
	}
}
