package com.qualevik.sdk.device.authenticator;

/**
 * Events of a platform biometric authentication (BiometricPrompt, FingerprintManager, Samsung Pass).
 */
public interface AuthenticationListener {

    void onAuthenticationError(int code, CharSequence error);

    void onAuthenticationFailed(int attempt);

    void onAuthenticationInfo(int code, CharSequence message);

    void onAuthenticationSucceeded();
}
