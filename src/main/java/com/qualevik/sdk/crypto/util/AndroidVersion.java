package com.qualevik.sdk.crypto.util;

import android.os.Build;

/**
 * Android release checks for the key store features each release brought.
 */
public final class AndroidVersion {

    private AndroidVersion() {
    }

    /** Android 6 (API 23): AndroidKeyStore symmetric keys and KeyGenParameterSpec. */
    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** Android 7 (API 24): key attestation. */
    public static boolean isNougatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
