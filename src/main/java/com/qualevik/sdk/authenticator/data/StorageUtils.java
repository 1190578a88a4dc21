/*
 * Maps authenticator ids and names to SharedPreferences files private to the app: one shared
 * default file, one enrolment file per authenticator id (prefix plus id), and one file per bundle
 * name. Storage objects are thin wrappers made fresh on each call, so two calls with the same id
 * read and write the same file. Bundles are flattened to strings on the way in, and every value
 * comes back as a string.
 */
package com.qualevik.sdk.authenticator.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Set;

/**
 * Access to the authenticator SDK's stores: the default store (lock state), each authenticator's
 * enrolment store, and the string bundles (such as the capture "extensions") kept between the
 * capture screen and the authenticator.
 */
public final class StorageUtils {

    /**
     * Names of the preference files; the two prefixes are joined with an id or bundle name, so
     * each id or name gets a file of its own.
     */
    private static final String DEFAULT_STORE = "daon_authenticator_state";
    private static final String ENROLMENT_STORE = "daon_enrolment_";
    private static final String BUNDLE_STORE = "daon_bundle_";

    private StorageUtils() {
    }

    public static Storage getDefaultStorage(Context context) {
        return new Storage(context, DEFAULT_STORE);
    }

    public static Storage getEnrolmentStorage(Context context, String authenticatorId) {
        return new Storage(context, ENROLMENT_STORE + authenticatorId);
    }

    /** @return the key store order recorded at enrolment, or null */
    public static String getEnrolmentStorageType(Context context, String authenticatorId) {
        // The key store order is kept in the default store, keyed by the authenticator id, not in
        // that authenticator's enrolment file.
        return getDefaultStorage(context).read(authenticatorId + ".storage.type");
    }

    public static void updateEnrolmentStorage(Context context, String authenticatorId, String keyStoreOrder) {
        Storage storage = getDefaultStorage(context);
        // A null order drops the record, so a later getEnrolmentStorageType returns null.
        if (keyStoreOrder != null) {
            storage.write(authenticatorId + ".storage.type", keyStoreOrder);
        } else {
            storage.remove(authenticatorId + ".storage.type");
        }
    }

    private static SharedPreferences bundlePrefs(Context context, String name) {
        return context.getSharedPreferences(BUNDLE_STORE + name, Context.MODE_PRIVATE);
    }

    /** Stores the bundle's string values (others are left out) under the name. */
    public static void setBundle(Context context, String name, Bundle bundle) {
        // The file is cleared in the same edit, so keys missing from the new bundle do not survive
        // from an earlier call; a null bundle leaves the file empty.
        SharedPreferences.Editor e = bundlePrefs(context, name).edit().clear();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value != null) {
                    // Any non-null value is kept as its String.valueOf text, so an Integer 5 is
                    // stored as "5"; null values are skipped.
                    e.putString(key, String.valueOf(value));
                }
            }
        }
        e.apply();
    }

    public static Bundle getBundle(Context context, String name) {
        Bundle bundle = new Bundle();
        for (java.util.Map.Entry<String, ?> entry : bundlePrefs(context, name).getAll().entrySet()) {
            // Every value comes back as a string, whatever type it had when stored.
            bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return bundle;
    }

    public static void removeBundle(Context context, String name) {
        bundlePrefs(context, name).edit().clear().apply();
    }

    public static void clearKeysFromBundle(Context context, String name, String[] keys) {
        SharedPreferences.Editor e = bundlePrefs(context, name).edit();
        // keys must not be null; removing a name that is not present has no effect.
        for (String key : keys) {
            e.remove(key);
        }
        e.apply();
    }
}
