package com.qualevik.fido.client.sdk.crypto;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;

/**
 * Hashes for the UAF authentication algorithms, random bytes, and the certificates and key of a
 * certificate chain.
 */
public final class DigestCalculator {

    /** UAF_ALG_SIGN_SM2_SM3_RAW: the only algorithm whose hash is not SHA-256. */
    private static final int UAF_ALG_SIGN_SM2_SM3_RAW = 0x0007;

    private DigestCalculator() {
    }

    /**
     * @param authenticationAlgorithm a UAF_ALG_SIGN_* value; all but SM2 use SHA-256.
     */
    public static byte[] hash(int authenticationAlgorithm, byte[] data) throws NoSuchAlgorithmException {
        if (authenticationAlgorithm == UAF_ALG_SIGN_SM2_SM3_RAW) {
            throw new NoSuchAlgorithmException("SM3 is not available.");
        }
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    public static byte[] generateRandom(int length) {
        byte[] bytes = new byte[length];
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }

    /**
     * The DER certificates of a chain given as base64url of its certificates one after the other
     * (DER or PEM), the end certificate first.
     */
    public static byte[][] decodeChain(String chain) throws CertificateException {
        byte[] data = Base64.decode(chain, Base64.URL_SAFE);
        List<byte[]> certs = new ArrayList<byte[]>();
        for (Certificate cert : CertificateFactory.getInstance("X.509")
                .generateCertificates(new ByteArrayInputStream(data))) {
            certs.add(cert.getEncoded());
        }
        if (certs.isEmpty()) {
            throw new CertificateException("The chain holds no certificate.");
        }
        return certs.toArray(new byte[certs.size()][]);
    }

    /** The public key of the chain's end certificate. */
    public static Key extractKey(String chain) throws CertificateException {
        byte[] end = decodeChain(chain)[0];
        return CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(end)).getPublicKey();
    }
}
