/*
 * Declares what a crypto layer offers: wrapping, unwrapping, generating, signing with, exporting
 * and removing keys addressed by byte arrays, plus an asynchronous user check that fails unless an
 * implementation overrides it.
 */
package com.dorrotro.android.client.asm.core;

import com.dorrotro.android.client.asm.sdk.IAuthenticatorKernel;
import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.utils.ICompletionCallback;

import java.security.Signature;
import java.util.List;
import java.util.Map;

public interface ICryptoLayer {
    String getLabel();

    byte[] wrapObject(byte[] bsid);
    byte[] unwrapObject(byte[] vsid);
    byte[] generateKey(Map<IAuthenticatorKernel.AKDataKeys, Object> uvp);
    byte[] signData(byte[] vsid, byte[] challenge, Map<IAuthenticatorKernel.AKDataKeys, Object> uvp, Signature sig);
    byte[] exportPublicKey(byte[] vsid);
    void removeKey(byte[] vsid);

    /**
     * Adds matcher version, user verification method and raw UVI to the matcher result. The first
     * two start at 0 and the UVI starts at null.
     */
    static class OutParams extends IMatcher.MatcherOutParams {
        protected byte m_MatcherVersion = 0;
        protected int m_UserVerificationMethod = 0;
        protected byte[] m_RawUVI;

        public OutParams(IMatcher.RESULT result, byte[] token, List<IMatcher.Extension> extensions) {
            super(result, token, extensions);
        }
    }

    default void verifyUserAsync(byte[] vsid,
                                 boolean locked,
                                 Map<IAuthenticatorKernel.AKDataKeys, Object> uvp,
                                 ICompletionCallback<OutParams> callback) {
        // Reports failure through the callback with a null result instead of throwing, so any
        // implementation that supports asynchronous checks must override this method.
        callback.onComplete(null, new IllegalStateException("Asynchronous verifyUser is not supported by this CryptoLayer implementation"));
    }
}
