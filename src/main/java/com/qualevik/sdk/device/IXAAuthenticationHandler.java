package com.qualevik.sdk.device;

/**
 * Result of a device factor's verification: the signed challenge, a failed attempt, or the error
 * code that ended it.
 */
public interface IXAAuthenticationHandler {

    void onAuthenticationAttempt(int attempt);

    void onAuthenticationComplete(byte[] signedChallenge);

    void onAuthenticationFailed(int errorCode);
}
