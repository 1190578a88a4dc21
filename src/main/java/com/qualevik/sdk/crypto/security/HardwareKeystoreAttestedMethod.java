/*
 * Security method named HardwareKeystoreAttested, offered on Android N and later only when the
 * crypto SDK reports both hardware-backed OS keys and key attestation support. Key store and
 * storage creation come from SecurityMethod.
 */
package com.qualevik.sdk.crypto.security;

import com.qualevik.sdk.crypto.CryptoSdk;
import com.qualevik.sdk.crypto.util.AndroidVersion;

/**
 * Key store keys inside secure hardware, with key attestation.
 */
public class HardwareKeystoreAttestedMethod extends SecurityMethod {

    public HardwareKeystoreAttestedMethod() {
        super("HardwareKeystoreAttested");
    }

    @Override
    public boolean isAvailable() {
        return AndroidVersion.isNougatOrLater() && CryptoSdk.getInstance().isHardwareOsKeysSupported() && CryptoSdk.getInstance().isKeyAttestationSupported();
    }
}
