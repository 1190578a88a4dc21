package com.qualevik.sdk.crypto.security;

import com.qualevik.sdk.crypto.CryptoSdk;

/**
 * Keys the OS keeps in secure hardware.
 */
public class HardwareOsMethod extends SecurityMethod {

    public HardwareOsMethod() {
        super("HardwareOS");
    }

    @Override
    public boolean isAvailable() {
        return CryptoSdk.getInstance().isHardwareOsKeysSupported();
    }
}
