package com.qualevik.sdk.device;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Bundle;

import com.qualevik.sdk.crypto.SecureKeyStore;
import com.qualevik.sdk.crypto.SecureStorageFactory;

import java.security.Signature;
import java.security.UnrecoverableKeyException;

/**
 * A device factor: a key pair in the device's key store, named after its subject, that proves the
 * factor by signing a challenge. Making the factor creates the key when it does not exist yet; a
 * key the platform has invalidated (e.g. after new fingerprints were enrolled) makes the
 * constructor throw {@link UnrecoverableKeyException}.
 *
 * Option bits: 4 key usable without user verification, 8 sign through a biometric-unlocked
 * signature, 0x40 key invalidated by new biometric enrolment, 0x80 backup authenticator allowed,
 * 0x100 biometric prompt (Android 9+).
 */
public class IXAFactor {

    protected final Context context;
    protected final SecureKeyStore keystore;
    protected Signature signature;

    private final String keyName;
    private final String facets;
    private final int options;
    private final Bundle args;
    private byte[] challenge;

    public IXAFactor(Context context, String subject, String facets, int options) throws Exception {
        this(context, subject, facets, options, null);
    }

    public IXAFactor(Context context, String subject, String facets, int options, Bundle args) throws Exception {
        this.context = context;
        this.keyName = subject;
        this.facets = facets;
        this.options = options;
        this.args = args != null ? args : new Bundle();
        this.keystore = SecureStorageFactory.getKeyStoreInstance(context, this.args);
        if (!keystore.hasKey(keyName)) {
            Bundle properties = new Bundle(this.args);
            properties.putInt("options", options);
            keystore.createKeyPair(keyName, properties);
        } else if ((options & 4) == 0) {
            // Opening the signature tells whether the platform has invalidated the key.
            try {
                keystore.getSignature(keyName);
            } catch (java.security.InvalidKeyException e) {
                throw new UnrecoverableKeyException("Key " + keyName + " was invalidated");
            }
        }
    }

    protected String getKeyName() {
        return keyName;
    }

    protected String getFacets() {
        return facets;
    }

    protected int getOptions() {
        return options;
    }

    public void setChallenge(byte[] challenge) {
        this.challenge = challenge;
    }

    protected boolean hasKeys() {
        try {
            return keystore.hasKey(keyName);
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isSupported() {
        return true;
    }

    /** Whether the device has a secure lock screen (PIN, pattern or password), which keys that need user verification require. */
    public static boolean isLockScreenEnabled(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager != null && keyguardManager.isKeyguardSecure();
    }

    /** Signs the challenge with the factor's key and reports the signature. */
    public void authenticate(IXAAuthenticationHandler handler) {
        try {
            byte[] data = challenge != null ? challenge : new byte[0];
            byte[] signed;
            if (signature != null) {
                signature.update(data);
                signed = signature.sign();
            } else {
                signed = keystore.sign(keyName, data);
            }
            handler.onAuthenticationComplete(signed);
        } catch (Exception e) {
            handler.onAuthenticationFailed(1007);
        }
    }

    /** The type of the key store the key lives in ("Software", "TEE", ...). */
    public String getKeyStoreType() {
        return keystore.getType();
    }

    /** The type of store the factor's data lives in; the same store as its key. */
    public String getDataStorageType() {
        return keystore.getType();
    }

    public String getKeyAttestationData(String key) throws Exception {
        return keystore.getKeyAttestationData(key);
    }
}
