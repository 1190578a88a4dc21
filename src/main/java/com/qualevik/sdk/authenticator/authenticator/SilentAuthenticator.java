/*
 * Runs registration and authentication without a capture screen unless the "ui" extension is true,
 * in which case both go through the base class. Registration stores the id, extensions and
 * callback, then a background thread increments the enroll count and creates an EC key pair. It
 * can also attach attestation data, and it records the store types in infoExtensions.
 * Authentication keeps the requested keys that exist in their key stores. Both paths end in
 * reportResult, which saves infoExtensions under "extensions" and then posts the callback to the
 * main thread. prepareRegistration or beginAuthentication must run first, because reportResult
 * writes into the infoExtensions they create.
 */
package com.qualevik.sdk.authenticator.authenticator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.qualevik.sdk.authenticator.Authenticator;
import com.qualevik.sdk.authenticator.CaptureFragmentFactory;
import com.qualevik.sdk.authenticator.R;
import com.qualevik.sdk.authenticator.capture.SilentFragment;
import com.qualevik.sdk.authenticator.data.StorageUtils;
import com.qualevik.sdk.authenticator.exception.FragmentInitializationException;
import com.qualevik.sdk.authenticator.util.BundleUtils;
import com.qualevik.sdk.authenticator.util.StopWatch;
import com.qualevik.sdk.crypto.SecureKeyStore;
import com.qualevik.sdk.crypto.SecureStorageFactory;

import java.util.ArrayList;
import java.util.List;

public class SilentAuthenticator extends AbstractAuthenticator {

    /**
     * Set by prepareRegistration and beginAuthentication, then used by dispatchResult and by the
     * fallback in reportResult; a new operation replaces the previous callback.
     */
    private Authenticator.AuthenticatorCallback callback;
    private Bundle extensions;
    private Bundle infoExtensions;
    private String keyName;
    /**
     * Holds the key names found by findAvailableKeys; it stays null when no key was found or the
     * lookup threw, and authenticate reads that null as "failure already reported".
     */
    private String[] keys;
    /**
     * Started in prepareRegistration or beginAuthentication and stopped in reportResult, which
     * writes its timing into infoExtensions.
     */
    private StopWatch stopWatch = new StopWatch("info.time");

    public SilentAuthenticator(Context context, CaptureFragmentFactory customCaptureFragmentFactory) {
        super(context, customCaptureFragmentFactory);
    }

    /**
     * Runs on the registration thread and relies on extensions, keyName and infoExtensions set by
     * prepareRegistration; any exception here is reported as code 2002.
     */
    private void createKeys() throws Exception {

        Bundle params = new Bundle();
        params.putString("key.property.algorithm", "EC");

        String keyStoreOrder = BundleUtils.getStringOr(extensions, "keyStoreOrder", null);
        if (keyStoreOrder != null) {
            params.putString("keyStoreOrder", keyStoreOrder);
        }

        SecureKeyStore keyStore = SecureStorageFactory.getKeyStoreInstance(getContext(), params);

        Bundle creationParams = new Bundle();

        // The challenge is Base64 text; malformed input makes Base64.decode throw
        // IllegalArgumentException, which ends registration with 2002.
        String attestationChallenge = BundleUtils.getStringOr(extensions, "key.attestation.challenge", null);

        if (attestationChallenge != null) {
            creationParams.putByteArray("key.property.attestation.challenge",
                    Base64.decode(attestationChallenge, Base64.DEFAULT));
        }

        keyStore.createKeyPair(keyName, creationParams);

        // Attestation is read only when a challenge was supplied; "p" is stored when the key store
        // returns no attestation data.
        if (attestationChallenge != null) {
            String attestationData = keyStore.getKeyAttestationData(keyName);
            if (attestationData != null) {
                infoExtensions.putString("key.attestation", attestationData);
            } else {
                infoExtensions.putString("key.attestation", "p");
            }
        }
        infoExtensions.putString("keyStoreType", keyStore.getType());
        infoExtensions.putString("dataStoreType", getDataStorageType());

    }

    private String getDataStorageType() throws Exception {
        String dataStorageType = StorageUtils.getEnrolmentStorageType(getContext(), getID());
        // A missing storage type is reported as "None" rather than null.
        if (dataStorageType == null) {
            dataStorageType = "None";
        }
        return dataStorageType;
    }

    /**
     * {@inheritDoc}
     *
     * Without the "ui" extension the authentication completes without showing a capture fragment.
     */
    @Override
    public void authenticate(KeyInfo[] keys, Bundle extensions, AuthenticatorCallback callback) throws Exception {
        // A true "ui" extension hands the whole flow, including the capture fragment, to the base
        // class.
        if (getReenrollExtension(extensions)) {
            super.authenticate(keys, extensions, callback);
        } else {
            beginAuthentication(keys, extensions, callback);
            // On failure beginAuthentication has already reported and left keys null, so success
            // is reported only when at least one key was found.
            if (this.keys != null) {
                reportResult(false, 0, null);
            }
        }
    }

    protected Bundle getInfoExtensions() {
        return infoExtensions;
    }

    @Override
    public void cancel() {
        // In silent mode nothing is forwarded, so a registration thread already running is not
        // stopped.
        if (getReenrollExtension(extensions)) {
            super.cancel();
        }
    }

    @Override
    protected Class<?> getDefaultAuthenticationFragment() {
        return SilentFragment.class;
    }

    @Override
    protected Class<?> getDefaultRegistrationFragment() {
        return SilentFragment.class;
    }

    @Override
    public String getDescription() {
        return "Daon Silent Authenticator";
    }

    @Override
    protected String[] getEncryptedFilenames() {
        // An empty array: this authenticator lists no encrypted files.
        return new String[0];
    }

    @Override
    public Factor getFactor() {
        return Factor.SILENT;
    }

    @Override
    public String getID() {
        return "c4d5cf90-d912-4c17-a80a-3a595ccea0ff";
    }

    @Override
    public Bitmap getIcon() {
        return BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_authenticator_silent);
    }

    @Override
    public String getName() {
        return "Daon Silent";
    }

    @Override
    public Protection getProtection() {
        return Protection.SOFTWARE;
    }

    @Override
    public String getVersionName() {
        return "1.1.0.0";
    }

    @Override
    public int getVersionCode() {
        return 2;
    }

    /** {@inheritDoc}
     *
     * Without the "ui" extension the key pair is created in the background without showing a
     * capture fragment.
     *
     * @param id The ID of the key pair to be created.
     * @param extensions The bundle of data required to support the key pair creation.
     * @param callback The callback for the registration method.
     */
    @Override
    public void register(String id, Bundle extensions, AuthenticatorCallback callback) throws Exception {

        if (getReenrollExtension(extensions)) {
            super.register(id, extensions, callback);
        } else {
            prepareRegistration(id, extensions, callback);
            finishRegistration();
        }
    }

    /**
     * Despite its name it reads the "ui" boolean, which defaults to false, so silent mode is the
     * default.
     */
    protected boolean getReenrollExtension(Bundle extensions) {
        return BundleUtils.getBooleanOr(extensions, "ui", false);
    }

    protected void prepareRegistration(String id, Bundle extensions,
            AuthenticatorCallback callback) {

        this.keyName = id;
        this.extensions = extensions;
        this.callback = callback;

        // Each operation gets a fresh infoExtensions, and the bundle saved by the previous
        // reportResult is deleted.
        infoExtensions = new Bundle();
        stopWatch.start();
        StorageUtils.removeBundle(getContext(), "extensions");
    }

    protected void finishRegistration() {

        // The work runs off the calling thread; reportResult then posts the callback back onto the
        // main looper.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                // Perform the registration within a background thread
                try {
                    // The enroll count is updated before key creation, so it has already risen
                    // even when createKeys later fails.
                    StorageUtils.getDefaultStorage(getContext()).updateEnrollCount(getID());
                    createKeys();

                } catch (final Exception e) {
                    Log.e("DAON", "Silent registration exception: " + e.getMessage(), e);
                    // The return stops the success report, so the callback fires exactly once.
                    reportResult(true, 2002, e.getMessage());
                    return;
                }

                reportResult(true, 0, null);
            }
        });
        thread.start();
    }

    protected void beginAuthentication(KeyInfo[] keys, Bundle extensions, AuthenticatorCallback callback) {

        this.extensions = extensions;
        this.callback = callback;

        infoExtensions = new Bundle();
        stopWatch.start();
        StorageUtils.removeBundle(getContext(), "extensions");

        // Reset first so a key array left by an earlier authentication cannot trigger the success
        // report in authenticate.
        this.keys = null;
        try {
            this.keys = findAvailableKeys(keys);
        } catch (FragmentInitializationException e) {
            Log.e("DAON", "Silent authentication exception: " + e.getMessage(), e);
            // This carries code 2005 ("No keys") when findAvailableKeys matched nothing.
            reportResult(false, e.getCode(), e.getMessage());
        } catch (Throwable throwable) {
            Log.e("DAON", "Silent authentication exception: " + throwable.getMessage(), throwable);
            // Any other error, such as a null keys array, is reported as 2001.
            reportResult(false, 2001, throwable.getMessage());
        }
    }

    @Override
    protected boolean isEnrolled() throws Exception {
        return true;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    /**
     * Keeps matching names in input order; for example, three KeyInfo entries where only the first
     * and third exist give a two-element array.
     */
    private String[] findAvailableKeys(KeyInfo[] keys) throws Exception {
        List<String> availableKeys = new ArrayList<String>();
        for (KeyInfo keyInfo : keys) {
            if (getKeyStore(keyInfo.getKeyStoreType()).hasKey(keyInfo.getKey())) {
                availableKeys.add(keyInfo.getKey());
            }
        }
        if (availableKeys.isEmpty()) {
            throw new FragmentInitializationException(2005, "No keys");
        }
        return availableKeys.toArray(new String[availableKeys.size()]);
    }

    /**
     * The token is the current time in milliseconds, and error fields are added only for a
     * non-zero code. If saving or posting throws, onFailed is called directly on the current
     * thread, with 2002 for registration and 2001 for authentication.
     */
    protected void reportResult(final boolean isRegistration, final int code, final String message) {
        try {
            infoExtensions.putString("token", String.valueOf(System.currentTimeMillis()));
            stopWatch.stop(infoExtensions);

            if (code != 0) {
                infoExtensions.putInt("info.error.code", code);
                infoExtensions.putString("info.error.message", message);
            }
            StorageUtils.setBundle(getContext(), "extensions", infoExtensions);

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchResult(code, message, isRegistration);
                }
            });
        } catch (Exception ex) {
            int errorCode = isRegistration ? 2002 : 2001;
            Log.e("DAON", "Unexpected " + (isRegistration ? "registration" : "authentication") + " error: " + ex.getMessage(), ex);
            callback.onFailed(this, errorCode, ex.getMessage());
        }
    }

    /**
     * Code 0 returns keyName for registration or the found key array for authentication; any other
     * code goes to onFailed with the given message.
     */
    private void dispatchResult(int code, String message, boolean isRegistration) {
        if (code == 0) {
            if (isRegistration) {
                callback.onRegisterComplete(this, keyName);
            } else {
                callback.onAuthenticateComplete(this, keys);
            }
        } else {
            callback.onFailed(this, code, message);
        }
    }

}
