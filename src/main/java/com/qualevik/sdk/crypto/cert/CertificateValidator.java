/*
 * Checks a DER-encoded certificate chain, leaf first, against a set of root certificates using the
 * standard PKIX path validator. The roots become trust anchors, and a trailing copy of a root is
 * dropped from the path. An optional serial-number match is then applied to the leaf from the
 * Bundle, and the params setter adds its settings before validation runs. setCertIdParamName must
 * be called before validating for the serial check to apply.
 */
package com.qualevik.sdk.crypto.cert;

import android.content.Context;
import android.os.Bundle;

import java.io.ByteArrayInputStream;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * PKIX validation of a certificate chain against the given roots; revocation checking is set by
 * {@link CertValidationParamsSetter} from the parameters. When a certificate ID parameter name is
 * set and the parameters hold that value, the leaf's serial number (hex) must equal it.
 */
public class CertificateValidator implements ICertificateValidator {

    /**
     * This holds the name of the Bundle entry that carries the expected leaf serial number; while
     * it is null, the serial check is off.
     */
    private String certIdParamName;
    private final CertValidationParamsSetter paramsSetter = new CertValidationParamsSetter();

    public void setCertIdParamName(String certIdParamName) {
        this.certIdParamName = certIdParamName;
    }

    public void setContext(Context context) {
        paramsSetter.setContext(context);
    }

    /**
     * Every DER blob is parsed with one X.509 factory, keeping the input order. A malformed entry
     * throws CertificateException and aborts validation.
     */
    private static List<X509Certificate> toCertificates(byte[][] encoded) throws CertificateException {
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        List<X509Certificate> certificates = new ArrayList<>();
        for (byte[] der : encoded) {
            certificates.add((X509Certificate) factory.generateCertificate(new ByteArrayInputStream(der)));
        }
        return certificates;
    }

    @Override
    public void validateCertificateChain(byte[][] chain, byte[][] rootCertificates, Bundle parameters) throws Exception {
        // Empty inputs are rejected up front, because the leaf lookup and the trust anchor set
        // below need at least one certificate each.
        if (chain == null || chain.length == 0) {
            throw new CertificateException("No certificate chain supplied.");
        }
        if (rootCertificates == null || rootCertificates.length == 0) {
            throw new CertificateException("No root certificate supplied.");
        }
        List<X509Certificate> certificates = toCertificates(chain);
        Set<TrustAnchor> anchors = new HashSet<>();
        for (X509Certificate root : toCertificates(rootCertificates)) {
            anchors.add(new TrustAnchor(root, null));
        }
        // A chain that ends in its root: the root is the trust anchor, not part of the path.
        X509Certificate last = certificates.get(certificates.size() - 1);
        for (TrustAnchor anchor : anchors) {
            // The size check keeps a one-certificate chain intact, so a leaf that is itself a root
            // is still validated as a path of one. Only the last certificate is compared, and at
            // most one is removed.
            if (certificates.size() > 1 && anchor.getTrustedCert().equals(last)) {
                certificates.remove(certificates.size() - 1);
                break;
            }
        }
        X509Certificate leaf = certificates.get(0);
        if (certIdParamName != null && parameters != null) {
            String certId = parameters.getString(certIdParamName, null);
            // Serials are compared as unpadded hex, ignoring case. For example, serial 255 gives
            // "ff", so "FF" matches but "00ff" does not.
            if (certId != null && !certId.equalsIgnoreCase(leaf.getSerialNumber().toString(16))) {
                throw new CertificateException("Certificate ID mismatch: " + certId);
            }
        }
        X509CertSelector target = new X509CertSelector();
        target.setCertificate(leaf);
        PKIXBuilderParameters pkixParams = new PKIXBuilderParameters(anchors, target);
        paramsSetter.setCertValidationParameters(pkixParams, parameters);
        CertPath path = CertificateFactory.getInstance("X.509").generateCertPath(certificates);
        // validate throws on any failure, so returning normally means the path checked out.
        CertPathValidator.getInstance("PKIX").validate(path, pkixParams);
    }
}
