/*
 * Reads boolean, int and string options from a Bundle whose values are stored as strings,
 * returning the default when the bundle is null or the key has no string value.
 */
package com.qualevik.sdk.authenticator.util;

import android.os.Bundle;

public class BundleUtils {

	public static boolean getBooleanOr(final Bundle bundle, final String key, final boolean defaultValue) {
		boolean value = defaultValue;
		if (bundle != null) {
			String buffer = bundle.getString(key);
			if (buffer != null) {
				// Any text other than "true", in any case, yields false rather than the default.
				value = Boolean.valueOf(buffer);
			}
		}
		return value;
	}

	public static int getIntOr(final Bundle bundle, final String key, final int defaultValue) {
		int value = defaultValue;
		if (bundle != null) {
			String buffer = bundle.getString(key);
			if (buffer != null) {
				// Non-numeric text throws NumberFormatException instead of falling back to the
				// default.
				value = Integer.valueOf(buffer);
			}
		}
		return value;
	}

	public static String getStringOr(final Bundle bundle, final String key, final String defaultValue) {
		return (bundle == null) ? defaultValue : bundle.getString(key, defaultValue);
	}
}
