/*
 * Builds a StrikeStructMap of call and put values keyed by strike price. Its own formatData
 * mirrors BaseFormatter's but copies each record's snapshot flag into isSnapShot before calling
 * formatString. That flag decides whether formatString parses a '$'-separated entry list or takes
 * strike and side from the code. Only the last non-blank record's map is returned.
 */
package app.format;

import app.futures.data.StrikeStructMap;
import app.futures.data.PutCallValue;
import app.futures.data.FieldValue;
import app.futures.data.FieldRecordList;
import java.util.List;

public class OptionFormatter extends BaseFormatter {
	public static OptionFormatter instance;
	/**
	 * Set per record in formatData and read by formatString, so formatString must be reached
	 * through formatData.
	 */
	public boolean isSnapShot;

	public static OptionFormatter getInstance() {
		if (instance == null) {
			instance = new OptionFormatter();
		}
		return instance;
	}

	@Override
	public Object formatString(String value) {
		if (value.trim().equals("")) {
			return null;
		}

		String symSubs = "";
		if (code.length() > 14
				&& code.indexOf(".") != -1
				&& code.indexOf("_") != -1)
			symSubs = code.substring(0, code.indexOf("_") + 1);
		Double strikePrice;
		StrikeStructMap result=new StrikeStructMap();
		PutCallValue strikeValue;
	
		PutCallValue entryValue;
		// strikes gathers both sides per strike within one call and is then discarded. result
		// instead gets a fresh PutCallValue per entry through updateMap.
		StrikeStructMap strikes=new StrikeStructMap();
		if (isSnapShot) {
			String[] all = value.split("\\$");
			for (int i = 0; i < all.length; i++) {
				String entry = all[i];
				String side = entry.substring(0, 1);
				entry = entry.substring(1, entry.length());
				// Each snapshot entry is a side letter followed by strike:value. For example,
				// "C105.5:3.2" sets call value 3.2 at strike 105.5, while an entry without ':'
				// only registers its strike in strikes.
				String[] strikeAndValue = entry.split(":");
				strikePrice = Double.valueOf(strikeAndValue[0]);

				strikeValue = strikes.getStruct(strikePrice);
				entryValue=new PutCallValue();
				if (strikeValue == null) {
					strikeValue = new PutCallValue();
					strikes.addToMap(strikePrice, strikeValue);
				}
				if (strikeAndValue.length == 2) {
					if (side.equals("C")) {
						strikeValue.setCallValue(strikeAndValue[1]);
						entryValue.setCallValue(strikeAndValue[1]);
					} else if (side.equals("P")) {
						strikeValue.setPutValue(strikeAndValue[1]);
						entryValue.setPutValue(strikeAndValue[1]);
					}
					result.updateMap(strikePrice, entryValue);
				}
			
			}
			return result;
		} else {
			// Outside snapshots, the code's second '_' part carries side and strike. For example,
			// a part "P200" sets the put value at strike 200.0 to the raw value.
			String[] all = code.split("_");
			String side = all[1].substring(0, 1);
			String strike = all[1];
			strike = strike.substring(1, strike.length());
			strikePrice = Double.valueOf(strike);
			strikeValue = strikes.getStruct(strikePrice);
			if (strikeValue == null) {
				strikeValue = new PutCallValue();
				strikes.addToMap(strikePrice, strikeValue);
			}
			entryValue=new PutCallValue();
			if (side.equals("C")) {
				strikeValue.setCallValue(value);
				entryValue.setCallValue(value);
			} else if (side.equals("P")) {
				strikeValue.setPutValue(value);
				entryValue.setPutValue(value);
			}
			result.updateMap(strikePrice, entryValue);
			return result;

		}
	}
	@Override
	public Object formatList(List value) {
		return null;
	}
	@Override
	public Object formatData(String code, String period, Object object) {
		this.period = period;
		this.code = code;
		if (object == null) {
			return null;
		}
		Object result = null;
		FieldRecordList records = (FieldRecordList) object;
		List<FieldValue> fields=records.getList();
		for (int i = 0; i < fields.size(); i++) {
			FieldValue field=fields.get(i);
			String value = field.getValue();
			this.fieldName = field.getField();
			isSnapShot=field.isSnapshot();
			if (!value.trim().equals(""))
				result = formatString(value);

		}
		return result;
	}
}
