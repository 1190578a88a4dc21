package com.qualevik.sdk.authenticator;

/**
 * The keys of the bundle a capture screen sends with a failed verification attempt
 * (AuthenticatorCallback.onVerificationAttemptFailed).
 */
public interface VerificationAttemptParameters {

    String ATTEMPT = "attempt";
    String ATTEMPTS_REMAINING = "attemptsRemaining";
    String GLOBAL_ATTEMPT = "globalAttempt";
    String LOCK_STATUS = "lockStatus";
    String TEMP_LOCK_SECONDS = "tempLockSeconds";
}
