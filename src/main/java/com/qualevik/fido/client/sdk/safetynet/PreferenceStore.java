package com.qualevik.fido.client.sdk.safetynet;

/**
 * Read access to the SDK settings of the current operation.
 */
public interface PreferenceStore {

    String getString(String key, String defaultValue);

    /**
     * @return true when the setting holds the "p" placeholder (nothing to use).
     */
    boolean isMarked(String key);
}
