/*
 * Builds the input a key store matcher receives. Each setter stores one field of the inherited
 * matcher input and returns this, so the calls chain in any order. The Signature is the only field
 * this class adds, and getSignatureObject reads it back. No setter checks its argument, and null
 * is stored as given.
 */
package com.dorrotro.android.client.asm.authenticator.matcherparams;

import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.utils.ActivityProxy;

import java.security.Signature;

/**
 * Matcher input of the key store (fingerprint) matchers: the usual parameters plus the
 * {@link Signature} that the biometric prompt unlocks.
 */
public class KSMatcherInParams extends IMatcher.MatcherInParams {

    private Signature mSignature;

    public KSMatcherInParams() {
    }

    public KSMatcherInParams setCustomUI(String customUI) {
        m_customUI = customUI;
        return this;
    }

    public KSMatcherInParams setAntihammeringCallback(IMatcher.IAntiHammeringCallback callback) {
        m_antihammeringCallback = callback;
        return this;
    }

    public KSMatcherInParams setFinalChallenge(byte[] finalChallenge) {
        FinalChallenge = finalChallenge;
        return this;
    }

    public KSMatcherInParams setTransText(String transText) {
        m_transText = transText;
        return this;
    }

    /**
     * Only the reference is kept, so the Signature read back through getSignatureObject is the
     * same object the caller passed in.
     */
    public KSMatcherInParams setSignatureObject(Signature signature) {
        mSignature = signature;
        return this;
    }

    public KSMatcherInParams setCallerActivity(ActivityProxy activityProxy) {
        mActivityProxy = activityProxy;
        return this;
    }

    public Signature getSignatureObject() {
        return mSignature;
    }
}
