/*
 * Entry in a screen list (MarketDataCache.getScreenList returns these), holding a code, level,
 * position and names in three languages. The setFull methods take full names of the form "code -
 * name", keep the part after the separator as the short name, and fill displayCode from whichever
 * full name first has a separator. getName and getFullName choose by the language setting.
 * compareTo orders entries by position read as an integer.
 */
package app.futures.cache;

import com.talrotia.library.external.utils.SettingLibHelper;

public class SecurityInfo implements Comparable {
	String level;
	String code;
	/**
	 * Starts as "" while the tc and sc names start as null. enName is the fallback in getName.
	 */
	String enName = "";
	String tcName;
	String scName;
	String position;

	/*
	 * Full names as delivered, in the form "code - name"
	 */
	String fullEnName = null;
	String fullTcName = null;
	String fullScName = null;
	/**
	 * Stays "" until a setFull method splits a name. After that, later setFull calls keep the
	 * first code found.
	 */
	String displayCode = "";
	Integer underlyingStockCode = 0;

	public String getLevel() {
		return level;
	}

	public String getCode() {
		return code;
	}

	public String getDisplayCode(){
		return displayCode;
	}
	
	public String getEnName() {
		return enName;
	}

	public String getTcName() {
		return tcName;
	}

	public String getScName() {
		return scName;
	}

	public String getPosition() {
		return position;
	}

	/*******************************************************************************
	 * @param fullTcName
	 *            the fullTcName to set
	 */
	public void setFullTcName(String fullTcName) {
		// For example, "00700 - Name" sets tcName to "Name" and, if displayCode is still empty,
		// sets it to "00700". Without the " - " separator, tcName is the whole string. With more
		// than one separator, only the second part is kept: "A - B - C" gives "B". Passing null
		// sets both fields to null and leaves displayCode unchanged.
		this.fullTcName = fullTcName;
		this.tcName = fullTcName;
		if ( fullTcName != null ) {
			String parts[] = fullTcName.split(" - ");
			if ( parts.length >= 2 ) {
				this.tcName = parts[1];
				if ( displayCode == null || displayCode.length() < 1) {
					displayCode = parts[0];
				}
			}
		}
	}

	/*******************************************************************************
	 * @param fullEnName
	 *            the fullEnName to set
	 */
	public void setFullEnName(String fullEnName) {
		// Splits the same way as setFullTcName, writing enName.
		this.fullEnName = fullEnName;
		this.enName = fullEnName;
		if ( fullEnName != null ) {
			String parts[] = fullEnName.split(" - ");
			if ( parts.length >= 2 ) {
				this.enName = parts[1];
				if ( displayCode == null || displayCode.length() < 1) {
					displayCode = parts[0];
				}
			}
		}
	}

	/*******************************************************************************
	 * @param fullScName
	 *            the fullScName to set
	 */
	public void setFullScName(String fullScName) {
		// Splits the same way as setFullTcName, writing scName.
		this.fullScName = fullScName;
		this.scName = fullScName;
		if ( fullScName != null ) {
			String parts[] = fullScName.split(" - ");
			if ( parts.length >= 2 ) {
				this.scName = parts[1];
				if ( displayCode == null || displayCode.length() < 1) {
					displayCode = parts[0];
				}
			}
		}
	}

	/*******************************************************************************
	 * @param level
	 *            the level to set
	 */
	public void setLevel(String level) {
		this.level = level;
	}

	/*******************************************************************************
	 * @param code
	 *            the code to set
	 */
	public void setCode(String code) {
		this.code = code;
	}

	/*******************************************************************************
	 * @param position
	 *            the position to set
	 */
	public void setPosition(String position) {
		this.position = position;
	}

	public String toString() {
		StringBuilder s = new StringBuilder();
		s.append("level: " + level);
		s.append(" ,code: " + code);
		s.append(" ,enName: " + enName);
		s.append(" ,tcName: " + tcName);
		s.append(" ,scName: " + scName);
		s.append(" ,position: " + position);
		s.append(" ,SpererateString: "  + " - ");
		s.append(" ,fullEnName: " + fullEnName);
		s.append(" ,fullTcName: " + fullTcName);
		s.append(" ,fullScName: " + fullScName);
		s.append(" ,underlyingStockCode: " + underlyingStockCode);
		s.append("\n");
		return s.toString();
	}

	public boolean equals(Object object) {
		if ( object instanceof SecurityInfo && ((SecurityInfo) object).code == this.code ) {
			return true;
		}
		return false;
	}

	/**
	 * Starts from enName and replaces it with a non-empty tcName under checkLan(0), or a non-empty
	 * scName under checkLan(1). Both checks run, so scName wins if both match. A null or empty
	 * local name falls back to English.
	 */
	public String getName() {
		String result = getEnName();
		if ( SettingLibHelper.checkLan(0) ) {
			String str = getTcName();
			result = (str != null && str.length() > 0 ? str : result);
		}
		if ( SettingLibHelper.checkLan(1) ) {
			String str = getScName();
			result = (str != null && str.length() > 0 ? str : result);
		}

		return result;
	}

	/**
	 * Returns the full "code - name" string for the language, which is null if that setter was
	 * never called. Returns "" if no language check matches.
	 */
	public String getFullName() {
		if ( SettingLibHelper.checkLan(1) ) {
			return fullScName;
		}
		else
		if ( SettingLibHelper.checkLan(0) ) {
			return fullTcName;
		}
		else
		if ( SettingLibHelper.checkLan(2) ) {
			return fullEnName;
		}
		return "";
	}

	/**
	 * Sorts by ascending position. A null or non-numeric position counts as 0; for example, "3"
	 * against "x" compares 3 with 0 and returns a positive number. A non-SecurityInfo argument
	 * throws ClassCastException at the cast.
	 */
	@Override
	public int compareTo(Object another) {
		SecurityInfo other = (SecurityInfo) another;
		Integer lhs = 0;
		Integer rhs = 0;

		try {
			lhs = Integer.parseInt(position);
		} catch (Exception ex) {

		}

		try {
			rhs = Integer.parseInt(((SecurityInfo) other).getPosition());
		} catch (Exception exb) {

		}

		return lhs.compareTo(rhs);
	}
}
