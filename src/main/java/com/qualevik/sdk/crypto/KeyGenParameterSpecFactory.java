/*
 * Wraps the platform KeyGenParameterSpec.Builder constructor in a static helper that returns a new
 * builder.
 */
package com.qualevik.sdk.crypto;

import android.security.keystore.KeyGenParameterSpec;

public final class KeyGenParameterSpecFactory {

    public static KeyGenParameterSpec.Builder newBuilder(String keyName, int purposes) {
        return new KeyGenParameterSpec.Builder(keyName, purposes);
    }
}
