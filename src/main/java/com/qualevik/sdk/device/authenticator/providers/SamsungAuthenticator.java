/*
 * Authenticates through the Spass fingerprint SDK, which reports each identify attempt to
 * onFinished with a status code. authenticate2 starts a background thread that calls startIdentify
 * again and again until finished is set, waiting on the shared lock for onFinished between
 * attempts. onFinished turns the status into listener calls and sets finished for every status
 * except a failed attempt below the lockout threshold, which defaults to 5. onReady and onStarted
 * pass progress messages to the listener as resource ids.
 */
package com.qualevik.sdk.device.authenticator.providers;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;

import com.qualevik.sdk.device.R;
import com.qualevik.sdk.device.authenticator.Authenticator;
import com.qualevik.sdk.device.util.DeviceInfo;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;
import com.samsung.android.sdk.pass.SpassInvalidStateException;

import java.security.Signature;

public class SamsungAuthenticator extends Authenticator implements SpassFingerprint.IdentifyListener {
    protected Spass spass;
    protected SpassFingerprint spassFingerprint;
    /**
     * Shared with SamsungDialogAuthenticator; onFinished in both classes notifies on it.
     */
    protected final Object lock = new Object();
    /**
     * Ends the identify loop in authenticate2. It is cleared by each authenticate2 and set by
     * onFinished or by a failed start.
     */
    private boolean finished = false;
    /**
     * Set by onFinished under the lock, so the loop does not wait for a result that has already
     * arrived.
     */
    private boolean attemptFinished = false;
    /**
     * Counts every onFinished call, successes included, and is reset by authenticate2.
     */
    private int failedAttempts = 0;

    public SamsungAuthenticator(Context context) throws SsdkUnsupportedException {
        super(context);

        spassFingerprint = new SpassFingerprint(context);

        spass = new Spass();
        // Any SsdkUnsupportedException from construction propagates to the caller;
        // AuthenticatorFactory catches it and logs it.
        spass.initialize(context);

        // Defaults to 5 failed attempts before lockout. SamsungDialogAuthenticator overrides the
        // setter, so for that class this call sets 1.
        setLockoutThreshold(5);
    }

    /**
     * A SpassInvalidStateException is reported as lockout and any other exception as hardware
     * unavailable. Both set finished, so the loop ends after this pass.
     */
    private void startSpassIdentify() {
        try {
            spassFingerprint.startIdentify(this);
        } catch (SpassInvalidStateException ise) {
            finished = true;
            getListener().onAuthenticationFailed(failedAttempts);
            getListener().onAuthenticationError(
                    FingerprintManager.FINGERPRINT_ERROR_LOCKOUT,
                    getContext().getResources().getString(R.string.error_lockout)
            );
        } catch (Exception e) {
            finished = true;
            getListener().onAuthenticationFailed(failedAttempts);
            getListener().onAuthenticationError(
                    FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE,
                    getContext().getResources().getString(R.string.error_hw_unavailable)
            );
        }
    }

    @Override
    public boolean isAvailable() {
        // Spass is asked only on API L or later; if the call throws, the message is logged and the
        // method returns false.
        if (DeviceInfo.isAPIVersionL()) {
            try {
                return spass.isFeatureEnabled(0);
            } catch (Exception e) {
                DeviceInfo.log(e.getMessage());
            }
        }

        return false;
    }

    @Override
    public boolean hasEnrolled() {
        return spassFingerprint.hasRegisteredFinger();
    }

    @Override
    public String getProviderName() {
        return "samsung";
    }

    @Override
    public void onFinished(int eventStatus) {
        failedAttempts++;
        finished = true;

        // Statuses 0 and 100 are reported as success, 4 as timeout, 8 and 13 as cancel, 7 as
        // hardware unavailable and 51 as lockout. Any other status is treated as a failed attempt.
        switch (eventStatus) {
            case 0:
            case 100:
                if (getListener() != null) {
                    getListener().onAuthenticationSucceeded();
                }
                break;

            case 4:
                if (getListener() != null) {
                    getListener().onAuthenticationFailed(failedAttempts);
                    getListener().onAuthenticationError(
                            FingerprintManager.FINGERPRINT_ERROR_TIMEOUT,
                            getContext().getResources().getString(R.string.error_timeout)
                    );
                }
                break;
            case 8:
            case 13:
                if (getListener() != null) {

                    getListener().onAuthenticationFailed(failedAttempts);
                    getListener().onAuthenticationError(
                            FingerprintManager.FINGERPRINT_ERROR_CANCELED,
                            getContext().getResources().getString(R.string.error_cancel)
                    );
                }
                break;
            case 7:
                if (getListener() != null) {
                    getListener().onAuthenticationFailed(failedAttempts);
                    getListener().onAuthenticationError(
                            FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE,
                            getContext().getResources().getString(R.string.error_hw_unavailable)
                    );
                }
                break;
            case 51:
                if (getListener() != null) {
                    getListener().onAuthenticationFailed(failedAttempts);
                    getListener().onAuthenticationError(
                            FingerprintManager.FINGERPRINT_ERROR_LOCKOUT,
                            getContext().getResources().getString(R.string.error_lockout)
                    );
                }
                break;
            default:
                // Undoes the finished flag set above unless the threshold is reached. With the
                // default of 5, the first four such statuses report counts 1 to 4 and the loop
                // tries again. The fifth reports 5, then lockout, and stops the loop.
                finished = (getLockoutThreshold() != 0) && (failedAttempts >= getLockoutThreshold());
                if (getListener() != null) {
                    getListener().onAuthenticationFailed(failedAttempts);
                    if (finished) {
                        getListener().onAuthenticationError(
                                FingerprintManager.FINGERPRINT_ERROR_LOCKOUT,
                                getContext().getResources().getString(R.string.error_lockout)
                        );
                    }
                }
                break;
        }

        // attemptFinished is set under the lock before notifying, so if this runs before the loop
        // reaches its wait, the loop skips that wait.
        synchronized (lock) {
            attemptFinished = true;
            lock.notifyAll();
        }
    }

    @Override
    public void onReady() {
        DeviceInfo.log("Identify: ready");
        if (getListener() != null) {
            // A string resource id is passed as the info code, with a null message.
            getListener().onAuthenticationInfo(R.string.fingerprint_info, null);
        }
    }

    @Override
    public void onStarted() {
        DeviceInfo.log("Identify: User touched fingerprint sensor");
        if (getListener() != null) {
            getListener().onAuthenticationInfo(R.string.fingerprint_identifying, null);
        }
    }

    @Override
    public void onCompleted() {
        // Not used
    }

    @Override
    public void authenticate2(Signature signature, Bundle options) {
        // The signature and options are not used; identification runs without any crypto object.
        failedAttempts = 0;
        finished = false;

        // Keep identifying on a separate thread until an attempt finishes the authentication.
        new Thread (new Runnable() {
            public void run()
            {
                // Each pass starts one identify attempt, and finished is checked only between
                // attempts.
                while (!finished) {
                    synchronized (lock) {
                        // Cleared before each start, so a result from the previous attempt cannot
                        // satisfy this attempt's wait.
                        attemptFinished = false;
                    }
                    startSpassIdentify();

                    // Wait for onFinished, then pause up to a second before the next attempt.
                    try {
                        synchronized (lock)
                        {
                            // Skipped when onFinished or a failed start has already run; otherwise
                            // the thread would wait for a notify that has already happened.
                            if (!attemptFinished && !finished) {
                                lock.wait();
                            }
                            lock.wait(1000);
                        }
                    } catch (InterruptedException e) {
                        // Do nothing
                    }
                }
            }
        }).start();
    }

    @Override
    public void cancel() {
        try {
            // Only the current Spass identify is cancelled. finished is not changed here, so the
            // loop stops only when onFinished or startSpassIdentify sets it.
            spassFingerprint.cancelIdentify();
        } catch (Exception e) {
            // OK to ignore this
            DeviceInfo.log("Identify: Cancel: " + e.getMessage());
        }
    }

}
