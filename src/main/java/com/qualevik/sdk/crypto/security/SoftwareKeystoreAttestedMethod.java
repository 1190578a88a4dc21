package com.qualevik.sdk.crypto.security;

import com.qualevik.sdk.crypto.CryptoSdk;
import com.qualevik.sdk.crypto.util.AndroidVersion;

/**
 * Key store keys with key attestation, where the keys may be kept in software.
 */
public class SoftwareKeystoreAttestedMethod extends SecurityMethod {

    public SoftwareKeystoreAttestedMethod() {
        super("SoftwareKeystoreAttested");
    }

    @Override
    public boolean isAvailable() {
        return AndroidVersion.isNougatOrLater() && KeystoreInitializer.isKeyStoreLoaded() && CryptoSdk.getInstance().isKeyAttestationSupported();
    }
}
