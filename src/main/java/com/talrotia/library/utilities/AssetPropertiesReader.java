/*
 * Loads a properties resource from the class path under the assets/ prefix into a plain string
 * map. It can also split each value of such a map on commas into an array.
 */
package com.talrotia.library.utilities;

import logging.Logger;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class AssetPropertiesReader {

	public static Map<String, String[]> construct(Map<String, String> s) {
		Map<String, String[]> toReturn = new HashMap<String, String[]>();

		Set<String> keys = s.keySet();

		for (String key : keys) {
			String value = s.get(key);

			// String.split drops trailing empty parts, so "a,b," yields ["a", "b"]; a null value
			// throws NullPointerException here.
			String[] values = value.split(",");

			toReturn.put(key, values);
		}

		return toReturn;
	}

	public static Map<String, String> readValues(String file) {
		Properties properties = new Properties();

		Map<String, String> map = new HashMap<String, String>();

		BufferedInputStream stream = null;
		try {

			stream = new BufferedInputStream(AssetPropertiesReader.class.getClassLoader().getResourceAsStream("assets/" + file));
			properties.load(stream);

			Set<Object> keys = properties.keySet();

			for (Object key : keys) {
				map.put((String) key, properties.getProperty((String) key));
			}

			return map;
		} catch (Exception e) {
			Logger.w(e, "readValues failed");
		} finally {
			try {
				if (stream != null) {
					stream.close();
				}
			} catch (IOException e) {
				Logger.w(e, "readValues close streaming failed");
			}
		}
		return map;
	}
}
