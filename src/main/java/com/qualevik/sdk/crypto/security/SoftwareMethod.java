package com.qualevik.sdk.crypto.security;

/**
 * Keys in app-private files wrapped by the SDK cipher key; always available, the last software resort.
 */
public class SoftwareMethod extends SecurityMethod {

    public SoftwareMethod() {
        super("Software");
    }

    @Override
    public boolean isAvailable() {
        return true;
    }
}
