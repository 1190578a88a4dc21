/*
 * Declares the extension store used during an operation. Setters and adders take extensions from
 * arrays and bundles, and getters return combined arrays, filtered bundles and a digest TLV.
 * Single values can be read, or read and persisted. encryptPii encrypts pending data, and reset
 * clears the state between operations; DefaultExtensionManager implements it.
 */
package com.qualevik.fido.client.sdk.services;

import android.os.Bundle;

import com.qualevik.fido.client.sdk.model.Authenticator;
import com.qualevik.fido.client.sdk.model.Extension;

public interface ExtensionManager {
    void setExtensions(final Extension[] extensions);
    void setUafExtensions(final Extension[] extensions);
    void addDaonExtensions(final Bundle bundle);
    void addPendingExtensions(final Bundle bundle);
    void addAuthenticatorExtensions(final String aaid, final String keyId, final Bundle bundle);
    boolean hasUafExtension(final String extensionId);

    Extension[] getAuthenticatorExtensions(final String authenticator);
    Extension[] getAllExtensions();
    byte[] getExtensionsDigestTlv(final Authenticator authenticator);

    Bundle getResponseBundle(final String aaid);
    Bundle parseUafExtensions(final String uafMessage, final String factor);

    void encryptPii();
    void reset();

    void setBundle(final Bundle extBundle);
    Bundle getBundleForAaid(final String aaid);

    String getExtensionValue(final String id, final String defaultValue);
    String getPersistedValue(final String key, final String defaultValue);
}
