/*
 * Base fragment for an authenticator's capture screen: it reads the request (type, factor, ids,
 * keys and string-valued extensions) from its arguments and reports the outcome through the static
 * notify methods of AbstractAuthenticator and a CaptureCallback posted after a delay. Failed
 * attempts are counted in persisted preference counters, and hitting the maximum asks storage to
 * update the lock state. A successful capture makes sure the request's key exists in the
 * SecureKeyStore, creating the pair on a worker thread if needed, and then completes. STANDARD
 * requests finish at once, while ADOS requests encrypt the captured data and finish when an
 * EventHandler event with the matching handler id arrives. Managed fragments start only once
 * setMenuVisibility marks them visible; others start in onStart.
 */
package com.qualevik.sdk.authenticator.capture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.qualevik.sdk.authenticator.Authenticator;
import com.qualevik.sdk.authenticator.Authenticator.Lock;
import com.qualevik.sdk.authenticator.VerificationAttemptParameters;
import com.qualevik.sdk.authenticator.authenticator.AbstractAdosAuthenticator;
import com.qualevik.sdk.authenticator.authenticator.AbstractAuthenticator;
import com.qualevik.sdk.authenticator.authenticator.GlobalSettings;
import com.qualevik.sdk.authenticator.capture.internal.AuthErrorMessages;
import com.qualevik.sdk.authenticator.capture.internal.CdemPayloadEncryptor;
import com.qualevik.sdk.authenticator.capture.internal.ErrorMessageProvider;
import com.qualevik.sdk.authenticator.capture.internal.PayloadEncryptor;
import com.qualevik.sdk.authenticator.common.R;
import com.qualevik.sdk.authenticator.data.StorageUtils;
import com.qualevik.sdk.authenticator.util.BusyIndicator;
import com.qualevik.sdk.authenticator.util.EventHandler;
import com.qualevik.sdk.authenticator.util.EventReceiver;
import com.qualevik.sdk.authenticator.util.SharedPreference;
import com.qualevik.sdk.authenticator.util.StopWatch;
import com.qualevik.sdk.crypto.SecureKeyStore;
import com.qualevik.sdk.crypto.SecureStorageFactory;
import com.google.android.material.snackbar.Snackbar;

/**
 * Subclasses supply start(), the counter storage ids and the optional hooks, and call the
 * complete, fail and increment methods defined here.
 */
@SuppressWarnings("WeakerAccess")
public abstract class CaptureFragment extends Fragment implements VerificationAttemptParameters {
    /**
     * Each constant is turned into milliseconds by convertToMillis; MEDIUM maps to 2500.
     */
    public enum Delay 
    {
        /**
         * No delay on completing capture.
         */
        NONE,
        /**
         * A default delay of 500ms
         */
        DEFAULT,
        /**
         * A delay of 1500ms.
         */
        SHORT,
        /**
         * A value lying between {@link #SHORT} and {@link #LONG}
         */
        MEDIUM,
        /**
         * A delay of 3500ms.
         */
        LONG
    }

    /**
     * Static, so one count is shared by every capture fragment in the process. It rises on each
     * failed verification and returns to 0 when a key check succeeds for any factor other than
     * SILENT.
     */
    protected static int globalAuthAttempts = 0;

    /**
     * Event names compared in the receiver from createEventReceiver; EXT_HANDLE_ID must match
     * getHandlerID() for an event to be acted on.
     */
    public static final String EVENT_ADOS_USER_AUTH_FAILED = "AdosUserAuthFailed";
    public static final String EVENT_TERMINATE_UI = "TerminateUI";
    public static final String FLAG_AUTH_SUCCESS = "AuthSuccess";
    public static final String EXT_HANDLE_ID = "ExtHandleId";

    /**
     * Argument keys read by the getters below; EXTRA_TYPE is parsed both as Authenticator.Type and
     * as Authenticator.Factor.
     */
    public static final String EXTRA_TYPE = "extra.type";
    public static final String EXTRA_FACTOR = "extra.factor";
    public static final String EXTRA_ID = "extra.id";
    public static final String EXTRA_EXTENSIONS = "extra.extensions";
    public static final String EXTRA_KEY = "extra.key";
    public static final String EXTRA_KEY_LIST = "extra.keys";
    public static final String EXTRA_HANDLER_ID = "extra.handler.id";
    public static final String EXTRA_FRAGMENT = "extra.fragment";
    public static final String EXTRA_REGISTRATION = "extra.registration";
    public static final String EXTRA_MANAGED = "extra.managed";

    /**
     * Also subtracted from every delay handed to AbstractAuthenticator, so a 1500 ms SHORT delay
     * is passed on as 1000.
     */
    public static final int DELAY_MILLIS = 500;

    /**
     * Used when the lock.max.attempts extension is absent.
     */
    public static final int DEFAULT_MAX_ATTEMPTS = 5;

    /**
     * The host activity must implement this unless the fragment is managed; onAttach enforces
     * that.
     */
    public interface CaptureCallback
    {
        void onCaptureComplete(Bundle extensions);
        void onCaptureFailed(Bundle extensions, int authError, String message);
    }

    protected enum ExplicitPermission {
        GRANTED,
        DENIED
    }

    /**
     * Passed to reportAuthenticatorLocked; TEMPORARY carries the seconds left on the lock, the
     * others carry 0.
     */
    protected enum LockState
    {
        TEMPORARY,
        PERMANENT,
        MAX_ATTEMPTS
    }

    /**
     * Pairs a lock state with the seconds remaining; the one-argument constructor sets seconds to
     * 0.
     */
    protected class LockCheckResult
    {
        private final LockState state;
        private final int secondsUntilUnlocked;

        public LockCheckResult(LockState state, int secondsUntilUnlocked)
        {
            this.state = state;
            this.secondsUntilUnlocked = secondsUntilUnlocked;
        }

        public LockCheckResult (LockState state)
        {
            this(state, 0);
        }

        public int getSecondsUntilUnlocked()
        {
            return secondsUntilUnlocked;
        }

        public LockState getState()
        {
            return state;
        }
    }

    /**
     * Stays null for managed fragments, so the callback posts in captureComplete and captureFailed
     * are skipped for them.
     */
    protected CaptureCallback callback;
    /**
     * Collects the result info (attempts, lock flag, errors, timing, token, key data) that is
     * persisted under "extensions" and handed to callbacks.
     */
    private Bundle infoBundle = new Bundle();
    /**
     * Set by cancel() and cleared again in onStart.
     */
    private boolean cancelled;
    private ErrorMessageProvider authErrorMessages = AuthErrorMessages.getInstance();
    /**
     * Created on the thread that builds the fragment; used to post UI work and delayed callbacks,
     * including from worker threads.
     */
    protected Handler handler = new Handler();
    /**
     * Saved by the byte[] overload of completeCaptureAndRegisterKeys; the success id is shown
     * later by the ADOS terminate event.
     */
    private int failureMessageId;
    private int successMessageId;
    /**
     * Mirrors the persisted failure counter after the last increment; reset to 0 on STANDARD
     * completion or after a lock.
     */
    protected int attempts = 0;
    protected int regAttempts = 0;
    /**
     * Delay applied to the callback and to notifyTerminateComplete when an ADOS terminate event
     * reports success.
     */
    private int terminateDelayMillis;
    /**
     * Data encrypted by captureProcessor in captureComplete for non-STANDARD types.
     */
    private byte[] captureData;
    /**
     * Started in onStart and stopped into infoBundle when a capture completes or fails.
     */
    private StopWatch stopWatch = new StopWatch("info.time");
    /**
     * Used only as the monitor the visibility wait loop in setMenuVisibility sleeps on.
     */
    private Object busyLock = new Object();
    private EventReceiver eventReceiver;
	private PayloadEncryptor captureProcessor = new CdemPayloadEncryptor();

    /**
     * Volatile because the visibility wait thread and its posted runnable read these flags while
     * the UI thread changes them.
     */
    protected volatile boolean mManagedVisible = false;
    private volatile boolean destroyed = false;
    private AlertDialog overlayAlert;
    /**
     * overlayAlertShown keeps the obscured-window alert to one display until onActivityResult with
     * request code 0 clears it.
     */
    private boolean overlayDetectionActive = false;
    private boolean overlayAlertShown;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The lockStatus key overwrites the UNLOCKED value set by addFailedAttemptParams;
     * tempLockSeconds is added only for TEMPORARY.
     */
    protected void addFailedAttemptLockedParams(Bundle params, Lock lockStatus, int seconds) {
        params.putString("lockStatus", lockStatus.toString());
        if (lockStatus == Authenticator.Lock.TEMPORARY) {
            params.putInt("tempLockSeconds", seconds);
        }
    }

    /**
     * For example, max 5 and attempts 2 give attemptsRemaining 3; the fifth failure gives 0.
     */
    protected void addFailedAttemptParams(Bundle params) {
        params.putInt("attempt", attempts);
        params.putInt("attemptsRemaining", getMaxAttempts() - attempts);
        params.putInt("globalAttempt", globalAuthAttempts);
        params.putString("lockStatus", Authenticator.Lock.UNLOCKED.toString());
    }

    /**
     * The failure is reported with a zero delay, so the callback is posted without waiting.
     */
    public void cancel()
    {
        cancelled = true;
		
        // Report the capture as failed with the cancel error code.
        captureFailed(5, null, 0L);
    }

    /**
     * Does nothing once detached; managed fragments complete only while marked visible through
     * setMenuVisibility.
     */
    protected void captureComplete(Delay delay)
    {
        if (getActivity() != null && isAdded())
            if (isManaged())
            {
                if (mManagedVisible)
                    captureComplete(convertToMillis(delay));
            }
            else
                captureComplete(convertToMillis(delay));
    }

    protected void captureFailed(int error, String message, Delay delay)
    {
        captureFailed(error, message, convertToMillis(delay));
    }

    public boolean checkPermissions(String permission)
    {
        return checkPermissions(permission, 0);
    }

    /**
     * Removes the encrypted payload entries from the persisted "extensions" bundle.
     */
    public void clearCaptureData()
    {
        StorageUtils.clearKeysFromBundle(getActivity(), "extensions",
                new String[]{"capture.schemeId", "capture.iv", "capture.data", "capture.cdek"});
    }

    protected void completeCaptureAndRegisterKeys()
    {
        completeCaptureAndRegisterKeys(0, 0);
    }

    /**
     * Uses the default 500 ms delay; storage errors from the enrol count update propagate to the
     * caller.
     */
    protected void completeRegistration(int successMessageId, int failureMessageId) throws Exception
    {
        completeRegistration(successMessageId, failureMessageId, DELAY_MILLIS);
    }

    /**
     * DEFAULT falls to the default branch and gives DELAY_MILLIS (500).
     */
    protected int convertToMillis(Delay delay)
    {
        switch(delay)
        {
            case NONE: return 0;
            case SHORT: return 1500;
            case MEDIUM: return 2500;
            case LONG: return 3500;
            default: return DELAY_MILLIS;
        }
    }

    /**
     * Not a plain getter: it reads the persisted counter, adds one, writes it back and returns it,
     * so every call records another failure. A stored 2 becomes 3.
     */
    protected int getAttempts()
    {
        String counterId = getCounterStorageId();
        int attemptsCount = SharedPreference.getInt(getContext(), counterId) + 1;
        SharedPreference.putInt(getContext(), counterId, attemptsCount);
        return attemptsCount;
    }

    protected String getAuthError(int authError)
    {
        return authErrorMessages.getMessage(getContext(), authError);
    }

    public String getAuthenticatorID()
    {
        Bundle args = getArguments();
        if (args != null)
            return args.getString(EXTRA_ID);
        else
            return null;
    }

    /**
     * Extensions are stored as strings; only "true", in any case, gives true, and any other
     * present value gives false rather than def.
     */
    public boolean getBooleanExtension(String name, boolean def)
    {
        Bundle extensions = getExtensions();
        String value = null;
        if (extensions != null)
        {
            value = extensions.getString(name);
            if (value != null)
                return Boolean.valueOf(value);
        }
        return def;
    }

    /**
     * getAttempts, resetAttempts and resetAttemptsOnSuccess all key the persisted failure counter
     * by this value.
     */
    protected String getCounterStorageId()
    {
    	// The counter storage id is provided by subclasses of capture fragment.
        return "";
    }

    /**
     * Falls back to "None" when storage reports no type for this authenticator.
     */
    protected String getDataStorageType() throws Exception {
        String dataStorageType = StorageUtils.getEnrolmentStorageType(this.getContext(), this.getAuthenticatorID());
        return dataStorageType == null ? "None" : dataStorageType;
    }

    /**
     * A present value that is not numeric makes Double.valueOf throw NumberFormatException instead
     * of returning def.
     */
    public double getDoubleExtension(String name, double def)
    {
        Bundle extensions = getExtensions();
        String value = null;
        if (extensions != null)
        {
            value = extensions.getString(name);
            if (value != null)
                return Double.valueOf(value);
        }
        return def;
    }

    /**
     * def is returned both when there are no extensions and when the name has no String value.
     */
    public String getExtension(String name, String def)
    {
        Bundle extensions = getExtensions();
        if (extensions == null)
            return def;
        else
            return extensions.getString(name, def);
    }

    /**
     * Returns the live bundle from the arguments, so changes made through it (as in
     * onUserAuthenticationFailed) persist in the arguments.
     */
    protected Bundle getExtensions()
    {
        Bundle args = getArguments();
        if (args != null)
            return args.getBundle(EXTRA_EXTENSIONS);
        else
            return null;
    }

    /**
     * @return The factor type specified for the authentication request.
     */
    public Authenticator.Factor getFactor()
    {
        Authenticator.Factor factor = null;
        Bundle args = getArguments();
        if (args != null)
        {
            // The same EXTRA_TYPE value is read here and in getType; a value naming a Type but not
            // a Factor yields null here.
            String value = args.getString(EXTRA_TYPE);
            if (value != null)
            {
                try
                {
                    factor = Authenticator.Factor.valueOf(value);
                }
                catch (IllegalArgumentException ex)
                {
                    // nop - return null
                }
            }
        }
        return factor;
    }

    public float getFloatExtension(String name, float def)
    {
        Bundle extensions = getExtensions();
        String value = null;
        if (extensions != null)
        {
            value = extensions.getString(name);
            if (value != null)
                return Float.valueOf(value);
        }
        return def;
    }

    protected String getHandlerID()
    {
        Bundle args = getArguments();
        if (args != null)
            return args.getString(EXTRA_HANDLER_ID);
        else
            return null;
    }

    protected Bundle getInfoExtensions()
    {
        return infoBundle;
    }

    /**
     * Like the other typed getters, it parses a String value; non-numeric text makes
     * Integer.valueOf throw NumberFormatException.
     */
    public int getIntegerExtension(String name, int def)
    {
        Bundle extensions = getExtensions();
        String value = null;
        if (extensions != null)
        {
            value = extensions.getString(name);
            if (value != null)
                return Integer.valueOf(value);
        }
        return def;
    }

    protected String getKey()
    {
        Bundle args = getArguments();
        if (args != null)
            return args.getString(EXTRA_KEY);
        else
            return null;
    }

    protected String[] getKeyList()
    {
        Bundle args = getArguments();
        if (args != null)
            return args.getStringArray(EXTRA_KEY_LIST);
        else
            return null;
    }

    /**
     * Read on every call, so the limit follows the current extensions.
     */
    protected int getMaxAttempts()
    {
        return getIntegerExtension("lock.max.attempts", DEFAULT_MAX_ATTEMPTS);
    }

    /**
     * Appends the max-attempts notice on a new line.
     */
    protected String getNoRetriesRemainingMessage(String rawMessage)
    {
        return rawMessage + "\n" + getContext().getString(R.string.authenticator_max_attempts);
    }

    /**
     * Same read-increment-write as getAttempts, keyed by the registration counter id.
     */
    protected int getRegAttempts()
    {
        String counterId = getRegCounterStorageId();
        int attemptsCount = SharedPreference.getInt(getContext(), counterId) + 1;
        SharedPreference.putInt(getContext(), counterId, attemptsCount);
        return attemptsCount;
    }

    protected String getRegCounterStorageId()
    {
        return "";
    }

    protected StopWatch getStopWatch() {
        return stopWatch;
    }

    /**
     * @return The type specified for the authentication request.
     */
    public Authenticator.Type getType()
    {
        Authenticator.Type type = null;
        Bundle args = getArguments();
        if (args != null)
        {
            // Shares EXTRA_TYPE with getFactor; an unknown name gives null rather than an
            // exception.
            String value = args.getString(EXTRA_TYPE);
            if (value != null)
            {
                try
                {
                    type = Authenticator.Type.valueOf(value);
                }
                catch (IllegalArgumentException ex)
                {
                    // nop - return null
                }
            }
        }
        return type;
    }

    protected void incrementFailuresAndCheckForLock(Bundle verificationAttemptParams)
    {
        incrementFailuresAndCheckForLock(verificationAttemptParams, DELAY_MILLIS);
    }

    /**
     * Each call persists one more registration failure and records the new count in info.attempts.
     */
    protected void incrementRegFailures()
    {
        regAttempts = getRegAttempts();
        getInfoExtensions().putInt("info.attempts", regAttempts);
    }

    /**
     * Reflects the shared BusyIndicator, not a per-fragment flag.
     */
    protected boolean isAuthenticateWait()
    {
    	return BusyIndicator.isBusy();
    }

    protected boolean isCancelled()
    {
        // An authentication session may have been cancelled externally.
        return cancelled;
    }

    /**
     * Only String values count; a key mapped to another type reads as absent.
     */
    public boolean isExtensionPresent(String name)
    {
        Bundle extensions = getExtensions();
        return extensions != null && extensions.getString(name) != null;
    }

    /**
     * True only when added, not detached or being removed, and visible.
     */
    public boolean isFragmentUIActive() {
        return isAdded()
                && !isDetached()
                && !isRemoving()
                && isVisible();
    }

    protected boolean isManaged()
    {
        Bundle args = getArguments();
        if (args != null)
            return args.getBoolean(EXTRA_MANAGED);
        else
            return false;
    }

    protected boolean isRegistration()
    {
        Bundle args = getArguments();
        return (args != null && args.getBoolean(EXTRA_REGISTRATION, false));
    }

    /**
     * Only the third attempt warns, and only when more than three attempts are allowed: max 5
     * warns at 3, max 3 never warns.
     */
    protected boolean isWarnAttempt(int attempt)
    {
    	return getMaxAttempts() > 3 && attempt == 3;
    }

    /**
     * Request code 0 closes the overlay alert and clears the shown flag, so a later obscured touch
     * can show it again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            overlayAlert.dismiss();
            overlayAlertShown = false;
        }
    }

    /**
     * The flag is cleared so a reattached fragment is not treated as destroyed by the visibility
     * wait.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        destroyed = false;
		
		// ADOS fragments listen for server events; the receiver is registered before the managed
		// check, so managed ADOS fragments listen too.
		if (this.getType() == Authenticator.Type.ADOS)
        {
            eventReceiver = createEventReceiver();
            EventHandler.getInstance(getActivity()).register(eventReceiver);
        }
		
        // Managed fragments skip the cast and keep a null callback.
        if (isManaged())
            return;

        try
        {
            callback = (CaptureCallback) activity;
        }
        catch (ClassCastException ex)
        {
            throw new ClassCastException(activity.toString() + " must implement CaptureCallback");
        }
    }

    /**
     * Hook called on every counted failure with the new count and the isWarnAttempt result.
     */
    protected void onAttempt(int attemptNum, boolean warnRemainingCaptureAttempts) {
    }

    protected void onAuthenticateWait(boolean wait)
    {
    	setBusy(wait);
    }

    /**
     * The receiver from onAttach is unregistered here, which stops later events reaching this
     * fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
		
		if (eventReceiver != null)
            EventHandler.getInstance(getActivity()).unregister(eventReceiver);
    }

    protected void onServerAuthenticationFailed(int retriesRemaining, String message)
    {
        reportRetriesRemaining(retriesRemaining, message);
    }

    /**
     * Each start clears cancellation and restarts timing for the new session.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        cancelled = false;
        stopWatch.start();
        // Managed fragments wait for setMenuVisibility(true) to call start().
        if (!isManaged())
            start();
        // Overlay detection is read from global settings each time the fragment starts.
        overlayDetectionActive = GlobalSettings.getInstance().isOverlayDetectionEnabled();
        if (overlayDetectionActive) {
            attachOverlayTouchListener();
        }
    }

    protected void onVisible(boolean visible)
    {
    }

    /**
     * Handles a server-side rejection carried by an ADOS event; the event extras are merged into
     * the request extensions and then read back.
     */
    public void onUserAuthenticationFailed(Bundle parameters) {
        getExtensions().putAll(parameters);
        // getIntegerExtension reads Strings only, so authStatusCode and retriesRemaining must
        // arrive as String values; otherwise they count as missing.
        int statusCode = getIntegerExtension("authStatusCode", -1);

        // A missing status code fails the capture with error 2 and the default delay.
        if (statusCode == -1)
        {
            captureFailed(2, "ADoS Authentication Status Code is missing.", DELAY_MILLIS);
            return;
        }

        int retriesRemaining = getIntegerExtension("retriesRemaining", -1);
        String authError = getAuthError(statusCode);
        // Zero retries ends the capture with error 2003; a missing count (-1) shows the "try
        // again" message through onServerAuthenticationFailed.
        if (retriesRemaining == 0)
            captureFailed(2003, getNoRetriesRemainingMessage(authError), DELAY_MILLIS);
        else
            onServerAuthenticationFailed(retriesRemaining, authError);
    }

    /**
     * TEMPORARY has no case here, so the temporary-lock text reaches the user only as the
     * captureFailed message.
     */
    protected void reportAuthenticatorLocked(LockCheckResult result)
    {
        switch (result.getState())
        {
            case PERMANENT:
                showMessage(R.string.authenticator_locked, false);
                break;
            case MAX_ATTEMPTS:
                showMessage(R.string.authenticator_max_attempts, false);
                break;
        }
    }

    /**
     * Posted through handler because this is also called from the key-creation worker thread; the
     * exception is not used.
     */
    protected void reportCaptureFailed(final Exception ex, final int failureMessageId)
    {
        handler.post(new Runnable()
        {
            public void run()
            {
                showMessage(failureMessageId, false);
            }
        });
    }

    protected void reportCaptureSucceeded(final int successMessageId)
    {
        handler.post(new Runnable()
        {
            public void run()
            {
                showMessage(successMessageId, false);
            }
        });
    }

    /**
     * A count of 1 uses the singular text, above 1 the formatted count, and 0 or less the "try
     * again" text; for example, 3 gives the message plus the plural line with 3.
     */
    protected void reportRetriesRemaining(int retriesRemaining, String message)
    {
        if (retriesRemaining > 0) {
            if (retriesRemaining == 1)
                showMessage(message + "\n" + getContext().getString(R.string.retry_remaining), false);
            else
                showMessage(message + "\n" + getContext().getString(R.string.retries_remaining, retriesRemaining), false);
        }
        else
            showMessage(message + "\n" + getResources().getString(R.string.try_again), false);
    }

    /**
     * Clears the failure counter when the authenticator is now locked, so counting restarts from 1
     * after the lock.
     */
    protected boolean resetAttempts()
    {
        // If reading the lock state throws, PERMANENT is assumed, which also resets the counter.
        Lock lockState = Lock.PERMANENT;
        try {
            lockState = StorageUtils.getDefaultStorage(getContext()).getLockState(getAuthenticatorID());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (lockState == Lock.TEMPORARY || lockState == Lock.PERMANENT)
        {
            SharedPreference.putInt(getContext(), getCounterStorageId(), 0);
            return true;
        }
        return false;
    }

    /**
     * Clears the counter unconditionally on success.
     */
    protected void resetAttemptsOnSuccess()
    {
        SharedPreference.putInt(getContext(), getCounterStorageId(), 0);
    }

    protected void resetRegAttempts()
    {
        SharedPreference.putInt(getContext(), getRegCounterStorageId(), 0);
    }

    protected void setBusy(boolean busy)
    {
		if (busy)
			BusyIndicator.setBusy(getActivity(), null);
		else
			BusyIndicator.setNotBusy(getActivity());
    }

    /**
     * Used as the visible signal for managed fragments. Becoming visible calls onVisible(true) and
     * start(), at once if the UI is active, otherwise after a worker thread waits for it.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void setMenuVisibility(final boolean managedVisible)
    {
        super.setMenuVisibility(managedVisible);
        mManagedVisible = managedVisible;
        // If the UI is not active yet, a thread polls every 500 ms until it is or the fragment is
        // destroyed; no notify is issued in this class, so each wait runs its full time.
        if (mManagedVisible)
            if (isFragmentUIActive())
            {
                onVisible(true);
                start();
            }
            else
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            while (!isFragmentUIActive() && !destroyed)
                            {
                                synchronized (busyLock)
                                {
                                    busyLock.wait(500);
                                }
                            }
                        }
                        catch (Exception ex)
                        {
                            Log.e("DAON", "THREAD: " + ex.getMessage());
                        }
                        // Posted back to the handler thread, where visibility and destruction are
                        // checked again because either may have changed during the wait.
                        handler.post(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                if (mManagedVisible && !destroyed)
                                                {
                                                    onVisible(true);
                                                    start();
                                                }
                                            }
                                        }
                        );
                    }
                }).start();
        else if (isFragmentUIActive())
            onVisible(false);
    }

    /**
     * A message id of 0 means no message and shows nothing.
     */
    protected void showMessage(int messageId, boolean longDuration)
    {
        if (messageId != 0 && getActivity() != null)
            showMessage(getString(messageId), longDuration);
    }

    /**
     * The alert is stored so onActivityResult can dismiss it; its button only dismisses it and
     * does not clear overlayAlertShown.
     */
    protected void showOverlayAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.obscure_window_alert_title);
        builder.setMessage(R.string.obscure_window_alert_message);
        builder.setPositiveButton(R.string.obscure_window_positive_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        this.overlayAlert = builder.create();
        // Touches outside cannot dismiss it, so the user must press the button.
        this.overlayAlert.setCanceledOnTouchOutside(false);
        this.overlayAlert.show();
    }

    /**
     * A 200 ms vibration, skipped when detached or the device has no vibrator.
     */
    @SuppressLint("MissingPermission")
    protected void vibrate() {
        Activity activity = getActivity();

        if (activity != null) {
            Vibrator vibrator = (Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);

            if (vibrator != null && vibrator.hasVibrator()) {
                vibrator.vibrate(200);
            }
        }
    }

    /**
     * Entry point for subclasses to begin capturing; called from onStart or setMenuVisibility.
     */
    protected void start()
    {
    }

    /**
     * Hook for ADOS success events; returning false turns the success into
     * onUserAuthenticationFailed.
     */
    protected boolean validateAdosSuccessResponse(Bundle extensions)
    {
        return true;
    }

    /**
     * Checks each touch that CaptureActivity forwards for the window-obscured flag and shows the
     * overlay alert at most once until it is reset.
     */
    private void attachOverlayTouchListener() {
        CaptureActivity.MyOnTouchListener overlayListener = new CaptureActivity.MyOnTouchListener() {
            @Override
            public boolean onTouch(MotionEvent event) {
                // Obscured touches return false and others true; the alert appears only on the
                // first obscured touch.
                if ((event.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED) == MotionEvent.FLAG_WINDOW_IS_OBSCURED) {
                    if (!overlayAlertShown) {
                        showOverlayAlert();
                        overlayAlertShown = true;
                    }

                    return false;
                } else {
                    return true;
                }
            }
        };

        // Other host activities get no overlay check.
        if (this.getActivity() instanceof CaptureActivity) {
            ((CaptureActivity)this.getActivity()).registerMyOnTouchListener(overlayListener);
        }
    }

    /**
     * Finishes a successful capture. STANDARD clears stored capture data and the lock, other types
     * encrypt captureData, then the result is persisted and the handler notified.
     */
    protected void captureComplete(final long delay)
    {
    	// STANDARD success resets the in-memory count and the stored lock; lock reset errors are
    	// ignored.
    	if (getType() == Authenticator.Type.STANDARD)
    	{
    		clearCaptureData();
			attempts = 0;
            try {
                StorageUtils.getDefaultStorage(getContext()).resetLock(getAuthenticatorID());
            } catch (Exception e) {
                // do nothing
            }
    	}
    	else
    	{
            // For non-STANDARD types, captureData is encrypted with the extensions into the info
            // bundle; failure reports error 2002 and returns before any completion notice.
            try {
                captureProcessor.encrypt(captureData, this.getExtensions(), this.getInfoExtensions());
            }catch (Exception ex)
            {
                reportCaptureFailed(ex,failureMessageId);
                captureFailed(2002,ex.getMessage(),DELAY_MILLIS);
                return;
            }
    	}
        // The token is the current time in milliseconds, in string form.
        getInfoExtensions().putString("token", String.valueOf(System.currentTimeMillis()));
        stopWatch.stop(infoBundle);
        StorageUtils.setBundle(getActivity(), "extensions", infoBundle);
		// Registration and authentication notify different completion methods; the delay passed is
		// reduced by DELAY_MILLIS, so LONG's 3500 becomes 3000.
		if (isRegistration())
		{
			AbstractAuthenticator.notifyRegisterComplete(getHandlerID(), getKey(), infoBundle, delay - DELAY_MILLIS);
		}
		else
		{
			AbstractAuthenticator.notifyAuthenticateComplete(getHandlerID(), getKeyList(), infoBundle, delay - DELAY_MILLIS);
		}

        // Only STANDARD calls onCaptureComplete here; ADOS completion comes from the
        // EVENT_TERMINATE_UI handler.
        if (getType() == Authenticator.Type.STANDARD && callback != null)
        {
			handler.postDelayed(new Runnable()
			{
					public void run()
					{
						callback.onCaptureComplete(getInfoExtensions());
					}
				}, delay);
        }
    }

    /**
     * Records the error in the info bundle, notifies the handler and posts onCaptureFailed after
     * the delay; a null message is stored as is.
     */
    protected void captureFailed(final int error, final String message, long delay) {
        getInfoExtensions().putInt("info.error.code", error);
        getInfoExtensions().putString("info.error.message", message);
        // Persisting needs an activity; without one the error stays only in memory.
        if (infoBundle != null && getActivity() != null)
        {
            stopWatch.stop(infoBundle);
            StorageUtils.setBundle(getActivity(), "extensions", infoBundle);
        }
        // As with completion, DELAY_MILLIS is subtracted, so a 0 ms cancel is passed on as -500.
        AbstractAuthenticator.notifyFailed(getHandlerID(), error, message, delay - DELAY_MILLIS);

        if (callback != null)
        {
			handler.postDelayed(new Runnable()
			{
					public void run()
					{
						callback.onCaptureFailed(getInfoExtensions(), error, message);
					}
				}, delay);
        }
    }
		
    /**
     * Returns true below Android M or when granted; otherwise it starts a runtime request with
     * requestCode and returns false, and the answer arrives later through the fragment's
     * permission result.
     */
    public boolean checkPermissions(String permission, int requestCode)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;
        else
        {
            // With no activity attached, permission is treated as granted.
            if (getActivity() == null || getActivity().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED)
                return true;
            else
                requestPermissions(new String[]{permission}, requestCode);
        }
        return false;
    }

    protected void completeCaptureAndRegisterKeys(Delay delay)
    {
        completeCaptureAndRegisterKeys(convertToMillis(delay));
    }

    protected void completeRegistration(int successMessageId, int failureMessageId, Delay delay) throws Exception
    {
        completeRegistration(successMessageId, failureMessageId, convertToMillis(delay));
    }

    protected void incrementFailuresAndCheckForLock(Bundle verificationAttemptParams, Delay delay) {
        incrementFailuresAndCheckForLock(verificationAttemptParams, convertToMillis(delay));
    }

    /**
     * Builds the listener for ADOS server events; events whose handler id does not match this
     * fragment's are ignored.
     */
    private EventReceiver createEventReceiver()
    {
        return new EventReceiver()
        {
            public void onEventReceived(String eventName, Bundle extras)
            {
                if (extras != null)
					if (getHandlerID() != null && getHandlerID().equals(extras.getString(EXT_HANDLE_ID, null)))
					{
                        // Any matching event ends the busy state that ADOS key handling started.
                        onAuthenticateWait(false);
						if (eventName.equals(EVENT_ADOS_USER_AUTH_FAILED))
                        {
                            onUserAuthenticationFailed(extras);

						}
                        if (eventName.equals(EVENT_TERMINATE_UI))
                        {
							boolean authSuccess = extras.getBoolean(FLAG_AUTH_SUCCESS, false);

							// A success event that fails validateAdosSuccessResponse is handled as
							// an authentication failure and stops there.
							if (authSuccess)
								if (!validateAdosSuccessResponse(extras))
								{
									onUserAuthenticationFailed(extras);
									return;
								}

                            clearCaptureData();
                            // Success waits terminateDelayMillis; failure terminates with no
                            // delay.
                            long delay = (authSuccess ? terminateDelayMillis: 0L);
                            AbstractAdosAuthenticator.notifyTerminateComplete(delay);

                            if (authSuccess)
                            	reportCaptureSucceeded(successMessageId);

                            // For non-managed fragments onCaptureComplete is posted whether or not
                            // authSuccess is true.
                            if (!isManaged())
                                handler.postDelayed(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        callback.onCaptureComplete(getInfoExtensions());
                                    }
                                }, delay);
                        }
                    }
            }
        };
    }

    /**
     * Completes without success or failure messages.
     */
    protected void completeCaptureAndRegisterKeys(final int delay)
    {
        completeCaptureAndRegisterKeys(0, 0, delay);
    }

    /**
     * The enrol count is updated before the key check, so it changes even if key creation later
     * fails.
     */
    protected void completeRegistration(int successMessageId, int failureMessageId, int delay) throws Exception
    {
        StorageUtils.getDefaultStorage(getContext()).updateEnrollCount(getAuthenticatorID());
        completeCaptureAndRegisterKeys(successMessageId, failureMessageId, delay);
    }

    /**
     * Records one failed verification and, when the persisted count equals the maximum, updates
     * the lock and fails the capture. Example: max 5 and a stored count of 4 become 5, the lock
     * branch runs, and resetAttempts then clears the counter if storage locked it.
     */
    protected void incrementFailuresAndCheckForLock(Bundle verificationAttemptParams, final int delay)
    {
        ++globalAuthAttempts;
        // Increments and persists the counter as it reads it.
        attempts = getAttempts();
        onAttempt(attempts, isWarnAttempt(attempts));
        getInfoExtensions().putInt("info.attempts", attempts);
        Bundle bundle = new Bundle();
        if(verificationAttemptParams != null)
            bundle.putAll(verificationAttemptParams);

        addFailedAttemptParams(bundle);

        // Equality is used, so a count already past the maximum does not enter the lock branch.
        if (attempts == getMaxAttempts())
            try {
                Lock lock = StorageUtils.getDefaultStorage(getContext()).updateLock(getAuthenticatorID());
                // -1 stays as the seconds for non-temporary locks.
                int seconds = -1;
                if (lock == Lock.TEMPORARY)
                    seconds = StorageUtils.getDefaultStorage(getContext()).getTempLockTime(getAuthenticatorID());

                // Lock details overwrite the UNLOCKED status in the bundle before it is sent.
                addFailedAttemptLockedParams(bundle, lock, seconds);
                AbstractAuthenticator.notifyVerificationAttemptFailed(getHandlerID(), bundle, 0L);

                // info.locked is true only for TEMPORARY or PERMANENT; any other lock value is
                // reported as max attempts reached (error 2003).
                boolean locked = lock == Lock.TEMPORARY || lock == Lock.PERMANENT;
                getInfoExtensions().putBoolean("info.locked", locked);
                if (lock == Lock.TEMPORARY)
                {
                    reportAuthenticatorLocked(new LockCheckResult(LockState.TEMPORARY, seconds));
                    captureFailed(7, getString(R.string.authenticator_locked_temp, seconds), delay);
                }
                else if (lock == Lock.PERMANENT)
                {
                    reportAuthenticatorLocked(new LockCheckResult(LockState.PERMANENT));
                    captureFailed(7, getString(R.string.authenticator_locked), delay);
                }
                else
                {
                    reportAuthenticatorLocked(new LockCheckResult(LockState.MAX_ATTEMPTS));
                    captureFailed(2003, getString(R.string.authenticator_max_attempts), delay);
                }
            } catch (Exception e) {
                // Storage errors during locking fail the capture with error 2001.
                captureFailed(2001, e.getMessage(), delay);
            }
        else
            AbstractAuthenticator.notifyVerificationAttemptFailed(getHandlerID(), bundle, 0L);
        // Runs after every failure, locked or not.
        if (resetAttempts())
            attempts = 0;
    }

    /**
     * Null or empty messages are dropped; longDuration keeps the Snackbar up until dismissed.
     */
    protected void showMessage(String message, boolean longDuration)
    {
        if(message != null && message.length() > 0)
        {
            if (getActivity() != null) {
                // Attached to the activity's content root.
                Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), message, (longDuration ? Snackbar.LENGTH_INDEFINITE : Snackbar.LENGTH_LONG));
                // Allow for long messages to be displayed
                ((TextView) snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text)).setMaxLines(5);
                snackbar.show();
            }
        }
    }

    protected void completeCaptureAndRegisterKeys(int successMessageId, int failureMessageId)
    {
        completeCaptureAndRegisterKeys(successMessageId, failureMessageId, DELAY_MILLIS);
    }
	
		/**
		 * Same attach and visibility guard as captureComplete(Delay); uses a non-short-circuit &,
		 * so isAdded() is always evaluated.
		 */
		protected void completeCaptureAndRegisterKeys(int successMessageId, int failureMessageId, Delay delay)
    {
			// Detached fragments do nothing; managed ones proceed only while visible.
			if ((getActivity() != null) & isAdded())
				if (isManaged())
				{
					if (mManagedVisible)
						completeCaptureAndRegisterKeys(successMessageId, failureMessageId, convertToMillis(delay));
				}
				else
					completeCaptureAndRegisterKeys(successMessageId, failureMessageId, convertToMillis(delay));
    }
		
    /**
     * Makes sure the request key exists in the key store, then completes. An existing key or no
     * key completes on this thread; a missing key is created on a worker thread.
     */
    protected void completeCaptureAndRegisterKeys(final int successMessageId, final int failureMessageId, final int delay)
    {
        boolean waitStarted = false;

        try
        {
            Bundle bundle = new Bundle();

            // Key store settings: EC keys, plus the optional keyStoreOrder extension.
            bundle.putString("key.property.algorithm", "EC");

            String keyStoreOrder = this.getExtension("keyStoreOrder", null);

            if(keyStoreOrder != null) {
                bundle.putString("keyStoreOrder", keyStoreOrder);
            }

            final SecureKeyStore keyStore = SecureStorageFactory.getKeyStoreInstance(getContext(), bundle);

            // ADOS stays busy after this method returns; the event receiver clears it when the
            // server answers.
            if (getType() == Authenticator.Type.ADOS)
            {
                waitStarted = true;
	            onAuthenticateWait(true);
            }

            // A null key skips key creation and goes straight to completion.
            if (getKey() == null || keyStore.hasKey(getKey()))
            {
                // Any successful check resets the shared global count, except for the SILENT
                // factor.
                if(getFactor() != Authenticator.Factor.SILENT) {
                    globalAuthAttempts = 0;
                }
	            // STANDARD clears its failure counter and busy state and shows the success message
	            // before completing.
	            if (getType() == Authenticator.Type.STANDARD)
	            {
					resetAttemptsOnSuccess();
	                onAuthenticateWait(false);
	                reportCaptureSucceeded(successMessageId);
	            }
                captureComplete(delay);
            }
            else
            {
                // Show the busy state while the key pair is created on a background thread.
                if (getType() == Authenticator.Type.STANDARD)
                {
                    waitStarted = true;
                    onAuthenticateWait(true);
                }
                // Runs off the UI thread; UI messages are posted through handler by the report
                // methods.
                Runnable runnable = new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            Bundle bundle = new Bundle();

                            String attestationChallenge = getExtension("key.attestation.challenge", null);

                            if(attestationChallenge != null) {
                                // The challenge is Base64 text in the extensions and is passed to
                                // key creation as bytes.
                                bundle.putByteArray("key.property.attestation.challenge", Base64.decode(attestationChallenge, Base64.DEFAULT));
                            }

                            keyStore.createKeyPair(getKey(), bundle);

                            if (attestationChallenge != null) {

                                // When a challenge was given, attestation data is stored; a fixed
                                // marker value is stored if the key store returns none.
                                final String keyAttestationData = keyStore.getKeyAttestationData(getKey());

                                if (keyAttestationData != null) {
                                    getInfoExtensions().putString("key.attestation", keyAttestationData);
                                } else {
                                    getInfoExtensions().putString("key.attestation", "p");
                                }

                            }

                            // Key store and data store types are recorded for the result.
                            getInfoExtensions().putString("keyStoreType", keyStore.getType());
                            getInfoExtensions().putString("dataStoreType", getDataStorageType());

                            if (getType() == Authenticator.Type.STANDARD)
                            {
                                onAuthenticateWait(false);
                                reportCaptureSucceeded(successMessageId);
                            }
                            captureComplete(delay);
                        }
                        catch (final Exception ex)
                        {
                            // Worker failures use error 2002 with the default delay rather than
                            // the requested one.
                            onAuthenticateWait(false);
                            reportCaptureFailed(ex, failureMessageId);
							captureFailed(2002, ex.getMessage(), DELAY_MILLIS);
                        }
                    }
                };
                new Thread(runnable).start();
            }
        }
        catch (final Exception ex)
        {
            // The busy state is cleared only if this call set it.
            if (waitStarted)
            	onAuthenticateWait(false);
            reportCaptureFailed(ex, failureMessageId);
            captureFailed(2002, ex.getMessage(), DELAY_MILLIS);
        }
    }

    protected void completeCaptureAndRegisterKeys(byte[] data, int successMessageId, int failureMessageId)
    {
        completeCaptureAndRegisterKeys(data, successMessageId, failureMessageId, DELAY_MILLIS);
    }

    protected void completeCaptureAndRegisterKeys(byte[] data, int successMessageId, int failureMessageId, Delay delay)
    {
        completeCaptureAndRegisterKeys(data, successMessageId, failureMessageId, convertToMillis(delay));
    }

    /**
     * Sets up state for the later completion, then delegates with a zero delay, so captureComplete
     * runs at once and the saved delay applies only to the ADOS terminate event.
     */
    protected void completeCaptureAndRegisterKeys(byte[] data, int successMessageId, int failureMessageId, int delay)
    {
		// Kept for captureComplete and the ADoS terminate event.
		terminateDelayMillis = delay; 
		captureData = data;

        this.failureMessageId = failureMessageId;
        this.successMessageId = successMessageId;

        completeCaptureAndRegisterKeys(successMessageId, failureMessageId, 0);
    }
}
