/*
 * Stores four string entries under fixed keys in the app's default SharedPreferences, which it
 * reaches through the SdkContext context on every call. The byte array for the dek is kept as
 * URL-safe Base64 with no line wraps and is decoded back on read. A missing entry comes back as
 * null. Writes use apply(), so later reads in this process see the new value before it is written
 * to disk.
 */
package com.qualevik.fido.client.sdk.ados;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.qualevik.fido.client.sdk.core.context.SdkContext;

public class AdosPreferences {

    private static String dekKey = "dek";
    private static String decChainKey = "decChain";
    private static String dekIdKey = "dekId";
    private static String idxVersionKey = "idxVersion";

    public static void saveDek(byte[] dek) {
        putEncoded(dekKey, dek);
    }

    public static String getIdxVersion() {
        return getPreference(idxVersionKey);
    }

    public static void saveDekId(String dekId) {
        putPreference(dekIdKey, dekId);
    }

    public static String getDekId() {
        return getPreference(dekIdKey);
    }

    public static byte[] getDek() {
        return getDecodedPreference(dekKey);
    }

    public static void saveDecChain(String dec) {
        putPreference(decChainKey, dec);
    }

    public static String getDecChain() {
        return getPreference(decChainKey);
    }

    public static void saveIdxVersion(String idxVersion) {
        putPreference(idxVersionKey, idxVersion);
    }

    public static void clearPreferences() {
        // One editor removes all four keys, so they are cleared together in a single apply.
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(SdkContext.getInstance().getContext()).edit();
        e.remove(dekKey);
        e.remove(decChainKey);
        e.remove(dekIdKey);
        e.remove(idxVersionKey);
        e.apply();
    }

    private static String getPreference(String key) {
        return PreferenceManager.getDefaultSharedPreferences(SdkContext.getInstance().getContext()).getString(key, null);
    }

    private static byte[] getDecodedPreference(String key) {
        String pref = getPreference(key);
        // Decodes with URL_SAFE to match putEncoded; NO_WRAP only shapes the encoded output, so
        // decoding needs no matching flag. An unset key yields null instead of a decode call.
        return pref == null ? null : Base64.decode(pref, Base64.URL_SAFE);
    }

    private static void putEncoded(String key, byte[] value) {
        putPreference(key, Base64.encodeToString(value, Base64.URL_SAFE | Base64.NO_WRAP));
    }

    private static void putPreference(String key, String value) {
        // A null key skips the write without error. A null value still goes to putString, which
        // SharedPreferences treats as removing the key.
        if (key != null) {
            SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(SdkContext.getInstance().getContext()).edit();
            e.putString(key, value);
            e.apply();
        }
    }

}
