package com.qualevik.sdk.crypto.security;

/**
 * Keys in app-private files, wrapped by the SDK cipher key, for devices without a usable key store.
 */
public class SoftwareNoKeystoreMethod extends SecurityMethod {

    public SoftwareNoKeystoreMethod() {
        super("SoftwareNoKeystore");
    }

    @Override
    public boolean isAvailable() {
        return true;
    }
}
