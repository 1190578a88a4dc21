package com.qualevik.sdk.authenticator;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.qualevik.sdk.authenticator.capture.CaptureFragment;

/**
 * An authenticator of the authenticator SDK: a user verification factor (passcode, pattern,
 * fingerprint, silent, OTP, ...) with the key store its FIDO keys are kept in. Registration and
 * authentication run its capture UI and report through an {@link AuthenticatorCallback}.
 */
public interface Authenticator {

    /** The verification factors, in the order the authenticator manager sets them up. */
    enum Factor {
        SILENT,
        PASSCODE,
        PATTERN,
        FINGERPRINT,
        FACE,
        VOICE,
        OTP,
        EYE,
        HAND,
        UNSUPPORTED;

        /** The factor after this one, or null after the last. */
        public Factor next() {
            Factor[] all = values();
            return ordinal() + 1 < all.length ? all[ordinal() + 1] : null;
        }
    }

    /** A standard authenticator, or one that runs as ADoS (authenticator-on-server) UI. */
    enum Type {
        STANDARD,
        ADOS
    }

    /** Where the keys are protected. */
    enum Protection {
        SOFTWARE,
        TEE,
        HARDWARE
    }

    /** Whether verification is locked after too many failed attempts. */
    enum Lock {
        UNLOCKED,
        TEMPORARY,
        PERMANENT
    }

    /** A registered key to authenticate with and the key store that holds it. */
    class KeyInfo {
        private final String key;
        private final String keyStoreType;

        public KeyInfo(String key, String keyStoreType) {
            this.key = key;
            this.keyStoreType = keyStoreType;
        }

        public String getKey() {
            return key;
        }

        public String getKeyStoreType() {
            return keyStoreType;
        }
    }

    /** Results of register and authenticate. */
    interface AuthenticatorCallback {
        void onRegisterComplete(Authenticator authenticator, String keyId);

        void onAuthenticateComplete(Authenticator authenticator, String[] keyIds);

        void onFailed(Authenticator authenticator, int errorCode, String errorMessage);

        void onVerificationAttemptFailed(Authenticator authenticator, Bundle extraInfo);
    }

    String getID();

    String getName();

    String getDescription();

    String getVersionName();

    int getVersionCode();

    Factor getFactor();

    Type getType();

    Protection getProtection();

    Protection getKeyProtection();

    Bitmap getIcon();

    String getAlgorithm();

    String getAttestationType();

    String getAttestationData();

    String getPublicKeyType();

    String getPublicKeyFormat();

    Bundle getExtensions();

    boolean isSupported();

    boolean isLocked();

    long getLockedUntil();

    Lock getLockState();

    boolean reenroll(String name) throws Exception;

    boolean unlock(String code) throws Exception;

    void register(String key, Bundle extensions, AuthenticatorCallback callback) throws Exception;

    CaptureFragment getRegistrationFragment(String key, Bundle extensions, AuthenticatorCallback callback) throws Exception;

    void authenticate(KeyInfo[] keyInfos, Bundle extensions, AuthenticatorCallback callback) throws Exception;

    CaptureFragment getAuthenticationFragment(KeyInfo[] keyInfos, Bundle extensions, AuthenticatorCallback callback) throws Exception;

    void cancel();

    boolean deregister(String id, boolean revoked) throws Exception;

    boolean deregister(String id, String keyStoreType, boolean revoked) throws Exception;

    byte[] getPublicKey(String id) throws Exception;

    byte[] getPublicKey(String id, String keyStoreType) throws Exception;

    boolean isRegistered(String id);

    boolean isRegistered(String id, String keyStoreType);

    byte[] sign(String id, byte[] data) throws Exception;

    byte[] sign(String id, String keyStoreType, byte[] data) throws Exception;
}
