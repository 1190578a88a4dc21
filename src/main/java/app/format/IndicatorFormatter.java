/*
 * Parses "#"-separated auction session records into an AuctionIndicators. Each record with at
 * least six "|" fields is parsed twice: once into the morning or afternoon indicator, chosen by
 * comparing its start time with MarketDataCache's stock cutoff, and once into a new AuctionSession
 * appended to the all-records list. Prices are padded to three decimals.
 */
package app.format;

import java.util.List;

import app.futures.data.AuctionIndicators;
import app.futures.data.AuctionSession;
import app.futures.cache.MarketDataCache;

public class IndicatorFormatter extends BaseFormatter {

	public static IndicatorFormatter instance = new IndicatorFormatter();
	
	public static IndicatorFormatter getInstance() {
		if (instance == null) {
			instance = new IndicatorFormatter();
		}
		return instance;
	}
	
	/**
	 * Appends zeros until at least decCount digits follow the last dot, adding the dot when it is
	 * missing. For example, "12" with 3 becomes "12.000" and "1.5" becomes "1.500", while
	 * "1.23456" is left as is. Null or empty input is returned unchanged.
	 */
	public static String padDecimals(String val, int decCount) {
		if (val != null && val.length() > 0) {
			int idx = val.lastIndexOf('.');
			if (idx < 0) {
				val += ".";
				idx = val.lastIndexOf('.');
			}

			int decLen = val.length() - idx - 1;
			for (int i = 0; i < (decCount - decLen); i++) {
				val += "0";
			}
		}
		return val;
	}
	
	public static void parseOneRecord(AuctionSession record, String encodedRec) {
		String[] elements = encodedRec.split("\\|");
		// <seq_no>|<start_time>|<end_time>|<ref_price>|<low_price>|<up_price> |<is_ind>
		if (elements.length >= 6) {
			record.setSeqNo(elements[0]);
			record.setStartTime(elements[1]);
			record.setEndTime(elements[2]);
			record.setRefPrice(padDecimals(elements[3], 3));
			record.setLowPrice(padDecimals(elements[4], 3));
			record.setUpperPrice(padDecimals(elements[5], 3));
			// The seventh field is optional, and only "1" sets the indicator flag. Records with
			// fewer than six fields leave the target unchanged, so setValid is never called for
			// them.
			record.setIndicator(elements.length > 6 && "1".equalsIgnoreCase(elements[6]));

			record.setValid(true);
		}
	}
	
	public static void parseAndAddRecord(AuctionIndicators indData, String encodedRec) {
		String[] elements = encodedRec.split("\\|");
		// <seq no>|<start time>|<end time>|<ref price>|<down lmt pri>|<up lmt pri>|<upper/lower>
		
		AuctionSession indRec = indData.getMorningIndicator();
		
		if (elements.length >= 6) {
			// Colons are stripped and the digit strings are compared lexicographically against the
			// cutoff. For example, with a cutoff of "1200", a start time of "13:00" becomes
			// "1300", which is greater, so the record goes to the afternoon indicator.
			if (elements[1] != null && elements[1].replace(":", "").compareTo(MarketDataCache.getStockDefCutoff()) > 0) {
				indRec = indData.getAfternoonIndicator();
			}
			// Each later record in the same half of the day overwrites this shared indicator, so
			// it ends up holding the last such record.
			parseOneRecord(indRec, encodedRec);
			
			// A separate object is parsed for the list, so later overwrites of the morning or
			// afternoon indicator do not alter list entries.
			indRec = new AuctionSession();
			parseOneRecord(indRec, encodedRec);
			indData.getAllRecord().add(indRec);
		}
	}
	
	@Override
	public Object formatList(List<String> source) {
		return null;
	}
	
	@Override
	public Object formatString(final String value) {
		AuctionIndicators iData = new AuctionIndicators();
		if (value != null) {
			for (String s : value.split("#")) {
				parseAndAddRecord(iData, s);
			}
		}
		return iData;
	}
}
