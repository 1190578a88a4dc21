/*
 * Parses "|"-separated trading-session records into a static two-level map, keyed first by a
 * record's first field and then by its second, and keeps one shared cut-off string updated from
 * those records. Each record must have at least two comma fields. Only a seven-field record fills
 * the five time strings; any other length stores blanks. Records merge into existing entries
 * instead of replacing the map, so clear() is the only way to drop old ones. formatData always
 * returns null, and results are read through the static getters.
 */
package app.cache;

import java.util.HashMap;
import java.util.Map;

import app.futures.cache.TradingTime;
import app.format.ValueFormatter;

public class CutOffCache implements ValueFormatter {
	private static final Map<String, Map<String, TradingTime>> dataMap = new HashMap<String, Map<String, TradingTime>>();

	/**
	 * Shared by every entry: holds the last non-empty fifth field parsed, or the default that
	 * clear() restores.
	 */
	private static String cutOff = "1230";

	public static void clear() {
		dataMap.clear();
		cutOff = "1230";
	}

	private static CutOffCache instance;

	public static CutOffCache getInstance() {
		if (instance == null) {
			instance = new CutOffCache();
		}
		return instance;
	}
	
	public static String getCutOff() {
		return cutOff;
	}

	public static Map<String, Map<String, TradingTime>> getDataMap() {
		return dataMap;
	}

	@Override
	public Object formatData(String code, String name, Object value) {
		if (value == null)
			return null;
		String data = value.toString();
		if (data.trim().isEmpty())
			return null;
		String[] tradingTimes = data.split("\\|");
		for (String string : tradingTimes) {
			String[] values = string.split(",");
			String cmd = values[0];
			String session = values[1];
			String amOpen = "";
			String amClose = "";
			String cutS = "";
			String pmOpen = "";
			String pmClose = "";
			// Example: "A,B,1,2,3,4,5" sets the session's five times to "1" through "5" and cutOff
			// to "3"; "A,B" resets them all to empty strings and leaves cutOff as it was.
			if (values.length == 7) {
				amOpen = values[2];
				amClose = values[3];
				cutS = values[4];
				pmOpen = values[5];
				pmClose = values[6];
			}
			Map<String, TradingTime> poMap = dataMap.get(cmd);
			if (poMap == null) {
				poMap = new HashMap<String, TradingTime>();
				dataMap.put(cmd, poMap);
			}
			TradingTime time = poMap.get(session);
			if (time == null) {
				time = new TradingTime();
				poMap.put(session, time);
			}
			if (!cutS.isEmpty())
				cutOff = cutS;
			time.setAmOpen(amOpen);
			time.setAmClose(amClose);
			time.setCutOff(cutS);
			time.setPmOpen(pmOpen);
			time.setPmClose(pmClose);

		}
		return null;
	}
}
