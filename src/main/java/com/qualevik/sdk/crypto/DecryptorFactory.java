package com.qualevik.sdk.crypto;

import android.content.Context;

import com.qualevik.sdk.crypto.keystore.KeyStoreDecryptor;

/**
 * Factory class used to instantiate {@link Decryptor} objects based on the current SDK
 * initialization settings.
 */
public class DecryptorFactory {

    /**
     * Returns a decryptor that is suitable for the current SDK initialization settings.
     * @param context The Android context
     * @return A decryptor that is suitable for the current SDK initialization settings.
     */
    public static Decryptor getDecryptor(Context context) {
        // Throws unless initialize got far enough to set the initialized flag.
        if (!CryptoSdk.getInstance().isInitialized()) {
            throw new RuntimeException("The crypto SDK has not been initialized.");
        }
        String algorithm = CryptoSdk.getInstance().getCipherAlgorithm();
        // Only "AES" is recognized; any other configured cipherAlgorithm fails here rather than
        // during initialize.
        switch (algorithm) {
            case "AES":
                return new KeyStoreDecryptor(context);
            default:
                // Shouldn't happen!
                throw new RuntimeException("Unrecognized cipher algorithm: "+algorithm);
        }
    }
}
