/*
 * For each registration record, stores the authenticator's extensions in the config registry under
 * its AAID and UAF-encoded key ID, then reads the key store type from those extensions. It builds
 * an assertion over the origin, has the SDK authenticator sign it, and saves the wrapped
 * registration assertion back on the record. A signing failure becomes AUTHENTICATOR_ACCESS_DENIED
 * only when the extended error codes setting is "true"; otherwise the original exception is
 * rethrown.
 */
package com.qualevik.fido.client.sdk.reg;

import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.exception.UafProcessingException;
import com.qualevik.fido.client.sdk.logging.Logger;
import com.qualevik.fido.client.sdk.manager.AsmClient;
import com.qualevik.fido.client.sdk.safetynet.ConfigRegistry;
import com.qualevik.fido.client.sdk.uaf.UafMessageUtils;

import java.util.Collection;

/**
 * Create registration assertions for all authenticators used by the user during registration.
 */
public class AssertionSigner
        implements AssertionProcessor<AsmClient> {

    private String origin;

    public AssertionSigner(String origin) {
        this.origin = origin;
    }

    @Override
    public void process(Collection<RegistrationRecord<AsmClient>> records) throws Exception {
        for (RegistrationRecord<AsmClient> record : records) {
            AsmClient asmClient = record.entry.getWrapper();
            // The extensions must be stored first, because the key store type read on the next
            // line comes from that same extensions bundle.
            ConfigRegistry.getInstance().store(asmClient.getMetadata().getAaid(),
                    UafMessageUtils.uafEncodeKeyId(record.keyId),
                    asmClient.getSdkAuthenticator().getExtensions());
            // Kept on the record because deregisterRecord in AuthenticatorRegistration skips any
            // record whose keyStoreType is still null.
            record.keyStoreType = asmClient.getSdkAuthenticator().getExtensions().getString("keyStoreType");
            byte[] assertion = RegistrationAssertions.buildAssertion(
                    asmClient, origin, new String(record.keyId), record.keyStoreType);
            byte[] signature;
            try {
                signature = asmClient.getSdkAuthenticator().sign(
                        new String(record.keyId),
                        record.keyStoreType,
                        assertion);
            } catch (Exception e) {
                // The setting defaults to "false", so by default the raw exception reaches
                // FinaliseRegistrationTask, which reports it as UNEXPECTED_ERROR.
                if (Boolean.parseBoolean(ConfigRegistry.getInstance().get("com.qualevik.sdk.extendedErrorCodes", "false"))) {
                    Logger.logError("Failed to sign assertion");
                    Logger.logError(Logger.stackTraceOf(e));
                    throw new UafProcessingException(
                            new Error(Error.AUTHENTICATOR_ACCESS_DENIED.getCode(), e.getMessage()));
                }
                throw e;
            }
            // The signature covers the exact assertion bytes built above, so both must come from
            // this same pass of the loop.
            record.assertion = RegistrationAssertions.buildRegistrationAssertion(
                    assertion, signature, null, ConfigRegistry.getInstance().getKeyStoreType(asmClient.getMetadata().getAaid()));
        }
    }

}
