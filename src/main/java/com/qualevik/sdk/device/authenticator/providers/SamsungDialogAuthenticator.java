/*
 * Variant of SamsungAuthenticator that uses the Spass identify dialog instead of the polling loop.
 * authenticate2 opens the dialog once when a finger is registered. onFinished reports the outcome
 * to the listener with a failure count of 0. The lockout threshold is fixed at 1, and usesDialog
 * returns true.
 */
package com.qualevik.sdk.device.authenticator.providers;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;

import com.qualevik.sdk.device.R;
import com.samsung.android.sdk.SsdkUnsupportedException;

import java.security.Signature;

public class SamsungDialogAuthenticator extends SamsungAuthenticator
{
    public SamsungDialogAuthenticator(Context context) throws SsdkUnsupportedException {
        super(context);
    }

    /**
     * The superclass constructor calls setLockoutThreshold(5), and that call also comes here, so
     * the threshold is 1 from construction on.
     */
    @Override
    public void setLockoutThreshold(int lockoutThreshold) {
        // The threshold is always 1, whatever value is passed.
        super.setLockoutThreshold(1);
    }

    @Override
    public boolean usesDialog() {
        return true;
    }

    @Override
    public void onFinished(int eventStatus) {
        // Without a listener nothing is reported, and the lock is not notified either.
        if (getListener() == null) {
            return;
        }

        // Uses the superclass mapping plus 12 as unable to process, but an unknown status counts
        // as cancel. finished, attemptFinished and the failure counter are never touched here.
        switch (eventStatus) {

            case 0:
            case 100:
                getListener().onAuthenticationSucceeded();
                break;

            case 4:
                // The failure count is always 0 because this class keeps no counter of its own.
                getListener().onAuthenticationFailed(0);
                getListener().onAuthenticationError(
                        FingerprintManager.FINGERPRINT_ERROR_TIMEOUT,
                        getContext().getResources().getString(R.string.error_timeout)
                );
                break;
            case 8:
            case 13:
                getListener().onAuthenticationFailed(0);
                getListener().onAuthenticationError(
                        FingerprintManager.FINGERPRINT_ERROR_CANCELED,
                        getContext().getResources().getString(R.string.error_cancel)
                );
                break;
            case 12:
                getListener().onAuthenticationFailed(0);
                getListener().onAuthenticationError(
                        FingerprintManager.FINGERPRINT_ERROR_UNABLE_TO_PROCESS,
                        getContext().getResources().getString(R.string.error_unable_to_process)
                );
                break;
            case 7:
                getListener().onAuthenticationFailed(0);
                getListener().onAuthenticationError(
                        FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE,
                        getContext().getResources().getString(R.string.error_hw_unavailable)
                );
                break;
            case 51:
                getListener().onAuthenticationFailed(0);
                getListener().onAuthenticationError(
                        FingerprintManager.FINGERPRINT_ERROR_LOCKOUT,
                        getContext().getResources().getString(R.string.error_lockout)
                );
                break;
            default:
                getListener().onAuthenticationFailed(0);
                getListener().onAuthenticationError(
                        FingerprintManager.FINGERPRINT_ERROR_CANCELED,
                        getContext().getResources().getString(R.string.error_cancel)
                );
        }

        // Wakes any thread waiting on the shared lock; no flag is set, and authenticate2 in this
        // class starts no waiting thread.
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    @Override
    public void authenticate2(Signature signature, Bundle options) {
        // The dialog starts only when a finger is registered. Otherwise the listener gets failure
        // 0 and then error 1001 with a null message, the code BiometricPromptAuthenticator uses
        // for BIOMETRIC_ERROR_NO_BIOMETRICS.
        if (hasEnrolled()) {
            spassFingerprint.startIdentifyWithDialog(getContext(), this, false);
        }
        else {
            if (getListener() != null) {
                getListener().onAuthenticationFailed(0);
                getListener().onAuthenticationError(
                        1001,
                        null
                );
            }
        }
    }
}
