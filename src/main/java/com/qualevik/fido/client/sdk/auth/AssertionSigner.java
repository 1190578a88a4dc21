/*
 * Signs one assertion for each authenticator entry it is given, in collection order. For each
 * entry it registers the adapter's extensions under its AAID and encoded key id, builds the data
 * to sign, and asks the authenticator to sign it. It then stores the built assertion back on that
 * same entry, which is how callers receive the result. A signing failure stops the loop at once,
 * so earlier entries keep their assertions and later ones get none.
 */
package com.qualevik.fido.client.sdk.auth;

import com.qualevik.fido.client.sdk.model.AuthenticatorAdapter;
import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.exception.UafProcessingException;
import com.qualevik.fido.client.sdk.logging.SdkLogger;
import com.qualevik.fido.client.sdk.model.Transaction;
import com.qualevik.fido.client.sdk.services.ServiceLocator;
import com.qualevik.fido.client.sdk.uaf.UafMessageUtils;

import java.util.Collection;

/**
 * @exclude
 */
public class AssertionSigner implements AssertionSigningOperation<AuthenticatorAdapter> {

    /**
     * Raw key id: it is encoded with uafEncodeKeyId (from its platform-charset bytes) only for
     * extension lookup, and passed unencoded to sign and buildSignedData.
     */
    private String keyId;
    /**
     * The operation's final challenge, whose hash the signed data carries.
     */
    private String finalChallenge;
    /**
     * Passed as the second argument to the authenticator's sign call; AuthenticationFlow supplies
     * the chosen key's stored key data here.
     */
    private String challenge;
    /**
     * Null when built through the three-argument constructor or when no transaction was shown.
     */
    private Transaction transaction;

    AssertionSigner(String finalChallenge,String keyId, String challenge) {
       // Delegates with a null transaction.
       this(finalChallenge, keyId, challenge, null);
    }

    AssertionSigner(String finalChallenge, String keyId, String challenge, Transaction transaction) {
        this.finalChallenge = finalChallenge;
        this.keyId = keyId;
        this.challenge = challenge;
        this.transaction = transaction;
    }


    @Override
    public void signAssertions(final Collection<AuthenticatorEntry<AuthenticatorAdapter>> records) throws Exception {

        for (AuthenticatorEntry<AuthenticatorAdapter> stub : records) {

            AuthenticatorAdapter authenticator = stub.binding.getAdapter();

            // Runs before signing and before the extensions digest is read at the end of the same
            // iteration.
            ServiceLocator.getService().addAuthenticatorExtensions(
                    authenticator.getAuthenticatorInfo().getAaid(),
                    UafMessageUtils.uafEncodeKeyId(keyId.getBytes()),
                    authenticator.getAuthenticator().getExtensions());

            // The data to be signed covers the final challenge, the key and the transaction, if any.
            byte[] hmAc = LockedAccountsState.buildSignedData(
                    authenticator, finalChallenge, keyId, transaction);

            // The catch below always throws, so buildAssertion is never reached after a failed
            // sign.
            byte[] signedMac = null;

            try {
                // Sign with the authenticator's key.
                signedMac = authenticator.getAuthenticator()
                        .sign(keyId, challenge, hmAc);
            } catch (Exception e) {
                SdkLogger.error(
                        "Failed to sign assertion");
                SdkLogger.error(SdkLogger.getStackTrace(e));
                // The cause is not chained; only its message survives, under the
                // AUTHENTICATOR_ACCESS_DENIED code, and its stack trace goes to the log.
                throw new UafProcessingException(new Error(
                        Error.AUTHENTICATOR_ACCESS_DENIED.getCode(), e.getMessage()));
            }

            // Writing onto the entry is the method's only output; callers read stub.assertion
            // afterwards.
            stub.assertion = LockedAccountsState.buildAssertion(
                    hmAc, signedMac, ServiceLocator.getService()
                            .getExtensionsDigestTlv(authenticator.getAuthenticatorInfo()));
        }

    }
}
