package com.qualevik.fido.client.sdk.safetynet;

import android.os.Bundle;

import com.qualevik.fido.client.sdk.model.Extension;
import com.qualevik.fido.client.sdk.services.ServiceLocator;

/**
 * The SDK settings of the current operation: the app's parameter bundle and the UAF extensions
 * of the message, as the extension manager holds them.
 */
public class ConfigRegistry implements PreferenceStore {

    /** Value that stands for "no value" (e.g. no attestation). */
    private static final String PLACEHOLDER = "p";

    private static final ConfigRegistry instance = new ConfigRegistry();

    private ConfigRegistry() {
    }

    public static ConfigRegistry getInstance() {
        return instance;
    }

    /**
     * Starts a message's settings: the SDK parameters plus the message's extensions.
     */
    public static void applyExtensions(Extension[] extensions) {
        ServiceLocator.initialize(extensions);
    }

    public String get(String key, String defaultValue) {
        return ServiceLocator.getService().getExtensionValue(key, defaultValue);
    }

    public String getOrDefault(String key, String defaultValue) {
        return get(key, defaultValue);
    }

    public String getStringOrDefault(String key, String defaultValue) {
        return get(key, defaultValue);
    }

    @Override
    public String getString(String key, String defaultValue) {
        return get(key, defaultValue);
    }

    @Override
    public boolean isMarked(String key) {
        return PLACEHOLDER.equals(get(key, null));
    }

    /**
     * @return the settings whose keys match the AAID (a regular expression).
     */
    public Bundle getBundle(String aaid) {
        return ServiceLocator.getService().getBundleForAaid(aaid);
    }

    /**
     * Keeps an authenticator's extensions (key attestation, key store type ...) for its key.
     */
    public void store(String aaid, String keyId, Bundle extensions) {
        ServiceLocator.getService().addAuthenticatorExtensions(aaid, keyId, extensions);
    }

    /**
     * @return the key store type the authenticator reported with its extensions, or null.
     */
    public String getKeyStoreType(String aaid) {
        Extension[] extensions = ServiceLocator.getService().getAuthenticatorExtensions(aaid);
        if (extensions != null) {
            for (Extension extension : extensions) {
                if (extension.id != null && extension.id.endsWith("keyStoreType")) {
                    return extension.data;
                }
            }
        }
        return null;
    }
}
