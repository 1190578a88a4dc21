package com.qualevik.sdk.crypto.cert;

import android.os.Bundle;

/**
 * Validates a certificate chain (leaf first, DER encoded) against trusted root certificates.
 */
public interface ICertificateValidator {

    void validateCertificateChain(byte[][] chain, byte[][] rootCertificates, Bundle parameters) throws Exception;
}
