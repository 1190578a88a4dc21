/*
 * Collects AutoVolumeStruct entries keyed by price; the LinkedHashMap keeps first-insertion order,
 * and adding a price again replaces its struct without moving it.
 */
package app.futures.data;

import java.util.LinkedHashMap;
import java.util.Map;

public class AutoVolumeMap {
	Map<Double, AutoVolumeStruct> entries = new LinkedHashMap();

	public AutoVolumeMap() {
	}

	public void addToMap(Double price, AutoVolumeStruct struct) {
		this.entries.put(price, struct);
	}
}
