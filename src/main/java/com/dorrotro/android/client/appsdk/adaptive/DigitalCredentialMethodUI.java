/*
 * Runs the Digital Credential adaptive method by turning the server-reported method state into UI
 * actions. An available offer or presentation is handed to the live data, waiting states re-arm a
 * timer, and completed states report success. PollingLifecycleObserver does the polling: after
 * each poll() it waits two seconds on the main thread, then reports OP_UPDATE through its
 * callback, but only while the process is in the foreground. The observer is created by
 * startPolling, registered with the process lifecycle on the main thread, and removed again by
 * cancel or by a completed issuance.
 */
package com.dorrotro.android.client.appsdk.adaptive;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.gson.JsonObject;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.appsdk_plus.SessionData;
import com.dorrotro.android.client.utils.ICompletionCallback;
import com.dorrotro.android.client.utils.Logger;

import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.List;

/**
 * The DigitalCredentialMethodUI class implements UI operations for the Digital Credential
 * adaptive method. This class provides default implementation.
 */
public class DigitalCredentialMethodUI extends MethodUI{
    /**
     * Identifier for Digital Credential method type.
     */
    public final static String DIGITAL_CREDENTIAL_TYPE = "Digital Credential";
    /**
     * Used only to reach the main-thread executor when adding and removing the lifecycle observer.
     */
    public final Context context;
    /**
     * The session data associated with the current operation.
     */
    public final SessionData sessionData;
    /**
     * Must be set through setLiveData before finishAsync or an offer or completion state is
     * handled, since those paths call it without a null check.
     */
    public IDigitalCredentialLiveData liveData;
    /**
     * Most recent callback from getInitDataAsync or getUpdateDataUIAsync; cancel and startPolling
     * report through it, so each later call changes where those reports go.
     */
    public ICompletionCallback callback = null;

    /**
     * Null until startPolling creates it, and null again once unregisterLifecycleObserver has run
     * on the main thread.
     */
    public PollingLifecycleObserver pollingObserver;

    public DigitalCredentialMethodUI(Context context, HashMap<String, String> constraints, SessionData sessionData) {
        this.context = context;
        this.sessionData = sessionData;
    }

    /**
     * Cancels the operation and notifies the caller with an OP_CANCEL state.
     */
    public void cancel() {
        // Polling stops before OP_CANCEL is reported, so no queued OP_UPDATE is delivered after
        // the cancel.
        stopObserverPolling();

        if (callback != null) {
            callback.onComplete(IMethodUI.OperationState.OP_CANCEL, null);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void finishAsync(AdaptiveMethod method, ICompletionCallback<Void> callback) {
        Logger.d("DigitalCredentialMethodUI", "finishAsync for Digital Credential method");
        // The caller's callback completes right after liveData.onFinish, with no result and no
        // error.
        liveData.onFinish();
        callback.onComplete(null, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void getInitDataAsync(List<AdaptiveMethod> methods,
                                 AdaptiveMethod ongoingMethod,
                                 IMethodUI.OperationType operation,
                                 ICompletionCallback<IMethodUI.OperationState> callback) {
        this.callback = callback;
        mOperationType = operation;
        // Completes at once with OP_UPDATE; no UI is shown at this stage.
        callback.onComplete(IMethodUI.OperationState.OP_UPDATE, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SessionData getSessionData() {
        return sessionData;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void getUpdateDataUIAsync(AdaptiveMethod method,
                                     ICompletionCallback<IMethodUI.OperationState> callback) {
        this.callback = callback;
        String offer = null;
        // method.state selects the action, but the offer itself is read from mOngoingMethod.data.
        // For example, CREDENTIAL_OFFERED during REGISTRATION with a credentialOffer entry passes
        // that string to the live data; without the entry, offer stays null and execution falls
        // into the waiting cases.
        switch (method.state) {
            case "PRESENTATION_DEFINED":
            case "CREDENTIAL_OFFERED":
                if (mOperationType == OperationType.REGISTRATION) {
                    // Registration
                    JsonObject data = mOngoingMethod != null ? mOngoingMethod.data : null;
                    if (data != null && data.has("credentialOffer")) {
                        offer = mOngoingMethod.data.get("credentialOffer").getAsString();
                    }
                } else {
                    // Authentication
                    JsonObject data = mOngoingMethod != null ? mOngoingMethod.data : null;
                    if (data != null && data.has("presentation")) {
                        offer = mOngoingMethod.data.get("presentation").getAsString();
                    }
                }

                if (offer != null) {
                    liveData.onOperationStartedAsync(mOperationType, offer, (result, ex) -> onOperationStartedResult(callback, result, ex));
                    break;
                }
                // Fall through to polling when there is no offer
            case "TOKEN_REQUEST_RECEIVED":
            case "PRESENTATION_REQUEST_RECEIVED":
            case "PRESENTATION_VERIFIED":
            case "PRESENTATION_PROCESSED":
            case "CREDENTIAL_REQUEST_RECEIVED":
                Logger.d("DigitalCredentialMethodUI", "Waiting for the wallet app to process credential offer");
                // Only re-arms an observer that already exists; before startPolling has run
                // nothing is scheduled here and the callback is not completed.
                if (pollingObserver != null) {
                    pollingObserver.poll();
                }
                break;
            case "CREDENTIAL_ACCEPTED":
            case "PRESENTATION_VERIFICATION_SUCCEEDED":
            case "CREDENTIAL_ISSUED":
                Logger.d("DigitalCredentialMethodUI", "Digital Credential issuance completed");
                liveData.onOperationCompletedAsync(ResultType.SUCCESS, null, (result, ex) -> onIssuanceCompleted(callback, result, ex));
                break;
            default:
                callback.onComplete(null, new IllegalArgumentException("Unknown state for Digital Credential method: " + method.state));
        }

        // Runs after every branch, so the data and state just handled are cleared and a later call
        // cannot pick up the same offer again.
        if (mOngoingMethod != null) {
            mOngoingMethod.data = null;
            mOngoingMethod.state = null;
        }
    }

    /**
     * Associates the given live data with this UI class, enabling communication with the wallet app via data.
     *
     * @param liveData the live data to use for communication with the wallet app.
     */
    public void setLiveData(IDigitalCredentialLiveData liveData) {
        this.liveData = liveData;
    }

    /**
     * Start polling the server to see if the wallet has processed the Digital Credential
     * offer.
     */
    public void startPolling() {
        // The stored callback serves both the observer, when it is created here, and the immediate
        // OP_UPDATE.
        ensureObserverAndPoll(callback);
        if (callback != null) {
            callback.onComplete(IMethodUI.OperationState.OP_UPDATE, null);
        }
    }

    public final void ensureObserverAndPoll(ICompletionCallback<IMethodUI.OperationState> callback) {
        if (pollingObserver == null) {
            // The observer keeps the callback given now; later changes to the callback field do
            // not reach it.
            pollingObserver = new PollingLifecycleObserver(callback);
            // Lifecycle observers must be added on the main thread, so registration is posted, and
            // poll() below may run before the observer is registered; the handler runs on the main
            // looper either way.
            ContextCompat.getMainExecutor(context).execute(this::registerLifecycleObserver); // Ensure on main thread
        }
        pollingObserver.poll();
    }

    public final void registerLifecycleObserver() {
        ProcessLifecycleOwner.get().getLifecycle().addObserver(pollingObserver);
    }

    public final void unregisterLifecycleObserver() {
        if (pollingObserver != null) {
            ProcessLifecycleOwner.get().getLifecycle().removeObserver(pollingObserver);
            pollingObserver = null;
        }
    }

    public final void stopObserverPolling() {
        if (pollingObserver != null) {
            pollingObserver.stopPolling();
            // Polling stops at once, but the observer is removed and the field cleared only when
            // the posted task runs, so pollingObserver can still be non-null for a short time.
            ContextCompat.getMainExecutor(context).execute(this::unregisterLifecycleObserver); // Ensure on main thread
        }
    }

    public static class PollingLifecycleObserver implements LifecycleEventObserver {
        public final ICompletionCallback callback;
        /**
         * A single Runnable instance, so removeCallbacks can find and drop pending posts of it.
         */
        public final Runnable pollRunnable = this::pollServer;
        public final Handler handler = new Handler(Looper.getMainLooper());
        public boolean polling = false;
        public boolean inForeground;

        public PollingLifecycleObserver(ICompletionCallback<IMethodUI.OperationState> callback) {
            this.callback = callback;
            // The initial foreground flag comes from the current process state: STARTED or RESUMED
            // counts as foreground.
            inForeground = ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
        }

        /**
         * Does not reschedule itself: each poll() yields at most one OP_UPDATE, so polling repeats
         * only when poll() is called again.
         */
        public final void pollServer() {
            if (polling && inForeground) {
                Logger.d("DigitalCredentialMethodUI", "Polling server...");
                callback.onComplete(IMethodUI.OperationState.OP_UPDATE, null);
            } else {
                Logger.d("DigitalCredentialMethodUI", "App is in background. Deferring poll until it is in the foreground.");
            }
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            // Returning to the foreground posts an immediate run if polling is on, which replaces
            // a run dropped or skipped in the background; going to the background removes the
            // pending delayed run.
            if (event == Lifecycle.Event.ON_START) {
                inForeground = true;
                Logger.d("DigitalCredentialMethodUI", "App is in foreground. Resume polling if needed.");
                if (polling) {
                    handler.post(pollRunnable);
                }
            } else if (event == Lifecycle.Event.ON_STOP) {
                inForeground = false;
                Logger.d("DigitalCredentialMethodUI", "App is in background. Pause polling.");
                handler.removeCallbacks(pollRunnable);
            }
        }

        public void poll() {
            polling = true;
            // Clearing first keeps at most one pending run, so two poll() calls within two seconds
            // restart the 2000 ms delay rather than giving two updates.
            handler.removeCallbacks(pollRunnable); // In case there is an existing poll in progress
            handler.postDelayed(pollRunnable, 2000);
        }

        public void stopPolling() {
            polling = false;
            handler.removeCallbacks(pollRunnable);
        }
    }

    /**
     * On success it only logs and leaves the callback uncompleted. It is static because it uses no
     * instance state.
     */
    public static void onOperationStartedResult(ICompletionCallback callback, Void result, Throwable exception) {
        if (exception != null) {
            callback.onComplete(null, exception);
            return;
        }

        Logger.d("DigitalCredentialMethodUI", "Waiting for the wallet app to process credential offer");
    }

    /**
     * An error from the live data is forwarded unchanged and polling keeps running; on success
     * polling is stopped before OP_SUCCESS is reported.
     */
    public final void onIssuanceCompleted(ICompletionCallback callback, Void result, Throwable exception) {
        if (exception != null) {
            callback.onComplete(null, exception);
            return;
        }

        stopObserverPolling();

        callback.onComplete(IMethodUI.OperationState.OP_SUCCESS, null);
    }
}
