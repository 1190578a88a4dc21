package com.qualevik.fido.client.sdk.reg;

import com.qualevik.fido.client.sdk.crypto.DigestCalculator;
import com.qualevik.fido.client.sdk.logging.Logger;
import com.qualevik.fido.client.sdk.manager.AsmClient;
import com.qualevik.fido.client.sdk.model.AuthenticatorRegistrationAssertion;
import com.qualevik.fido.client.sdk.tlv.TlvEncoder;
import com.qualevik.fido.client.sdk.tlv.TlvTag;
import com.qualevik.fido.client.sdk.uaf.UafMessageUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Builds the UAF V1 TLV registration assertion of an embedded authenticator: the key registration
 * data (TAG_UAFV1_KRD) the new key signs, then the assertion around it and its attestation.
 */
final class RegistrationAssertions {

    private static final String ASSERTION_SCHEME = "UAFV1TLV";
    /** Assertion info authentication mode: the user was verified. */
    private static final int MODE_USER_VERIFIED = 0x01;
    /** Public key encodings: X.509 SubjectPublicKeyInfo (DER) of an EC or an RSA key. */
    private static final int UAF_ALG_KEY_ECC_X962_DER = 0x0101;
    private static final int UAF_ALG_KEY_RSA_2048_DER = 0x0103;

    private RegistrationAssertions() {
    }

    /**
     * @param finalChallenge the operation's final challenge (base64url final challenge params).
     * @param keyId          the authenticator's own key id (not UAF-encoded).
     * @return the TAG_UAFV1_KRD field.
     */
    static byte[] buildAssertion(AsmClient client, String finalChallenge, String keyId, String keyStoreType)
            throws Exception {
        int algorithm = client.getMetadata().getAuthenticationAlgorithm();
        ByteArrayOutputStream info = new ByteArrayOutputStream();
        info.write(TlvEncoder.encodeInt(client.getSdkAuthenticator().getVersionCode()));
        info.write(MODE_USER_VERIFIED);
        info.write(TlvEncoder.encodeInt(algorithm));
        info.write(TlvEncoder.encodeInt("RSA".equals(client.getSdkAuthenticator().getPublicKeyType())
                ? UAF_ALG_KEY_RSA_2048_DER : UAF_ALG_KEY_ECC_X962_DER));

        ByteArrayOutputStream krd = new ByteArrayOutputStream();
        krd.write(TlvEncoder.encodeField(TlvTag.TAG_AAID.id,
                client.getMetadata().getAaid().getBytes(StandardCharsets.UTF_8)));
        krd.write(TlvEncoder.encodeField(TlvTag.TAG_ASSERTION_INFO.id, info.toByteArray()));
        krd.write(TlvEncoder.encodeField(TlvTag.TAG_FINAL_CHALLENGE.id,
                DigestCalculator.hash(algorithm, finalChallenge.getBytes(StandardCharsets.UTF_8))));
        krd.write(TlvEncoder.encodeField(TlvTag.TAG_KEYID.id, keyId.getBytes(StandardCharsets.UTF_8)));
        // The embedded authenticators keep no signature or registration counter.
        krd.write(TlvEncoder.encodeField(TlvTag.TAG_COUNTERS.id, new byte[8]));
        krd.write(TlvEncoder.encodeField(TlvTag.TAG_PUB_KEY.id,
                client.getSdkAuthenticator().getPublicKey(keyId, keyStoreType)));
        return TlvEncoder.encodeField(TlvTag.TAG_UAFV1_KRD.id, krd.toByteArray());
    }

    /**
     * @param krd                    the TAG_UAFV1_KRD field that was signed.
     * @param signature              the new key's signature of it.
     * @param attestationCertificate the attestation certificate (full basic attestation), or null
     *                               when the key attests itself (surrogate basic attestation).
     * @param keyStoreType           the key store the key is kept in, as the authenticator reported.
     */
    static AuthenticatorRegistrationAssertion buildRegistrationAssertion(byte[] krd, byte[] signature,
            byte[] attestationCertificate, String keyStoreType) throws Exception {
        ByteArrayOutputStream attestation = new ByteArrayOutputStream();
        attestation.write(TlvEncoder.encodeField(TlvTag.TAG_SIGNATURE.id, signature));
        int attestationTag = TlvTag.TAG_ATTESTATION_BASIC_SURROGATE.id;
        if (attestationCertificate != null) {
            attestation.write(TlvEncoder.encodeField(TlvTag.TAG_ATTESTATION_CERT.id, attestationCertificate));
            attestationTag = TlvTag.TAG_ATTESTATION_BASIC_FULL.id;
        }
        Logger.logDebug("Registration assertion of a key in key store: " + keyStoreType);

        ByteArrayOutputStream assertion = new ByteArrayOutputStream();
        assertion.write(krd);
        assertion.write(TlvEncoder.encodeField(attestationTag, attestation.toByteArray()));

        AuthenticatorRegistrationAssertion result = new AuthenticatorRegistrationAssertion();
        result.assertionScheme = ASSERTION_SCHEME;
        result.assertion = UafMessageUtils.encodeBase64URL(
                TlvEncoder.encodeField(TlvTag.TAG_UAFV1_REG_ASSERTION.id, assertion.toByteArray()));
        return result;
    }
}
