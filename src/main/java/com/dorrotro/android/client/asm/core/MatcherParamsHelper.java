package com.dorrotro.android.client.asm.core;

import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.asm.sdk.UVTMatcherOutParams;

/**
 * Tells how a matcher verifies the user, from the parameter classes it declares.
 */
public final class MatcherParamsHelper {

    private MatcherParamsHelper() {
    }

    public enum AuthenticatorMatcherType {
        /** The kernel's crypto layer runs the matcher and signs with the key it unlocks (KSMatcher params). */
        KEYSTORE,
        /** The ASM runs the matcher first; its user verification token goes to the kernel (UVTMatcher params). */
        USER_VERIFY_TOKEN,
        /** The kernel verifies the user on its own device (no matcher parameters declared). */
        KERNEL
    }

    public static AuthenticatorMatcherType getMatcherType(IMatcher matcher) {
        IMatcher.MatcherDefinedParamsClassList classes = matcher == null ? null : matcher.getMatcherDefinedParamsClassList();
        if (classes == null) {
            return AuthenticatorMatcherType.KERNEL;
        }
        if (UVTMatcherOutParams.class.isAssignableFrom(classes.outParamsClass)) {
            return AuthenticatorMatcherType.USER_VERIFY_TOKEN;
        }
        return AuthenticatorMatcherType.KEYSTORE;
    }
}
