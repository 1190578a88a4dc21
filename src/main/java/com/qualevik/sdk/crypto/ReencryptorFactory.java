package com.qualevik.sdk.crypto;

import android.content.Context;

import com.qualevik.sdk.crypto.reencrypt.AesReencryptor;

/**
 * Factory class used to instantiate {@link Reencryptor} objects based on the current
 * SDK initialization settings.
 */
public class ReencryptorFactory {

    /**
     * @param context The Android context
     * @return A reencryptor that is suitable for the current SDK initialization settings.
     */
    public static Reencryptor getReencryptor(Context context) {
        if (!CryptoSdk.getInstance().isInitialized()) {
            throw new RuntimeException("The crypto SDK has not been initialized.");
        }
        // Only "AES" maps to an implementation; any other configured cipher name throws here.
        String algorithm = CryptoSdk.getInstance().getCipherAlgorithm();
        switch (algorithm) {
            case "AES":
                // A new reencryptor is created on every call.
                return new AesReencryptor(context);
            default:
                // Shouldn't happen!
                throw new RuntimeException("Unrecognized cipher algorithm: "+algorithm);
        }
    }
}
