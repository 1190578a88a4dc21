package com.dorrotro.android.client.asm.api;

/**
 * The UAF user verification methods an authenticator offers (the USER_VERIFY_* flags of the FIDO UAF
 * registry), in their flag order.
 */
public enum UserVerification {
    USER_VERIFY_PRESENCE,
    USER_VERIFY_FINGERPRINT,
    USER_VERIFY_PASSCODE,
    USER_VERIFY_VOICEPRINT,
    USER_VERIFY_FACEPRINT,
    USER_VERIFY_LOCATION,
    USER_VERIFY_EYEPRINT,
    USER_VERIFY_PATTERN,
    USER_VERIFY_HANDPRINT,
    USER_VERIFY_NONE,
    USER_VERIFY_ALL
}
