/*
 * Security method named HardwareKeystore, offered on Android M and later when the crypto SDK
 * reports hardware-backed OS keys. It does not require attestation support.
 */
package com.qualevik.sdk.crypto.security;

import com.qualevik.sdk.crypto.CryptoSdk;
import com.qualevik.sdk.crypto.util.AndroidVersion;

/**
 * Key store keys inside secure hardware, without attestation.
 */
public class HardwareKeystoreMethod extends SecurityMethod {

    public HardwareKeystoreMethod() {
        super("HardwareKeystore");
    }

    @Override
    public boolean isAvailable() {
        return AndroidVersion.isMarshmallowOrLater() && CryptoSdk.getInstance().isHardwareOsKeysSupported();
    }
}
