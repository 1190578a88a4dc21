package com.qualevik.fido.client.sdk.pii;

import com.qualevik.fido.client.sdk.services.ExtensionManager;

/**
 * Whether the personal data sent in the response extensions is encrypted. It is encrypted to the
 * ADoS data encryption key (DEK), so only where ADoS is enabled.
 */
public class PiiSupport {

    private PiiSupport() {
    }

    public static boolean isEncryptionEnabled(ExtensionManager extensionManager) {
        return Boolean.parseBoolean(extensionManager.getExtensionValue("com.qualevik.sdk.ados.enabled", "false"));
    }
}
