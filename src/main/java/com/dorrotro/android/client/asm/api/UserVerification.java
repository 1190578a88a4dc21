package com.dorrotro.android.client.asm.api;

import java.util.Collection;

/**
 * User verification methods with their FIDO registry bit values (USER_VERIFY_*).
 */
public enum UserVerification {
    USER_VERIFY_PRESENCE(0x01),
    USER_VERIFY_FINGERPRINT(0x02),
    USER_VERIFY_PASSCODE(0x04),
    USER_VERIFY_VOICEPRINT(0x08),
    USER_VERIFY_FACEPRINT(0x10),
    USER_VERIFY_LOCATION(0x20),
    USER_VERIFY_EYEPRINT(0x40),
    USER_VERIFY_PATTERN(0x80),
    USER_VERIFY_HANDPRINT(0x100),
    USER_VERIFY_NONE(0x200),
    USER_VERIFY_ALL(0x400);

    private final long mUafValue;

    UserVerification(long uafValue) {
        mUafValue = uafValue;
    }

    public long getUafValue() {
        return mUafValue;
    }

    /** The bit field of a set of methods, as AuthenticatorInfo.userVerification holds it. */
    public static long toUafValue(Collection<UserVerification> methods) {
        long value = 0;
        for (UserVerification method : methods) {
            value |= method.mUafValue;
        }
        return value;
    }
}
