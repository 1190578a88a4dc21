/*
 * Persists each AAID's manager ID as a string entry, keyed by the AAID, in a private
 * SharedPreferences file.
 */
package com.qualevik.fido.client.sdk.authenticator;

import android.content.Context;
import android.content.SharedPreferences;

import com.qualevik.fido.client.sdk.core.context.SdkContext;

/**
 * Keeps the AAID to manager bindings in the SDK's preferences.
 */
public class ManagerBinderImpl implements ManagerBinder {

    private static final String PREFS = "com.qualevik.fido.managerBindings";

    private static SharedPreferences prefs() {
        return SdkContext.getInstance().getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public void bind(String aaid, String managerId) {
        // A later bind for the same AAID overwrites the earlier manager; apply writes to disk in
        // the background.
        prefs().edit().putString(aaid, managerId).apply();
    }

    @Override
    public String getManagerId(String aaid) {
        // Null for an AAID never bound, or for any AAID after reset.
        return prefs().getString(aaid, null);
    }

    /** Forgets every binding (SDK reset). */
    public static void reset() {
        prefs().edit().clear().apply();
    }
}
