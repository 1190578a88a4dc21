/*
 * Returns a GsonBuilder, still open for further settings, that serializes SafeJsonObject through
 * SafeJsonObjectAdapter, leaves characters such as < and & unescaped, and handles only @Expose
 * fields.
 */
package com.dorrotro.android.client.utils;

import com.google.gson.GsonBuilder;

public class JsonObjectAdapter {

	public static GsonBuilder GsonBuilder() {
		GsonBuilder gson = new GsonBuilder();
		gson.registerTypeAdapter(SafeJsonObject.class, new SafeJsonObjectAdapter());
		gson.disableHtmlEscaping();
		gson.excludeFieldsWithoutExposeAnnotation();
		return gson;
	}
}
