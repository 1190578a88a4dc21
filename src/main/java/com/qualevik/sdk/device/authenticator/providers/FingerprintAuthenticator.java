/*
 * Authenticates through FingerprintManager, the platform fingerprint API on API M and later,
 * without a dialog of its own. authenticate2 resets the per-session state and starts an
 * authentication with a FingerprintCallback. That callback forwards results to the listener and
 * applies the lockout threshold. cancel stops the session through the shared CancellationSignal.
 * probe starts an authentication from a helper thread with callbacks that ignore everything, and
 * cancels it after about half a second.
 */
package com.qualevik.sdk.device.authenticator.providers;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;

import com.qualevik.sdk.device.R;
import com.qualevik.sdk.device.authenticator.Authenticator;

import java.security.Signature;

public class FingerprintAuthenticator extends Authenticator
{
    /**
     * Shared by authenticate2, probe and cancel; cancel clears it after signalling, so a second
     * cancel does nothing.
     */
    private CancellationSignal cancellationSignal = null;
    private int failedAttempts = 0;
    private FingerprintManager fingerprintManager;
    private boolean authenticated = false;

    @TargetApi(Build.VERSION_CODES.M)
    public FingerprintAuthenticator(Context context) {
        super(context);

        // getSystemService can return null where the service is absent, which is why isAvailable
        // checks for null before calling the manager.
        fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    @Override
    public void cancel() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public boolean isAvailable() throws SecurityException {
        // Only the presence of hardware is checked here; whether a finger is enrolled is left to
        // hasEnrolled.
        return ((fingerprintManager != null) && fingerprintManager.isHardwareDetected());
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasEnrolled() throws SecurityException {
        return (fingerprintManager.hasEnrolledFingerprints());
    }

    @Override
    public String getProviderName() {
        return "google";
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void authenticate2(Signature signature, Bundle options) throws SecurityException {
        failedAttempts = 0;
        cancellationSignal = new CancellationSignal();
        authenticated = false;

        FingerprintManager.CryptoObject cryptoObject = (signature != null) ? FingerprintCryptoFactory.createFingerprintCryptoObject(signature) : null;

        // With a null Handler, FingerprintManager delivers the callbacks on the main looper.
        fingerprintManager.authenticate(
                cryptoObject,
                cancellationSignal,
                0/*flags*/,
                new FingerprintCallback(),
                null);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void probe(Signature signature) throws Exception {
        // Without a signature the authentication runs without a CryptoObject.
        final FingerprintManager.CryptoObject crypto = (signature != null) ? FingerprintCryptoFactory.createFingerprintCryptoObject(signature) : null;
        cancellationSignal = new CancellationSignal();

        final Object lock = new Object();
        final boolean[] started = { false };

        new Thread (new Runnable() {
            public void run()
            {
                // Looper.prepare is needed because new Handler() below binds to the current
                // thread's looper and throws if there is none.
                Looper.prepare();

                fingerprintManager.authenticate(crypto, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback()
                {
                    @Override
                    public void onAuthenticationError(int errMsgId, CharSequence errString) {
                        // Do nothing
                    }

                    @Override
                    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                        // Do nothing
                    }

                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                        // Do nothing
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        // Do nothing
                    }
                }, new Handler());

                // Signals the waiting caller once authenticate has returned, which happens without
                // waiting for a finger.
                synchronized (lock) {
                    started[0] = true;
                    lock.notifyAll();
                }
            }
        }).start();

        // The loop guards against spurious wakeups.
        synchronized (lock) {
            while (!started[0]) {
                lock.wait();
            }
        }

        // The sensor stays active for about 500 ms before the probe cancels it.
        Thread.sleep(500);
        cancellationSignal.cancel();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private class FingerprintCallback extends FingerprintManager.AuthenticationCallback {

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            // Errors after a successful authentication are not passed on
            if (!authenticated) {
                if (getListener() != null) {
                    getListener().onAuthenticationError(errMsgId, errString);
                }
            }
        }

        @Override
        public void onAuthenticationFailed() {
            // Only rejected fingers change the count; errors and help messages leave it unchanged.
            failedAttempts++;

            if (getListener() != null) {
                getListener().onAuthenticationFailed(failedAttempts);

                // With a threshold of 5, failures 1 to 4 are reported alone, and the fifth and any
                // later ones also report FINGERPRINT_ERROR_LOCKOUT. Nothing is cancelled here, so
                // the sensor keeps listening.
                if ((getLockoutThreshold() != 0) && (failedAttempts >= getLockoutThreshold())) {
                    getListener().onAuthenticationError(
                        FingerprintManager.FINGERPRINT_ERROR_LOCKOUT,
                        getContext().getResources().getString(R.string.error_lockout)
                    );
                }
            }
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            // Help messages go to onAuthenticationInfo with the platform help code unchanged.
            if (getListener() != null) {
                getListener().onAuthenticationInfo(helpMsgId, helpString);
            }
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            authenticated = true;

            if (getListener() != null) {
                getListener().onAuthenticationSucceeded();
            }
        }
    };
}
