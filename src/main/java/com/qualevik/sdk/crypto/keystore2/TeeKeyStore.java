/*
 * Implements SecureKeyStore on a trusted execution framework reached through the TrustedFramework
 * singleton, supporting EC key-pair creation, public-key lookup, existence checks, deletion and
 * signing by key name. Each call that needs parameters builds the same ParamSpec from the key name
 * and the configured curve id through toParamSpec. Secret keys, encryption, decryption, dates,
 * Signature objects and verification throw UnsupportedOperationException, and attestation data is
 * always null. Construction fails unless the framework is initialised and reports the device as
 * compatible; debug logging is on when the framework or the properties enable it.
 */
package com.qualevik.sdk.crypto.keystore2;

import android.os.Bundle;
import android.util.Log;

import com.qualevik.sdk.crypto.SecureKeyStore;
import com.qualevik.sdk.crypto.exception.CryptoImplementationNotAvailableException;
import com.qualevik.sdk.crypto.exception.TrustedOperationException;
import com.qualevik.sdk.crypto.trusted.TrustedFramework;
import com.hypr.crypto.ECKeyGenParameterSpec;
import com.hypr.crypto.ParamSpec;
import com.hypr.crypto.TrustedCommandException;

import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Date;

import javax.crypto.SecretKey;

public class TeeKeyStore implements SecureKeyStore {

    private String algorithm = "EC";
    private String curve = "secp256r1";
    private boolean debugEnabled;
    /**
     * Id passed to the parameter spec; the default of 1 is the value validateCurve gives for the
     * default curve.
     */
    private int curveId = 1;

    public TeeKeyStore(Bundle properties) throws CryptoImplementationNotAvailableException, NoSuchAlgorithmException {

        //Check if the external crypto framework was initialized
        if (!TrustedFramework.getInstance().isInitialized()) {
            throw new CryptoImplementationNotAvailableException("The external crypto Framework has not been initialized.");
        }

        //Check if this device is compatible with the external trusted framework
        if (!TrustedFramework.getInstance().isDeviceCompatible()) {
            throw new CryptoImplementationNotAvailableException("This device is not compatible with the external crypto Framework.");
        }
        configure(properties);

    }

    private void log(String message) {

        if (debugEnabled) {
            Log.d(TrustedFramework.LOG_TAG, message);
        }

    }

    /**
     * Maps a curve name to its id. secp256r1 is the only accepted name, and any other name throws.
     */
    private int validateCurve(String curve) throws NoSuchAlgorithmException {

        int curveId = 0;

        switch (curve) {
            case "secp256r1":
                curveId = 1;
                break;
            default:
                throw new NoSuchAlgorithmException("Unknown EC curve: " + curve);
        }

        return curveId;

    }

    @Override
    public void createKeyPair(String keyName, Bundle properties) throws Exception {

        log("createKeyPair: keyname: " + keyName);
        // An existing key is kept, and the properties argument is never read.
        if (hasKey(keyName)) {
            return;
        }

        log("Keystore: Algorithm: " + algorithm);
        if (algorithm.equals("EC")) {
            log("Curve: " + curveId);
        }

        // The pair exists only inside the framework; nothing is returned or stored here.
        TrustedFramework.getInstance().getCrypto().generateKeyPair(toParamSpec(keyName));

    }

    @Override
    public void createSecretKey(String keyName, Bundle properties) throws Exception {

        throw new UnsupportedOperationException("The external crypto library does not support the SecureKeyStore.createSecretKey operation");

    }

    @Override
    public byte[] decrypt(String keyName, byte[] input) throws Exception {

        throw new UnsupportedOperationException("The external crypto library does not support SecureKeyStore.decrypt operation");

    }

    @Override
    public byte[] encrypt(String keyName, byte[] input) throws Exception {

        throw new UnsupportedOperationException("The external crypto library does not support the SecureKeyStore.encrypt operation");

    }

    @Override
    public Date getDate(String keyName) throws Exception {

        throw new UnsupportedOperationException("The external crypto library does not support the SecureKeyStore.getDate operation");

    }

    @Override
    public String getKeyAttestationData(String keyName) throws Exception {

        return null;

    }

    @Override
    public PublicKey getPublicKey(String keyName) throws Exception {

        PublicKey publicKey = null;

        log("getPublicKey: keyname: " + keyName);
        // Only TrustedCommandException becomes a null result. The UnsupportedOperationException
        // that toParamSpec throws for RSA reaches the caller.
        try {
            publicKey = TrustedFramework.getInstance().getCrypto().getPublicKey(toParamSpec(keyName));
        } catch (TrustedCommandException e) {
            log("Failed to get TEE public key: " + e.getMessage());
            //Do nothing
        }

        return publicKey;

    }

    @Override
    public SecretKey getSecretKey(String keyName) throws Exception {

        throw new UnsupportedOperationException("The external crypto library does not support the SecureKeyStore.getSecretKey operation");

    }

    @Override
    public Signature getSignature(String keyName) throws Exception {

        throw new UnsupportedOperationException("The external crypto library does not support the SecureKeyStore.getSignature operation");

    }

    @Override
    public String getType() { return "TEE"; }

    @Override
    public boolean hasKey(String keyName) throws Exception {

        log("hasKey: keyname: " + keyName);
        // exists takes only the name, so this does not depend on the configured algorithm.
        return TrustedFramework.getInstance().getCrypto().exists(keyName);

    }

    @Override
    public boolean isStoredInHardware(String keyName) throws Exception {

        log("isStoredInHardware: keyname: " + keyName);
        // A missing key throws TrustedOperationException instead of returning false, and any
        // existing key counts as hardware-backed.
        if (hasKey(keyName)) {
            return true;
        } else {
            throw new TrustedOperationException("Key not found: " + keyName);
        }

    }

    @Override
    public boolean removeKey(String keyName) throws Exception {

        log("removeKey: keyname: " + keyName);
        return TrustedFramework.getInstance().getCrypto().delete(keyName);

    }

    @Override
    public byte[] sign(String keyName, byte[] data) throws Exception {

        log("sign: keyname: " + keyName);
        // Returns the signature bytes produced by the framework, using the SHA-256 digest set in
        // toParamSpec.
        return TrustedFramework.getInstance().getCrypto().sign(toParamSpec(keyName), data);

    }

    @Override
    public boolean verify(String keyName, byte[] data, byte[] signature) throws Exception {

        throw new UnsupportedOperationException("The external crypto library does not support the SecureKeyStore.verify operation");

    }

    /**
     * The framework's debug setting takes priority, and the bundle's flag is read only when it is
     * off. With null properties the EC and secp256r1 defaults stay in place.
     */
    protected void configure(Bundle properties) throws NoSuchAlgorithmException {

        debugEnabled = TrustedFramework.getInstance().isDebugEnabled();
        if (properties != null) {
            if (!debugEnabled) {
                debugEnabled = properties.getBoolean(TrustedFramework.PROP_DEBUG, false);
            }
            setAlgorithmAndCurve(properties.getString("key.property.algorithm", "EC"),
                properties.getString("key.property.curve", "secp256r1"));
        }

    }

    /**
     * RSA is accepted here and keeps the previous curve, but toParamSpec refuses it later. For EC,
     * an unknown curve throws before algorithm is assigned.
     */
    private void setAlgorithmAndCurve(String algorithm, String curve) throws NoSuchAlgorithmException {

        switch (algorithm) {
            case "RSA":
                break;
            case "EC":
                this.curve = curve;
                this.curveId = validateCurve(curve);
                break;
            default:
                throw new NoSuchAlgorithmException("Algorithm not supported: " + algorithm);

        }

        this.algorithm = algorithm;

    }

    /**
     * Builds an EC spec named keyName with sign and verify purposes, SHA-256 and the configured
     * curve id. Generation, lookup and signing all use this same spec, so they address the same
     * key. An IllegalArgumentException from the spec is rethrown as NoSuchAlgorithmException.
     */
    private ParamSpec toParamSpec(String keyName) throws NoSuchAlgorithmException {

        if (algorithm.equals("RSA")) {
            throw new UnsupportedOperationException("RSA keys not supported");
        } else {
            try {
                ECKeyGenParameterSpec p = new ECKeyGenParameterSpec(keyName, ECKeyGenParameterSpec.PURPOSE_SIGN | ECKeyGenParameterSpec.PURPOSE_VERIFY,
                        ECKeyGenParameterSpec.DIGEST_TYPE_SHA256);
                p.setCurveId(curveId);
                return p;
            } catch (IllegalArgumentException e) {
                throw new NoSuchAlgorithmException("Fatal error: " + e.getMessage());
            }
        }

    }

}
