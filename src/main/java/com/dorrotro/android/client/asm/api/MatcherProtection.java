package com.dorrotro.android.client.asm.api;

/**
 * Matcher protection types with their FIDO registry bit values (MATCHER_PROTECTION_*).
 */
public enum MatcherProtection {
    MATCHER_PROTECTION_SOFTWARE(0x01),
    MATCHER_PROTECTION_TEE(0x02),
    MATCHER_PROTECTION_ON_CHIP(0x04);

    private final int mUafValue;

    MatcherProtection(int uafValue) {
        mUafValue = uafValue;
    }

    public int getUafValue() {
        return mUafValue;
    }
}
