/*
 * Security method named SoftwareKeystore, offered on Android M and later once KeystoreInitializer
 * has loaded AndroidKeyStore. It does not check whether keys are hardware backed.
 */
package com.qualevik.sdk.crypto.security;

import com.qualevik.sdk.crypto.util.AndroidVersion;

/**
 * Key store keys, wherever the device keeps them.
 */
public class SoftwareKeystoreMethod extends SecurityMethod {

    public SoftwareKeystoreMethod() {
        super("SoftwareKeystore");
    }

    @Override
    public boolean isAvailable() {
        return AndroidVersion.isMarshmallowOrLater() && KeystoreInitializer.isKeyStoreLoaded();
    }
}
