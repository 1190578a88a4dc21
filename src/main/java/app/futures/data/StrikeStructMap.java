/*
 * Maps strike keys to PutCallValue pairs in a TreeMap, so iteration runs in ascending key order.
 * addToMap replaces a whole entry, while updateMap merges one field at a time.
 */
package app.futures.data;

import java.util.Map;
import java.util.TreeMap;

public class StrikeStructMap {
	private Map<Double, PutCallValue> structs = new TreeMap();

	public StrikeStructMap() {
	}

	public void addToMap(Double key, PutCallValue value) {
		this.structs.put(key, value);
	}

	public PutCallValue getStruct(Double key) {
		return this.structs.get(key);
	}

	/**
	 * Example: stored put "1.2" and call "0.8", updated with put "" and call "0.9", keeps put
	 * "1.2" and sets call "0.9"; value must not be null because its getters are called.
	 */
	public void updateMap(Double key, PutCallValue value) {
		PutCallValue existing = this.structs.get(key);
		// A missing key gets a fresh empty pair stored first, so the merge below always writes
		// into the map's own object.
		if (existing == null) {
			existing = new PutCallValue();
			this.structs.put(key, existing);
		}

		String putValue = value.getPutValue();
		String callValue = value.getCallValue();
		// only non-empty values overwrite the stored ones
		if (putValue != null && !putValue.equals("")) {
			existing.setPutValue(putValue);
		}

		if (callValue != null && !callValue.equals("")) {
			existing.setCallValue(callValue);
		}

	}
}
