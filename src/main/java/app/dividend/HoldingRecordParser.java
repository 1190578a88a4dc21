/*
 * Converts comma-separated holding lines into maps keyed by the seven field names, skipping any
 * line that does not split into exactly seven fields.
 */
package app.dividend;

import java.util.ArrayList;
import java.util.HashMap;

public class HoldingRecordParser {
	/**
	 * Format for syncing holding records
	 */

	public static ArrayList<HashMap<String, String>> format4Sync(ArrayList<String> tmpArrayList) {
		// A null input gives null, not an empty list.
		if (tmpArrayList == null) {
			return null;
		}
		ArrayList<HashMap<String, String>> array = new ArrayList<HashMap<String, String>>();
		for (String data : tmpArrayList) {
			HashMap<String, String> holdingData = new HashMap<String, String>();
			// code,shrHld,priceAvg,handingfee,date,remarks,corderNO
			String[] split = data.split(",", -1);
			// The -1 limit keeps trailing empty fields, so "a,b,c,d,e,," gives seven fields with
			// empty remarks and corderNO and is kept. A comma inside remarks gives eight fields,
			// and the line is dropped.
			if (split.length != 7) {
				continue;
			}
			holdingData.put("code", split[0]);
			holdingData.put("shrHld", split[1]);
			holdingData.put("priceAvg", split[2]);
			holdingData.put("handingfee", split[3]);
			holdingData.put("date", split[4]);
			holdingData.put("remarks", split[5]);
			holdingData.put("corderNO", split[6]);
			array.add(holdingData);
		}

		return array;
	}
}
