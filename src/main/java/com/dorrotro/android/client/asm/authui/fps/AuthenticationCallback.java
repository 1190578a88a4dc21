package com.dorrotro.android.client.asm.authui.fps;

import android.annotation.TargetApi;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;

import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.utils.ICompletionCallback;
import com.dorrotro.android.client.utils.Logger;

/**
 * The prompt callback of one BiometricMatcher run. It owns the prompt's cancellation signal and
 * the 60 s FpTimeoutTimer that cancels it, fills the AuthResult and completes the matcher's
 * callback exactly once.
 */
@TargetApi(28)
public class AuthenticationCallback extends BiometricPrompt.AuthenticationCallback {

    private static final String LOG_TAG = "AuthenticationCallback";

    /** The lock the signal and the completion are changed under. */
    public static class State {
        public final Object lock = new Object();
        public boolean completed;
    }

    public final BiometricMatcher.AuthResult authResult;
    public final ICompletionCallback<BiometricMatcher.AuthResult> completionCallback;
    public final State state = new State();
    public CancellationSignal signal;
    public FpTimeoutTimer timer;

    public AuthenticationCallback(BiometricMatcher.AuthResult authResult,
                                  ICompletionCallback<BiometricMatcher.AuthResult> completionCallback) {
        this.authResult = authResult;
        this.completionCallback = completionCallback;
    }

    /**
     * Makes the cancellation signal for the prompt and starts the timeout that cancels it. The
     * timer runs on the main thread, where the prompt reports too (the matcher may be called from
     * a worker thread).
     */
    public void prepare() {
        synchronized (state.lock) {
            signal = new CancellationSignal();
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (state.lock) {
                if (state.completed) {
                    return;
                }
            }
            timer = new FpTimeoutTimer(this);
            timer.start();
        });
    }

    /**
     * The cancellation signal the prompt is shown with.
     */
    public CancellationSignal getCryptoObject() {
        synchronized (state.lock) {
            return signal;
        }
    }

    static State getState(AuthenticationCallback callback) {
        return callback.state;
    }

    static CancellationSignal getSignal(AuthenticationCallback callback) {
        return callback.signal;
    }

    static void setSignal(AuthenticationCallback callback, CancellationSignal signal) {
        callback.signal = signal;
    }

    @Override
    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        authResult.result = IMatcher.RESULT.SUCCESS;
        BiometricPrompt.CryptoObject cryptoObject = result.getCryptoObject();
        authResult.signature = cryptoObject != null ? cryptoObject.getSignature() : null;
        finish();
    }

    @Override
    public void onAuthenticationFailed() {
        // A finger that did not match: the prompt stays up for another try.
        Logger.d(LOG_TAG, "Biometric not recognized");
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        Logger.d(LOG_TAG, "Biometric error " + errorCode + ": " + errString);
        boolean timedOut;
        synchronized (state.lock) {
            // FpTimeoutTimer clears the signal when it cancels the prompt.
            timedOut = signal == null;
        }
        switch (errorCode) {
            case BiometricPrompt.BIOMETRIC_ERROR_CANCELED:
                authResult.result = timedOut ? IMatcher.RESULT.TIMEOUT : IMatcher.RESULT.SYSTEM_CANCELED;
                break;
            case BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED:
                authResult.result = IMatcher.RESULT.CANCEL;
                break;
            case BiometricPrompt.BIOMETRIC_ERROR_TIMEOUT:
                authResult.result = IMatcher.RESULT.TIMEOUT;
                break;
            case BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT:
            case BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT_PERMANENT:
                authResult.result = IMatcher.RESULT.USER_LOCKOUT;
                break;
            case BiometricPrompt.BIOMETRIC_ERROR_NO_BIOMETRICS:
                authResult.result = IMatcher.RESULT.USER_NOT_ENROLLED;
                break;
            case BiometricPrompt.BIOMETRIC_ERROR_HW_UNAVAILABLE:
            case BiometricPrompt.BIOMETRIC_ERROR_HW_NOT_PRESENT:
                authResult.result = IMatcher.RESULT.AUTHENTICATOR_UNAVAILABLE;
                break;
            default:
                authResult.result = IMatcher.RESULT.ERRORAUTH;
        }
        authResult.signature = null;
        finish();
    }

    private void finish() {
        synchronized (state.lock) {
            if (state.completed) {
                return;
            }
            state.completed = true;
            signal = null;
        }
        if (timer != null) {
            timer.cancel();
        }
        completionCallback.onComplete(authResult, null);
    }
}
