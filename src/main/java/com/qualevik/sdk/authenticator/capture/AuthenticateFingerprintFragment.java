/*
 * Reworks fingerprint authentication so that, when no key is set and no fingerprint authentication
 * key exists, a fingerprint factor is used directly; otherwise the inherited flow runs. The direct
 * path checks for enrolled fingerprints and builds parameters from the extensions. It then either
 * records factor details and completes at once (silent registration) or installs an
 * IXAFingerprintFactor as the capture fragment. That factor's callbacks become captureComplete or
 * captureFailed. Key store type, data storage type and attestation results go into the info
 * extensions.
 */
package com.qualevik.sdk.authenticator.capture;

import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qualevik.sdk.authenticator.R;
import com.qualevik.sdk.device.IXAAuthenticationHandler;
import com.qualevik.sdk.device.IXAFactor;
import com.qualevik.sdk.device.IXAFingerprintFactor;

import java.security.UnrecoverableKeyException;

public class AuthenticateFingerprintFragment extends RegisterFingerprintFragment {

    /**
     * Creates a factor only to read its key store type, data storage type and attestation data
     * into the info extensions; 4 is ORed onto the given flags, and "p" is stored when no
     * attestation data comes back.
     */
    private void storeFactorExtensions(String keyName, int flags, Bundle parameters, String attestationChallenge)
            throws Exception {
        final IXAFactor factor = new IXAFactor(getActivity(), keyName, null,
                flags | 4, parameters);
        getInfoExtensions().putString("keyStoreType", factor.getKeyStoreType());
        getInfoExtensions().putString("dataStoreType", factor.getDataStorageType());
        if (attestationChallenge != null) {
            String attestationData = factor.getKeyAttestationData(keyName);
            if (attestationData != null) {
                getInfoExtensions().putString("key.attestation", attestationData);
            } else {
                getInfoExtensions().putString("key.attestation", "p");
            }
        }
    }

    /**
     * Uses the fingerprint factor directly when no key is set and no fingerprint
     * authentication key is present; otherwise falls back to the inherited authentication.
     */
    @Override
    protected void authenticate() {
        boolean keyPresent;
        try {
            // An UnrecoverableKeyException means the keys were invalidated (1007); any other
            // failure in this check gives code 2 with an empty message.
            keyPresent = getKey() != null || isFingerprintAuthKeyPresent();
        } catch (UnrecoverableKeyException uke) {
            captureFailed(1007, getString(R.string.error_keys_invalidated), 0);
            return;
        } catch (Exception e) {
            captureFailed(2, "", 0);
            return;
        }
        if (!keyPresent) {
            try {
                Log.d("DAON", "FLAM");
                // With no enrolled fingerprints the capture fails at once with 1001.
                if (!IXAFingerprintFactor.hasRegisteredFinger(getContext())) {
                    captureFailed(1001, getString
                            (R.string.error_no_prints), 0);
                    return;
                }
                String key = (getKey() == null) ? "daon.fingerprint" : getKey();
                Bundle parameters = new Bundle();
                // The Base64 challenge is decoded into creation parameters; malformed text throws
                // and lands in the generic handler as code 2.
                String attestationChallenge = getExtension("key.attestation.challenge", null);

                if (attestationChallenge != null) {
                    parameters.putByteArray("key.property.attestation.challenge",
                            Base64.decode(attestationChallenge, Base64.DEFAULT));
                }
                String keyStoreOrder = getExtension("keyStoreOrder", null);
                if (keyStoreOrder != null) {
                    parameters.putString("keyStoreOrder", keyStoreOrder);
                }

                // Flags build up from extensions; with platformApiOnly, enrollment.invalidate and
                // the backup authenticator all on, the result is 0x10|0x20|0x48|0x80 = 0xF8.
                int flags = 0x10;

                if(getBooleanExtension("platformApiOnly", false)) {
                    flags = 0x10 | 0x20;
                }
                if(getBooleanExtension("enrollment.invalidate", false)) {
                    flags = flags | 0x48;
                }

                final int captureFlags = (isEnableBackupAuthenticator())? flags | 0x80 : flags;

                // Silent registration shows no fingerprint prompt: it records the factor details
                // and completes with no delay.
                if (isSilentRegistration()) {
                    storeFactorExtensions(key, captureFlags, parameters, attestationChallenge);
                    captureComplete(0);
                    return;
                }

                fp = new IXAFingerprintFactor
                        (getActivity(), key, null,
                        captureFlags, parameters);

                // The factor becomes the custom capture fragment; in managed mode it is told to
                // place itself in the R.id.fragment container.
                setCustomCaptureFragment(fp);
                if(isManaged()) {
                    int containerID = R.id.fragment;
                    Log.d("DAON", "Set fragment container " +  containerID);
                    fp.setFragmentContainerId(containerID);
                }
                if (getKey() != null) {
                    getInfoExtensions().putString("keyStoreType", fp.getKeyStoreType());
                    getInfoExtensions().putString("dataStoreType", fp.getDataStorageType());
                    if (attestationChallenge != null) {
                        String attestationData = fp.getKeyAttestationData(getKey());
                        if (attestationData != null) {
                            getInfoExtensions().putString("key.attestation", attestationData);
                        } else {
                            getInfoExtensions().putString("key.attestation", "p");
                        }
                    }
                }

                // The same fixed challenge bytes are given to the factor on every authentication.
                fp.setChallenge("challenge".getBytes());
                fp.authenticate(new IXAAuthenticationHandler() {
                    @Override
                    public void onAuthenticationAttempt(int i) {
                        // The attempt count is stored before the failure notice so listeners see
                        // the current value.
                        attempt = i;
                        notifyVerificationAttemptFailed();
                    }

                    @Override
                    public void onAuthenticationComplete(byte[] bytes) {
                        // The flag is set before completion, and completion waits for the fragment
                        // finish delay so the success message stays visible.
                        isAuthenticationComplete = true;
                        onAuthenticationResult(new FingerAuthenticationResult(0));
                        captureComplete(getFragmentFinishDelay());
                    }

                    @Override
                    public void onAuthenticationFailed(int i) {
                        // The factor's status code is used as both the displayed message source
                        // and the capture failure code.
                        onAuthenticationResult(new FingerAuthenticationResult(i));
                        notifyVerificationAttemptFailed(true, i);
                        captureFailed(i, getStatusMessage(i), getFragmentFinishDelay());
                    }
                });
            } catch (IllegalStateException e) {
                // An IllegalStateException from the factor is reported as 1002, a disabled device
                // lock.
                captureFailed(1002, getString(R.string
                        .error_device_lock_disabled), 0);
            } catch (Exception e) {
                Log.e("DAON", "Finger authenticate exception: " + e.getMessage(), e);
                captureFailed(2, "", 0);
            }
        }
        else {
            Log.d("DAON", "noFLAM");
            super.authenticate();
        }
    }

    @Override
    protected void onAuthenticationResult(FingerAuthenticationResult result) {
        // Status 0 shows the verify-complete text; any other status runs the error handling and
        // shows that status's message.
        if(result.getStatus() == 0) {
            showMessage(R.string.fingerprint_verify_complete, false);
        } else {
            onAuthenticationError();
            showMessage(getStatusMessage(result.getStatus()), false);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.daon_fingerprint, container, false);
    }

}
