package com.qualevik.sdk.crypto;

import android.content.Context;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;
import android.util.Log;

import com.qualevik.sdk.crypto.reencrypt.CryptoAppInitializer;
import com.qualevik.sdk.crypto.util.AndroidVersion;
import com.qualevik.sdk.crypto.security.KeystoreInitializer;
import com.qualevik.sdk.crypto.tee.ExternalCryptoFramework;
import com.qualevik.sdk.crypto.tee.TeeDetector;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.spec.ECGenParameterSpec;
import java.util.UUID;

/**
 * The central class for initializing the crypto SDK and determining its current state.
 */
public class CryptoSdk {

    /**
     * Callback that is used to return information about the result of initializing the crypto SDK.
     */
    public interface IInitializeCallback {
        /**
         * Called when initialization of the crypto SDK is complete.
         * @param e The error that occurred during initialization, if applicable. If this is null,
         *          initialization was successful.
         */
        void onInitializeComplete(Throwable e);
    }

    /**
     * Fallback cipher name when no cipherAlgorithm option is given; the decryptor and reencryptor
     * factories accept only "AES".
     */
    public static String DEFAULT_CIPHER_ALGORITHM = "AES";

    /**
     * Created when the class loads, so getInstance never returns null and every caller shares one
     * state.
     */
    private static CryptoSdk instance = new CryptoSdk();

    private static String cipherAlgorithmKey = "cipherAlgorithm";
    private static String cipherKeyCachedKey = "cipherKeyCached";

    private boolean extCryptoSupported;
    private boolean hardwareOsKeysSupported;
    private boolean keyAttestationSupported;
    private boolean initialized;

    private boolean cipherKeyCached = true;
    private String cipherAlgorithm = DEFAULT_CIPHER_ALGORITHM;

    private CryptoSdk() {
    }

    public static CryptoSdk getInstance() {
        return instance;
    }

    /**
     * @return The name of the configured cipher algorithm.
     */
    public String getCipherAlgorithm() {
        return cipherAlgorithm;
    }

    /**
     * Initializes the crypto SDK. Must be called before the SDK can be used normally.
     * @param context the Android context
     * @param options Options instructing the SDK on how to initialize.
     *                <table>
     *                  <tr><td><code>cipherAlgorithm</code></td>
     *                      <td>(Optional) The cipher algorithm, e.g. "AES".</td></tr>
     *                  <tr><td><code>cipherKeyCached</code></td>
     *                      <td>(Optional) Whether or not the cipher key is cached internally in
     *                          the SDK.</td></tr>
     *                </table>
     * @param cb The callback that will provide information about the initialization result.
     */
    public void initialize(final Context context, Bundle options,
                           final IInitializeCallback cb) {
        KeystoreInitializer.initialize();
        // Options are applied before the TEE branch, so cipher settings take effect whether or not
        // TEE setup succeeds.
        applyOptions(options);
        boolean isTeeSupported = TeeDetector.isTeePresent();
        Log.d("DAON", "Ext TEE? "+isTeeSupported);
        // The external framework is tried only on Android M or later with a TEE present; otherwise
        // extCryptoSupported keeps its previous value, false on first run.
        if (isTeeSupported && AndroidVersion.isMarshmallowOrLater()) {
            ExternalCryptoFramework.getInstance().initialize(context, options, new IInitializeCallback() {
                @Override
                public void onInitializeComplete(Throwable e) {
                    if (e != null) {
                        Log.e("DAON", "TEE crypto framework failed to initialize.", e);
                    }
                    // Read from the framework even after a failure; the error is then passed on,
                    // which skips the hardware probe and leaves initialized unchanged.
                    extCryptoSupported = ExternalCryptoFramework.getInstance().isSupported();
                    completeInitialization(context, cb, e);
                }
            });
        }
        else {
            completeInitialization(context, cb, null);
        }
    }

    /**
     * @return Whether or not the cipher key is cached internally in the SDK.
     */
    public boolean isCipherKeyCached() {
        return cipherKeyCached;
    }

    /**
     * @return Whether or not the TEE can be used.
     */
    public boolean isExtCryptoSupported() {
        return extCryptoSupported;
    }

    /**
     * @return Whether or not hardware OS supported key is supported.
     */
    public boolean isHardwareOsKeysSupported() {
        return hardwareOsKeysSupported;
    }

    /**
     * @return Whether or not the crypto SDK has been initialized.
     */
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * @return Whether or not key attestation is supported.
     */
    public boolean isKeyAttestationSupported() {
        return keyAttestationSupported;
    }

    /**
     * Calls cb exactly once. An incoming error is passed straight through. Otherwise the hardware
     * probe, the initialized flag and CryptoAppInitializer run in that order, and any throw goes
     * to cb, with initialized already true.
     */
    private void completeInitialization(final Context context, final IInitializeCallback cb,
                                        final Throwable e) {
        if (e == null) {
            try {
                this.hardwareOsKeysSupported = checkHardwareOsKeySupport();
                this.initialized = true;
                CryptoAppInitializer.initialize(context);
            }
            catch (Throwable t) {
                cb.onInitializeComplete(t);
                return;
            }
        }
        cb.onInitializeComplete(e);
    }

    /**
     * A null bundle keeps the current settings; a bundle without a key resets that setting to its
     * default.
     */
    private void applyOptions(Bundle options) {
        if (options != null) {
            cipherAlgorithm = options.getString(cipherAlgorithmKey, DEFAULT_CIPHER_ALGORITHM);
            cipherKeyCached = options.getBoolean(cipherKeyCachedKey, true);
        }
    }

    /**
     * This method will generate an asymmetric key in the key store. If key
     * attestation is supported, it will be used.
     * @return true if the key was successfully generate and stored in secure hardware. If this
     * is false, this device does not support operations with hardware OS supported keys.
     */
    private boolean checkHardwareOsKeySupport() {
        // Below Android M this returns false and leaves keyAttestationSupported untouched.
        if (AndroidVersion.isMarshmallowOrLater()) {
            try {
                // Create unique name for key to generate
                KeyPair keyPair = null;
                // A random alias keeps the probe key from clashing with existing keystore entries;
                // it is deleted again before returning.
                String keyName = UUID.randomUUID().toString();
                KeyPairGenerator kpg = KeyPairGenerator.getInstance(
                        KeyProperties.KEY_ALGORITHM_EC,
                        "AndroidKeyStore");
                NoOpHelper.prepare();
                // P-256 EC key for decrypt and sign with SHA-256 and no user authentication, so
                // generating it needs no user interaction.
                KeyGenParameterSpec.Builder builder = KeyGenParameterSpecFactory.newBuilder(
                        keyName, KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_SIGN)
                        .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
                        .setDigests(KeyProperties.DIGEST_SHA256)
                        .setUserAuthenticationRequired(false);
                // Attestation challenges exist only from Android N, so earlier versions build the
                // key without one.
                if (AndroidVersion.isNougatOrLater()) {
                    Log.d("DAON", "Android N and above: Try key attestation");
                    // For now, just use some dummy challenge bytes.
                    builder.setAttestationChallenge(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8});
                }
                kpg.initialize(builder.build());
                try {
                    // If this throws an exception and we are Android N and above, attempt to
                    // generate a key without key attestation
                    keyPair = kpg.generateKeyPair();
                    // Success with a challenge on N or later marks attestation as supported;
                    // nothing here ever resets the flag to false.
                    if (AndroidVersion.isNougatOrLater()) {
                        Log.d("DAON", "Android N and above: Key with attestation " +
                                "generated successfully. Attestation supported.");
                        keyAttestationSupported = true;
                    }
                }
                catch (Exception e2) {
                    Log.e("DAON", "Generate key exception", e2);
                    if (AndroidVersion.isNougatOrLater()) {
                        Log.d("DAON", "Android N and above: Generate key with key " +
                                "attestation failed. Try without key attestation");
                        // A null challenge turns attestation off; a fresh generator is initialised
                        // with the rebuilt spec for the retry.
                        builder.setAttestationChallenge(null);
                        try {
                            kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC,
                                    "AndroidKeyStore");
                            kpg.initialize(builder.build());
                            keyPair = kpg.generateKeyPair();
                            Log.d("DAON", "Android N and above: Key without " +
                                    "attestation generated successfully. Attestation not " +
                                    "supported.");
                        } catch (Exception e3) {
                            Log.e("DAON", "Generate key without attestation exception", e3);
                            // Rethrown to the outer catch, which logs it and reports no hardware
                            // OS key support.
                            throw e3;
                        }
                    }
                    else {
                        Log.e("DAON", "Throw exception");
                        throw e2;
                    }
                }
                // KeyInfo is read through the AndroidKeyStore provider's KeyFactory and tells
                // whether the private key lives in secure hardware.
                KeyFactory keyFactory = KeyFactory.getInstance(
                        KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore");
                PrivateKey privKey = keyPair.getPrivate();
                KeyInfo keyInfo = keyFactory.getKeySpec(privKey, KeyInfo.class);
                boolean isSecure = keyInfo.isInsideSecureHardware();
                Log.d("DAON", "Asym key in hardware: " + isSecure);
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                // AndroidKeyStore is loaded with a null parameter before entries can be deleted.
                keyStore.load(null);
                keyStore.deleteEntry(keyName);
                return isSecure;
            }
            catch (Exception e) {
                // Any failure, including the retry without attestation, makes the result false.
                Log.e("DAON","Failed to check for hardware OS key support.", e);
            }
        }
        return false;
    }
}
