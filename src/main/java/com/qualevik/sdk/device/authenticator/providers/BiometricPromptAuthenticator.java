/*
 * Authenticates through the platform BiometricPrompt dialog. authenticate2 resets the per-session
 * state, builds a prompt from the options bundle and starts it with a PromptCallback. That
 * callback forwards results to the listener and counts failures against the lockout threshold.
 * cancel stops the session through the shared CancellationSignal, and probe starts a prompt from a
 * helper thread with a callback that ignores every event, then cancels it after about half a
 * second.
 */
package com.qualevik.sdk.device.authenticator.providers;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;

import com.qualevik.sdk.device.R;
import com.qualevik.sdk.device.authenticator.Authenticator;

import java.security.Signature;

public class BiometricPromptAuthenticator extends Authenticator {
    /**
     * Shared by authenticate2, probe and cancel; cancel sets it to null, so a second cancel does
     * nothing.
     */
    private CancellationSignal cancellationSignal = null;
    /**
     * Reset to 0 by each authenticate2 and incremented by PromptCallback for each rejected
     * attempt.
     */
    private int failedAttempts = 0;
    /**
     * Set on success; PromptCallback then drops any later error callbacks for the same session.
     */
    private boolean authenticated = false;

    @TargetApi(Build.VERSION_CODES.P)
    public BiometricPromptAuthenticator(Context context) {
        super(context);
    }

    /**
     * Tries to load the BiometricPrompt class by name and returns false when it cannot be loaded.
     */
    private boolean isBiometricPromptSupported ()
    {
        try {
            Class.forName("android.hardware.biometrics.BiometricPrompt");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.P)
    public boolean hasEnrolled() throws SecurityException {
        // Always true; enrollment is not checked here, and a device with nothing enrolled is
        // reported through BIOMETRIC_ERROR_NO_BIOMETRICS in PromptCallback.
        return true;
    }

    @Override
    public void cancel() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.P)
    public boolean isAvailable() throws SecurityException {
        PackageManager pm = getContext().getPackageManager();
        // Needs both the loadable class and the fingerprint system feature; a device with other
        // biometric types but no fingerprint feature reports false.
        return (isBiometricPromptSupported() && pm.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT));
    }

    @Override
    public String getProviderName() {
        return "google";
    }

    @TargetApi(Build.VERSION_CODES.P)
    public BiometricPrompt buildPrompt(Bundle options) {
        NoOpHelper.noOp();

        // Title, subtitle and description come from the bundle when present, and each falls back
        // to its string resource; a null bundle, as in probe, uses every default.
        BiometricPrompt.Builder builder = BiometricPromptBuilderFactory.createPromptBuilder(getContext());
        builder.setDescription(getStringOrDefault(options, "description", R.string.fingerprint_description));
        builder.setTitle(getStringOrDefault(options, "title", R.string.fingerprint_title));
        builder.setSubtitle(getStringOrDefault(options, "subtitle", R.string.fingerprint_subtitle));
        // The negative button reports a failure with the current count and then a
        // BIOMETRIC_ERROR_CANCELED error, running on the main thread through the main executor.
        builder.setNegativeButton(getContext().getString(R.string.cancel), getContext().getMainExecutor(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                getListener().onAuthenticationFailed(failedAttempts);
                getListener().onAuthenticationError(
                        BiometricPrompt.BIOMETRIC_ERROR_CANCELED,
                        getContext().getResources().getString(R.string.error_cancel));
            }
        });

        return builder.build();
    }

    private String getStringOrDefault(Bundle bundle, String key, int defValue) {
        // Bundle.getString with a default returns the resource string when the key is missing or
        // maps to null.
        return (bundle != null) ? bundle.getString(key, getContext().getString(defValue)) : getContext().getString(defValue);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.P)
    public void authenticate2(Signature signature, Bundle options) throws SecurityException {
        // All three are reset before starting, so a new session begins with zero failures, no
        // success flag and a fresh signal that the previous session's cancel cannot affect.
        failedAttempts = 0;
        cancellationSignal = new CancellationSignal();
        authenticated = false;

        // With no signature the prompt runs without a CryptoObject and only confirms the user.
        BiometricPrompt.CryptoObject cryptoObject = (signature != null) ? BiometricCryptoFactory.createCryptoObject(signature) : null;

        // Callbacks arrive on the main thread through the main executor.
        buildPrompt(options)
                .authenticate(cryptoObject,
                        cancellationSignal,
                        getContext().getMainExecutor(),
                        new PromptCallback());
    }

    @TargetApi(Build.VERSION_CODES.P)
    @Override
    public void probe(Signature signature) throws Exception {
        final BiometricPrompt.CryptoObject crypto = (signature != null) ? BiometricCryptoFactory.createCryptoObject(signature) : null;
        // Stored in the shared field, so calling cancel during the probe also stops this prompt.
        cancellationSignal = new CancellationSignal();
        final Object lock = new Object();
        final boolean[] done = { false };

        // The helper thread only starts the prompt and then signals. BiometricPrompt.authenticate
        // returns without waiting for the user, so done becomes true almost at once.
        new Thread (new Runnable() {
            @Override
            public void run() {
                buildPrompt(null).authenticate(
                        crypto,
                        cancellationSignal,
                        getContext().getMainExecutor(),
                        new NoOpPromptCallback()
                );

                synchronized (lock) {
                    done[0] = true;
                    lock.notifyAll();
                }
            }
        }).start();

        // The loop guards against spurious wakeups; the caller blocks only until the prompt has
        // been started.
        synchronized (lock) {
            while (!done[0]) {
                lock.wait();
            }
        }

        // The prompt is left open for about 500 ms and then cancelled, and NoOpPromptCallback
        // discards whatever it reported.
        Thread.sleep(500);
        cancellationSignal.cancel();
    }

    @TargetApi(Build.VERSION_CODES.P)
    private class PromptCallback extends BiometricPrompt.AuthenticationCallback {

        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            if (!authenticated) {
                // BIOMETRIC_ERROR_NO_BIOMETRICS is passed on as code 1001, the same code that
                // SamsungDialogAuthenticator sends when no finger is registered.
                if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_NO_BIOMETRICS) {
                    errorCode = 1001;
                }

                if (getListener() != null) {
                    getListener().onAuthenticationError(errorCode, errString);
                }
            }
        }

        @Override
        public void onAuthenticationFailed() {
            failedAttempts++;

            if (getListener() != null) {
                getListener().onAuthenticationFailed(failedAttempts);

                // With a threshold of 3, the third rejection reports failure count 3 and then a
                // lockout error. The prompt is not cancelled here, so a fourth rejection reports
                // count 4 and lockout again.
                if ((getLockoutThreshold() != 0) && (failedAttempts >= getLockoutThreshold())) {
                    getListener().onAuthenticationError(
                            BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT,
                            getContext().getResources().getString(R.string.error_lockout)
                    );
                }
            }
        }

        @Override
        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
            if (getListener() != null) {
                getListener().onAuthenticationInfo(helpCode, helpString);
            }
        }

        @Override
        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
            authenticated = true;

            if (getListener() != null) {
                getListener().onAuthenticationSucceeded();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.P)
    private class NoOpPromptCallback extends BiometricPrompt.AuthenticationCallback {

        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            // Do nothing
        }

        @Override
        public void onAuthenticationFailed() {
            // Do nothing
        }

        @Override
        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
            // Do nothing
        }

        @Override
        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
            // Do nothing
        }
    }
}
