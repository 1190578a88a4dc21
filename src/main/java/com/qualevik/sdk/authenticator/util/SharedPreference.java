/*
 * Thin static wrappers over one app-private SharedPreferences file. Each read opens the file by
 * name and returns a default when the key is missing. Each write applies a single change
 * asynchronously with apply().
 */
package com.qualevik.sdk.authenticator.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The authenticator SDK's own private preference values (attempt counters, key aliases, modes).
 */
public final class SharedPreference {

    private static final String PREFS = "daon_authenticator_prefs";

    private SharedPreference() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key) {
        // A missing key reads as 0, so a stored zero and a counter that was never written look the
        // same.
        return prefs(context).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static String getString(Context context, String key) {
        // A missing key reads as null.
        return prefs(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
