package com.dorrotro.android.client.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

/**
 * The identity of an app for FIDO: the digest of its signing certificate, its UAF facet ID and
 * its FIDO2 origin. For this app the signature chosen with {@link #setSignature} is used when
 * one is set (an app signed with several keys).
 */
public final class AppUtils {

    private static final String FACET_PREFIX = "android:apk-key-hash:";

    private static Signature sSignature;

    private AppUtils() {
    }

    public static void setSignature(Signature signature) {
        sSignature = signature;
    }

    /**
     * @param signature the certificate as a hex string (as {@link Signature#Signature(String)})
     */
    public static void setSignature(String signature) {
        sSignature = new Signature(signature);
    }

    /**
     * The digest of the signing certificate of the given package (null for this app).
     */
    public static byte[] computeSignatureDigest(Context context, String packageName, String algorithm) {
        Signature signature = getSignature(context, packageName);
        try {
            return CryptoProviderHelper.getMessageDigestInstance(algorithm).digest(signature.toByteArray());
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The UAF facet ID: "android:apk-key-hash:" and the base64 SHA-1 of the signing certificate.
     */
    public static String computeUafFacetId(Context context, String packageName) {
        return FACET_PREFIX + Base64.encodeToString(computeSignatureDigest(context, packageName, "SHA-1"),
                Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /**
     * The FIDO2 origin of an Android app: "android:apk-key-hash:" and the base64url SHA-256 of
     * the signing certificate.
     */
    public static String computeFido2FacetID(Context context, String packageName) {
        return FACET_PREFIX + Base64.encodeToString(computeSignatureDigest(context, packageName, "SHA-256"),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /**
     * The UAF appID used when the server gives none: the facet ID of the calling app (null for
     * this app).
     */
    public static String getAppID(Context context, String callerPackageName) {
        return computeUafFacetId(context, callerPackageName);
    }

    private static Signature getSignature(Context context, String packageName) {
        if (packageName == null && sSignature != null) {
            return sSignature;
        }
        String name = packageName != null ? packageName : context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(name, PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                throw new IllegalStateException("No signature for " + name);
            }
            return info.signatures[0];
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Package not found: " + name, e);
        }
    }
}
