/*
 * Waits for the result of an out-of-band QR operation finished on a second device.
 * waitForResultAsync starts a Timer that, on each tick, asks the pending listener whether the user
 * canceled. If not canceled, it sends a STATUS_<operation> request and reads the status code to
 * keep polling, report pending once, or finish. cancelWait sends CANCEL_STATUS_<operation> and
 * sets the cancelled flag, which the next poll cycle turns into a CANCELED failure. Final results
 * go to OperationResultListener first and then to the completion callback. requestInFlight keeps
 * each cancel check and status request as one cycle, skipping timer ticks until the cycle ends.
 */
package com.dorrotro.android.client.appsdk_plus;

import com.google.gson.JsonObject;
import com.dorrotro.android.client.appsdk.AppSDK2;
import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.OperationType;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.metrics.Tabulator;
import com.dorrotro.android.client.utils.ICompletionCallback;
import com.dorrotro.android.client.utils.Logger;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class is for handling OOB operations which use a QRCode to scan with a second device.
 * After creating the QRCodeSession, the implementation should call {@link #waitForResultAsync(IOnQRPendingListener, ICompletionCallback)} to wait for the result. The implementation can
 * shutdown polling by calling {@link #cancelWait()}
 */
public class QRCodeSession {


    public interface IOnQRPendingListener {
         void onPending(JsonObject additionalInfo);

        /**
         * Determines the canceled status by calling the synchronous {@link #isCanceled()}.
         * {@link Tabulator#setInstance(Tabulator)} needs to be called to avoid issues with metrics.
         * @param metricsInstance Instance of metrics
         * @param callback callback to be invoked once the canceled status can be determined.
         */
        default void callIsCanceled(Tabulator metricsInstance, ICompletionCallback<Boolean> callback) {
            // Runs on the thread started by isCanceledAsync, so the metrics instance captured on
            // the caller's thread is installed here first.
            Tabulator.setInstance(metricsInstance);
            try {
                Logger.w("QRCodeSession", "Asynchronous isCanceled method is not implemented for this QRPendingListener. " +
                        "Calling synchronous version.");
                // With the default isCanceled, this throws UnsupportedOperationException, which
                // reaches the callback as an error with a null result.
                boolean canceled = isCanceled();
                callback.onComplete(canceled, null);
            } catch (Exception e) {
                // Any exception from the synchronous check is reported through the callback
                callback.onComplete(null, e);
            }
        }

        /**
         * Synchronously determines whether the QR operation has been canceled.
         * @deprecated using this method blocks a thread while waiting for callback. Use an asynchronous method with a callback.
         * @return true if the operation has been canceled.
         */
        @Deprecated
        default boolean isCanceled() {
            throw new UnsupportedOperationException("Synchronous isCanceled is not implemented");
        };

        /**
         * Invoke the callback asynchronously to determine if the QR operation has been canceled.
         * @param completionCallback callback to be invoked once the canceled status can be determined.
         */
        default void isCanceledAsync(ICompletionCallback<Boolean> completionCallback) {
            // Capture instance and pass it to callIsCanceled. Instance needs to be passed in so that metrics work with isCanceledAsync.
            Tabulator instance = Tabulator.getInstance();

            // Unless overridden, each poll tick starts a new thread for the cancel check.
            new Thread(() -> callIsCanceled(instance, completionCallback)).start();
        }
    }

    public final SessionData sessionData;
    public final String serverUrl;
    public final String oobStatusHandle;

    public final RestResponse.ModeResult modeResult;
    public final IRestClientAsync restClient;
    /**
     * Passed unchanged to every OperationResultListener call made by this session.
     */
    public final HashMap requestMap;
    public final AppSDKPlus sdk;
    public final AppSDK2.Operation operation;

    /**
     * Stays null until a final status response arrives and is replaced then.
     */
    public AuthenticationData authenticationData = null;
    /**
     * Null until waitForResultAsync runs; cancelWait takes null to mean polling has not started.
     */
    public Timer pollTimer;
    /**
     * Set by cancelWait and consumed, then reset, by the next poll cycle.
     */
    public boolean cancelled = false;
    /**
     * Ensures onPending fires only for the first pending status of this session.
     */
    public boolean pendingNotified = false;
    /**
     * volatile because it is set on the timer thread and cleared on whichever thread delivers the
     * response.
     */
    public volatile boolean requestInFlight = false;

    public QRCodeSession(AppSDKPlus sdk, SessionData sessionData, RestResponse.ModeResult modeResult,
                         AppSDK2.Operation operation, String oobStatusHandle, String serverUrl,
                         IRestClientAsync restClient, HashMap<String, String> requestMap) {
        this.modeResult = modeResult;
        this.operation = operation;
        this.sessionData = sessionData;
        this.serverUrl = serverUrl;
        this.oobStatusHandle = oobStatusHandle;
        this.restClient = restClient;
        this.requestMap = requestMap;
        this.sdk = sdk;
    }

    public AuthenticationData getAuthenticationData() {
        return authenticationData;
    }

    public RestResponse.ModeResult getModeResult() {
        return modeResult;
    }

    private void notifyCompleted(OperationResultListener.ListenerOperationType operatonType,  JsonObject result, Throwable e) {
        // Reports completion with an empty OperationData whatever the response or error holds.
        OperationResultListener.getInstance(sdk.mContext).onComplete(operatonType, new IOperationResultListener.OperationData(), requestMap);
    }

    /**
     * Cancels polling for the QR operation.
     * The result is announced through {@link OperationResultListener}
     * @throws AppSDKException
     */
    public void cancelWait() {
        // The operation name picks the enum constant, e.g. OOB_AUTH gives CANCEL_STATUS_OOB_AUTH;
        // a name with no such constant throws IllegalArgumentException, which the catch below does
        // not handle.
        OperationType operationType = OperationType.valueOf("CANCEL_STATUS_" + operation.name());
        // OOB_AUTH reports as AUTH, and every other operation reports as REG.
        OperationResultListener.ListenerOperationType opType =
                AppSDK2.Operation.OOB_AUTH.equals(this.operation) ?
                        OperationResultListener.ListenerOperationType.AUTH :
                        OperationResultListener.ListenerOperationType.REG;

        try {
            if (this.pollTimer != null) {
                // The flag is set before the request is sent, so the next poll cycle fails with
                // CANCELED even while the cancel request is still pending; the timer itself is not
                // stopped here.
                this.cancelled = true;
                RestRequest restRequest = new RestRequest().setOperation(operationType).setOobStatusHandle(this.oobStatusHandle);
                JsonObject jsonReq = restRequest.toJSON();
                RestParams params = new RestParams().setServerUrl(this.serverUrl).
                        setSessionData(this.sessionData).setSessionKeys(sdk.mSessionKeys);
                this.restClient.sendRequest(jsonReq, params,(resp, error) -> notifyCompleted(opType, resp, error));
            } else {
                // Polling has not started yet, so there is no server request to cancel.
                OperationResultListener.getInstance(sdk.mContext).onComplete(opType, new IOperationResultListener.OperationData(), requestMap);
            }
        } catch (AppSDKException e) {
            // An AppSDKException from building or sending the cancel request is reported to the
            // listeners, tagged with the cancel operation name, and then rethrown to the caller.
            OperationResultListener.getInstance(sdk.mContext).onFailure(opType,
                    e.update(null, operationType.name(), AppSDKException.SubSystem.NON_FIDO), requestMap);
            throw e;
        }
    }

    /**
     * Polls the server every two seconds for the status of the QR operation.
     *
     * @param qrPendingListener listener notified when the operation is pending and asked whether it was canceled
     * @param completionCallback callback invoked once the operation has finished or failed
     */
    public void waitForResultAsync(IOnQRPendingListener qrPendingListener, ICompletionCallback<Void> completionCallback) {
        // E.g. OOB_AUTH gives STATUS_OOB_AUTH.
        OperationType statusOperType = OperationType.valueOf("STATUS_" + operation.name());
        OperationResultListener.ListenerOperationType statusOpType =
                AppSDK2.Operation.OOB_AUTH.equals(this.operation) ?
                        OperationResultListener.ListenerOperationType.AUTH :
                        OperationResultListener.ListenerOperationType.REG;

        this.pollTimer = new Timer();
        TimerTask pollTimerTask = new TimerTask() {

            public void run() {
                // A tick that arrives while the previous check or request is still outstanding is
                // skipped; the flag is cleared in the cancel branch or in handleStatusResponse's
                // finally block.
                if (requestInFlight) {
                    return;
                }
                requestInFlight = true;
                qrPendingListener.isCanceledAsync(((canceled, error) -> pollStatus(statusOpType, statusOperType,
                        completionCallback, qrPendingListener, canceled, error)));
            }


            private void pollStatus(OperationResultListener.ListenerOperationType statusOpType,
                                    OperationType statusOperType,
                                    ICompletionCallback<Void> completionCallback,
                                    IOnQRPendingListener qrPendingListener,
                                    Boolean canceled, Throwable error) {


                // A user cancel calls cancelWait, which sets the cancelled flag used just below.
                // Listeners therefore get a CANCELED failure now and, once the cancel request
                // answers, a completion from notifyCompleted. An error from the cancel check
                // leaves canceled null, so polling carries on.
                if (canceled != null && canceled) {
                    cancelWait();
                }




                if (isCancelled()) {
                    // The flag is reset before reporting, so the session no longer counts as
                    // cancelled after this failure.
                    setCancelled(false);
                    AppSDKException e = new AppSDKException(ResultType.CANCELED);
                    OperationResultListener.getInstance(sdk.mContext).onFailure(
                            statusOpType,
                            e.update(null, statusOperType.name(), AppSDKException.SubSystem.NON_FIDO), requestMap);
                    completionCallback.onComplete(null, e);
                    getPollTimer().cancel();
                    requestInFlight = false;
                } else {
                    // Not cancelled, so ask the server for the current status of this handle.
                    RestRequest restRequest = new RestRequest().setOperation(statusOperType).setOobStatusHandle(getOobStatusHandle());
                    JsonObject jsonReq = restRequest.toJSON();
                    RestParams params = new RestParams().setServerUrl(getServerUrl()).setSessionData(getSessionData()).
                                                         setSessionKeys(sdk.mSessionKeys);
                    getRestClient().sendRequest(jsonReq, params, (resp, error1) -> handleStatusResponse(qrPendingListener, statusOpType, completionCallback, statusOperType, resp, error1));
                }
           }
           private void handleStatusResponse(IOnQRPendingListener qrPendingListener, OperationResultListener.ListenerOperationType statusOpType,
                                              ICompletionCallback<Void> completionCallback,
                                              OperationType statusOperType, JsonObject resp, Throwable error) {
               try {
                   // A transport failure is passed on with its original cause.
                   if (error != null) {
                       // Transport errors that are not AppSDKException become SERVER_ERROR with
                       // the original as cause, so every failure leaves through the single catch
                       // below.
                       throw error instanceof AppSDKException ? (AppSDKException) error
                               : new AppSDKException(ResultType.SERVER_ERROR, error);
                   }
                   RestResponse response = RestResponse.fromJSON(resp);

                   if (response.statusCode == null) {
                       Logger.e("QRCodeSession", "Server Error");
                       throw new AppSDKException(ResultType.SERVER_ERROR);
                   }

                   // A response whose id starts with CANCEL_STATUS ends polling as CANCELED.
                   if (response.id != null && response.id.startsWith("CANCEL_STATUS")) {
                       throw new AppSDKException(ResultType.CANCELED);
                   }
                   ResultType retType = response.getResultType();
                   // Any non-success result type is thrown as that type, which stops the timer in
                   // the catch.
                   if (retType != ResultType.SUCCESS) {
                       Logger.e("QRCodeSession", "Server Error: " + response.statusCode);
                       throw new AppSDKException(retType);
                   }
                   // "4005" reports pending once and keeps polling, and "4004" keeps polling
                   // silently. Any other successful code is final: the data is stored, reported
                   // and the timer stopped.
                   if (response.statusCode.equals("4005")) {
                       if (!isPendingNotified()) {
                           setPendingNotified(true);
                           qrPendingListener.onPending(response.additionalInfo);
                       }
                   } else if (!(response.statusCode.equals("4004"))) { // Authentication data received

                       setAuthenticationData(new AuthenticationData());
                       getAuthenticationData().sessionData = response.sessionData;
                       getAuthenticationData().additionalInfo = response.additionalInfo;
                       IOperationResultListener.OperationData operationData = new IOperationResultListener.OperationData();
                       // The user name, when present, goes both into profileData under "userName"
                       // and into the listener's operation data.
                       if (response.userName != null) {
                           getAuthenticationData().profileData = new HashMap<>();
                           getAuthenticationData().profileData.put("userName", response.userName);
                           operationData.username = response.userName;
                       }
                       operationData.additionalInfo = new JsonObject();
                       // pushHandle is copied only when push is a JSON object holding it, and
                       // secondDevice only when additionalInfo has a device object with an id.
                       if (response.push instanceof JsonObject && ((JsonObject) response.push).get("pushHandle") != null) {
                           operationData.additionalInfo.add("pushHandle",(((JsonObject) response.push).get("pushHandle")));
                       }
                       if (response.additionalInfo instanceof JsonObject && ((JsonObject) response.additionalInfo).get("device") != null
                               && ((JsonObject) response.additionalInfo).get("device").getAsJsonObject().get("id") != null) {
                           operationData.additionalInfo.add("secondDevice", (((JsonObject) response.additionalInfo).get("device").getAsJsonObject().get("id")));
                       }
                       // Listeners hear of success before the caller's callback, and the timer
                       // stops last.
                       OperationResultListener.getInstance(sdk.mContext).onComplete(statusOpType, operationData, requestMap);
                       completionCallback.onComplete(null, null);
                       getPollTimer().cancel();
                   }
               } catch (AppSDKException e) {
                   String msg = e.getMessage();
                   if (msg != null) {
                       Logger.e("QRCodeSession", msg, e);
                   }
                   // The failure is tagged with the status operation name before it goes to the
                   // listeners and then to the callback.
                   OperationResultListener.getInstance(sdk.mContext).onFailure(statusOpType, e.update(null, statusOperType.name(), AppSDKException.SubSystem.NON_FIDO), requestMap);
                   completionCallback.onComplete(null, e);
                   getPollTimer().cancel();
               } finally {
                   // Always cleared, so after a pending or "4004" response the next tick can start
                   // a new cycle.
                   requestInFlight = false;
               }
           }
        };
        // The first check runs at once, then with a 2000 ms delay after each run, since
        // Timer.schedule uses fixed delay.
        pollTimer.schedule(pollTimerTask, 0, 2000);
    }

    private Timer getPollTimer() {
        return pollTimer;
    }


    private SessionData getSessionData() {
        return sessionData;
    }

    private String getServerUrl() {
        return  serverUrl;
    }

    private String getOobStatusHandle() {
        return oobStatusHandle;
    }

    private IRestClientAsync getRestClient() {
        return restClient;
    }

    private void setCancelled(boolean canceled) {
        this.cancelled = canceled;
    }

    private  boolean isCancelled() {
        return cancelled;
    }

    private void setPendingNotified(boolean pendingNotified) {
        this.pendingNotified = pendingNotified;
    }

    private boolean isPendingNotified() {
        return pendingNotified;
    }

    private void setAuthenticationData(AuthenticationData authenticationData) {
        this.authenticationData = authenticationData;
    }

}
