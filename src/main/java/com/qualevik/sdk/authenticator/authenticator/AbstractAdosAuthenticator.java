/*
 * Base for ADoS authenticators. register, authenticate and the two fragment getters all run the
 * same preamble: support check, store the callback, clear the saved "extensions" bundle and apply
 * the sign-timeout extension. They then require the "ados.mode" and "dek" extensions, let an
 * "ados.lock" extension end the request with a locked failure, and finally hand off to the
 * authenticate or enroll flow chosen by mode. Lock state comes with each request, so the base
 * interface's lock and re-enroll queries throw instead. terminate sends a TerminateUI event and
 * installs a shared static handler, which notifyTerminateComplete later posts to so the caller's
 * TerminateCallback fires.
 */
package com.qualevik.sdk.authenticator.authenticator;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.qualevik.sdk.authenticator.AdosAuthenticator;
import com.qualevik.sdk.authenticator.Authenticator;
import com.qualevik.sdk.authenticator.capture.CaptureActivity;
import com.qualevik.sdk.authenticator.capture.CaptureFragment;
import com.qualevik.sdk.authenticator.common.R;
import com.qualevik.sdk.authenticator.data.StorageUtils;
import com.qualevik.sdk.authenticator.exception.FragmentInitializationException;
import com.qualevik.sdk.authenticator.util.EventHandler;

public abstract class AbstractAdosAuthenticator extends AbstractAuthenticator implements AdosAuthenticator {

    /**
     * Shared by all instances and replaced on each terminate call. notifyTerminateComplete reads
     * it, so it stays null until terminate has run once, and a later terminate redirects
     * completion to the newest callback.
     */
    static Handler handler;

    /**
     * Checks for mandatory extension to determine ADoS mode and provides value
     */
    private String getReenrollExtension(Bundle extensions) throws Exception {

        String mode = extensions.getString("ados.mode", null);
        if (mode == null) {
            throw new Exception("ADoS mode extension not provided");
        }
        // The DEK is only checked for presence; its bytes are not used further in this class.
        byte[] dek = extensions.getByteArray("dek");
        if (dek == null) {
            throw new Exception("ADoS DEK not provided");
        }
        return mode;
    }

    /**
     * Notifies ADoS Terminate method of success.
     *
     * @param delay time to wait before success notification (ms).
     */
    public static void notifyTerminateComplete(long delay) {

        // what is 0, the only code TerminateHandler answers to. Calling this before any terminate
        // throws NullPointerException because handler is still null.
        Message msg = handler.obtainMessage(0, null);

        // A zero or negative delay posts at once; e.g. 500 queues delivery about 500 ms later on
        // the handler's thread.
        if (delay < 1) {
            msg.sendToTarget();
        } else {
            handler.sendMessageDelayed(msg, delay);
        }
    }

    /**
     * The lock check runs before mode dispatch. With ados.mode "foo" and ados.lock "PERMANENT",
     * the callback receives failure 7 and no unrecognized-mode exception is thrown. A missing mode
     * or DEK still throws before the lock is looked at.
     */
    @Override
    public void authenticate(Authenticator.KeyInfo[] keyInfo, Bundle extensions, Authenticator.AuthenticatorCallback callback) throws Exception {

        if (!isSupported()) {
            throw new Exception("Not supported");
        }
        setCallback(callback);
        StorageUtils.removeBundle(getContext(), "extensions");
        processCommonExtensions(extensions);

        String mode = getReenrollExtension(extensions);

        if (handleLock(extensions, callback)) {
            return;
        }

        switch (mode) {
            case "verify":
                startAuthentication(getAuthenticate(), keyInfo, extensions, callback);
                break;
            case "enrol":
                startAuthentication(getEnroll(), keyInfo, extensions, callback);
                break;
            default:
                throw new Exception("Unrecognized ADoS mode: " + mode);
        }
    }

    /**
     * Same checks as authenticate, but failures map to codes: a missing mode or DEK becomes
     * FragmentInitializationException 2008, and any other exception becomes 2007. Returns null
     * when the lock extension has already reported failure through the callback.
     */
    @Override
    public CaptureFragment getAuthenticationFragment(Authenticator.KeyInfo[] keyInfo, Bundle extensions, Authenticator.AuthenticatorCallback callback) throws Exception {
        try {

            if (!isSupported()) {
                throw new Exception("Not supported");
            }
            setCallback(callback);
            StorageUtils.removeBundle(getContext(), "extensions");
            processCommonExtensions(extensions);

            String mode = null;
            try {
                mode = getReenrollExtension(extensions);
            } catch (Exception e) {
                throw new FragmentInitializationException(2008, e.getMessage());
            }

            if (handleLock(extensions, callback)) {
                return null;
            }

            switch (mode) {
                case "verify":
                    return getAuthenticationFragment(getAuthenticate(), keyInfo, extensions, callback);
                case "enrol":
                    return getAuthenticationFragment(getEnroll(), keyInfo, extensions, callback);
            }
            // Reached only when mode is neither value; the outer catch turns this into code 2007.
            throw new Exception("Unrecognized ADoS mode: " + mode);

        } catch (FragmentInitializationException fe) {
            throw fe;
        } catch (Exception e) {
            throw new FragmentInitializationException(2007, e.getMessage());
        }
    }

    @Override
    protected Class<?> getDefaultActivity() {
        return CaptureActivity.class;
    }

    @Override
    public Authenticator.Lock getLockState() {
        throw new UnsupportedOperationException("ADoS authenticators do not support this operation.");
    }

    /**
     * Mirrors getAuthenticationFragment with the same 2008/2007 mapping, but passes username into
     * the registration fragment for either mode.
     */
    @Override
    public CaptureFragment getRegistrationFragment(String username, Bundle extensions, Authenticator.AuthenticatorCallback callback) throws Exception {
        try {

            if (!isSupported()) {
                throw new Exception("Not supported");
            }
            setCallback(callback);
            StorageUtils.removeBundle(getContext(), "extensions");
            processCommonExtensions(extensions);

            String mode = null;
            try {
                mode = getReenrollExtension(extensions);
            } catch (Exception e) {
                throw new FragmentInitializationException(2008, e.getMessage());
            }

            if (handleLock(extensions, callback)) {
                return null;
            }

            switch (mode) {
                case "verify":
                    return getRegistrationFragment(getAuthenticate(), username, extensions, callback);
                case "enrol":
                    return getRegistrationFragment(getEnroll(), username, extensions, callback);
            }
            throw new Exception("Unrecognized ADoS mode: " + mode);

        } catch (FragmentInitializationException fe) {
            throw fe;
        } catch (Exception e) {
            throw new FragmentInitializationException(2007, e.getMessage());
        }
    }

    @Override
    public Authenticator.Type getType() {
        return Authenticator.Type.ADOS;
    }

    @Override
    protected boolean isEnrolled() throws Exception {
        throw new UnsupportedOperationException("ADoS authenticators do not support this operation.");
    }

    @Override
    public boolean isLocked() {
        throw new UnsupportedOperationException("ADoS authenticators do not support this operation.");
    }

    @Override
    public long getLockedUntil() {
        throw new UnsupportedOperationException("ADoS authenticators do not support this operation.");
    }

    /**
     * A null bundle is replaced with a new one; otherwise the caller's own bundle gains the
     * ExtHandleId entry before the event is sent.
     */
    @Override
    public void onUserAuthenticationFailed(Bundle extensions) throws Exception {
        if (extensions == null) {
            extensions = new Bundle();
        }
        extensions.putString("ExtHandleId", getHandlerId());
        EventHandler.getInstance(getContext()).send("AdosUserAuthFailed", extensions);
    }

    /**
     * ADoS applies only the sign-timeout extension here.
     */
    @Override
    protected void processCommonExtensions(Bundle extensions) throws Exception {
        processSignTimeoutExtension(extensions);
    }

    @Override
    public boolean reenroll(String message) throws Exception {
        throw new UnsupportedOperationException("ADoS authenticators do not support this operation.");
    }

    /**
     * Mode picks the flow given to startRegistration, so "verify" registers through the
     * authenticate flow and "enrol" through the enroll flow.
     */
    @Override
    public void register(String username, Bundle extensions, Authenticator.AuthenticatorCallback callback) throws Exception {

        if (!isSupported()) {
            throw new Exception("Not supported");
        }
        setCallback(callback);
        StorageUtils.removeBundle(getContext(), "extensions");
        processCommonExtensions(extensions);

        String mode = getReenrollExtension(extensions);

        if (handleLock(extensions, callback)) {
            return;
        }

        switch (mode) {
            case "verify":
                startRegistration(getAuthenticate(), username, extensions, callback);
                break;
            case "enrol":
                startRegistration(getEnroll(), username, extensions, callback);
                break;
            default:
                throw new Exception("Unrecognized ADoS mode: " + mode);
        }
    }

    @Override
    public void terminate(boolean success, Bundle data, AdosAuthenticator.TerminateCallback callback) {

        // Handler(Callback) binds to the calling thread's Looper, so terminate must run on a
        // thread that has one, and onTerminateComplete is delivered on that thread.
        handler = new Handler(new TerminateHandler(callback));

        Bundle extensions = new Bundle();
        extensions.putBoolean("AuthSuccess", success);
        extensions.putString("ExtHandleId", getHandlerId());

        // Caller data is merged after the defaults, so a data entry named AuthSuccess or
        // ExtHandleId overrides them.
        if (data != null) {
            extensions.putAll(data);
        }

        EventHandler.getInstance(getContext()).send("TerminateUI", extensions);
    }

    @Override
    public boolean unlock(String operation) throws Exception {
        throw new UnsupportedOperationException("ADoS authenticators do not support this operation.");
    }

    /**
     * Returns false when ados.lock is absent, and true after reporting failure code 7 for a known
     * lock. An unknown lock value, or a missing or non-integer wait time, throws instead of
     * failing through the callback.
     */
    private boolean handleLock(Bundle extensions, Authenticator.AuthenticatorCallback callback) throws Exception {

        String lock = extensions.getString("ados.lock", null);

        if (lock == null) {
            //no lock requested
            return false;
        }

        switch (lock) {

            case "PERMANENT":

                callback.onFailed(this, 7,
                        getContext().getString(R.string.authenticator_locked));
                return true;

            case "TEMPORARY":

                String waitTimeValue = extensions.getString("ados.lock.wait", null);
                if (waitTimeValue == null) {
                    throw new Exception("ADoS temporary lock wait time not provided");
                }

                int waitTime = 0;

                // e.g. ados.lock.wait "30" formats the temporary-lock message with 30, while "30s"
                // throws.
                try {
                    waitTime = Integer.parseInt(waitTimeValue);
                } catch (Exception e) {
                    throw new Exception("Invalid ADoS temporary lock wait time: " + waitTimeValue);
                }

                callback.onFailed(this, 7,
                        getContext().getString(R.string.authenticator_locked_temp, waitTime));
                return true;

            default:
                throw new Exception("Unrecognized ADoS lock: " + lock);
        }
    }

    /**
     * Connects the static handler to one terminate caller's callback.
     */
    class TerminateHandler implements Handler.Callback {

        AdosAuthenticator.TerminateCallback callback;

        public TerminateHandler(AdosAuthenticator.TerminateCallback callback) {
            this.callback = callback;
        }

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {

                case 0:
                    callback.onTerminateComplete();
                    return true;

                // Returning false lets Handler fall through to its own handleMessage for any other
                // code.
                default:
                    return false;
            }
        }
    }
}
