package com.dorrotro.android.client.appsdk.adaptive;

import android.content.Context;

import com.google.gson.JsonObject;
import com.dorrotro.android.client.appsdk.AppSDK2;
import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.ResultContainer;
import com.dorrotro.android.client.appsdk_plus.AppSDKPlus;
import com.dorrotro.android.client.appsdk_plus.AppSdkPlusConfig;
import com.dorrotro.android.client.appsdk_plus.IRestClientAsync;
import com.dorrotro.android.client.appsdk_plus.RestClientFactoryAsync;
import com.dorrotro.android.client.appsdk_plus.RestParams;
import com.dorrotro.android.client.appsdk_plus.SessionData;
import com.dorrotro.android.client.metrics.Tabulator;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.CorrelationIdHelper;
import com.dorrotro.android.client.utils.ICompletionCallback;
import com.dorrotro.android.client.utils.ProgressIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Client for Adaptive Authentication.
 */
public class AdaptiveCore {
    public final AppSdkPlusConfig config;
    public final IRestClientAsync restClient;

    public static final String NETWORK_TIME = "networkTime";
    public static final String FAILURE_REASON = "failureReason";

    // Possible reasons of failure
    public static final String INVALID_INIT_ADAPTIVE = "invalidInitAdaptive";
    public static final String INVALID_VERIFY = "invalidVerify";

    public final AppSdkPlusConfig getConfig() {
        return config;
    }

    public AdaptiveCore(Context context, AppSdkPlusConfig config) {
        this.config = config;
        // The REST client is built from the application context, so this object does not keep a
        // caller's activity.
        this.restClient = RestClientFactoryAsync.getInstance().createRestClient(context.getApplicationContext(), config.restClientParams);
    }

    /**
     * Returns null for a null exception. Response id and method override the request's; the
     * operation comes only from the request.
     */
    public static AppSDKException decorateException(AppSDKException adaptiveException, AdaptiveRequest request, AdaptiveResponse response) {
        if (adaptiveException == null) {
            return null;
        }

        String id = null;
        String operation = null;
        AdaptiveMethod method = null;

        if (request != null) {
            id = request.id;
            operation = request.operation.name();
            method = request.method;
        }
        if (response != null) {
            id = response.id;
            method = response.method;
        }
        AdaptiveErrorInfoHelper.setAdaptiveMethod(adaptiveException, method);

        adaptiveException.update(id, operation, AppSDKException.SubSystem.ADAPTIVE_ENGINE);
        return adaptiveException;
    }

    public static void recordMetrics(Tabulator tabulator, AdaptiveRequest request, AdaptiveResponse response) {
        if (tabulator != null) {
            // The timer is stopped before anything else, so a failed or empty response still ends
            // the measurement.
            long requestTime = tabulator.endTimer(NETWORK_TIME);     // Stop timer here in case an error occurs
            if (response != null && response.serverProcessingTime != null) {
                // Server processing time is subtracted, e.g. a total of 800 with server time 300
                // records 500 as network time.
                requestTime -= response.serverProcessingTime;
                tabulator.updateMetric(NETWORK_TIME, requestTime);
            }
            if (response != null) {
                AdaptiveStatus adaptiveStatus = AdaptiveStatus.fromErrorCode(response.statusCode);
                // Any status other than SUCCESS or INCOMPLETE, PARTIAL_SUCCESS included, counts as
                // a failure.
                switch (adaptiveStatus) {
                    case SUCCESS:
                    case INCOMPLETE:
                        // OK - no metrics to report at this time
                        break;
                    default:
                        // Only the two metered operations set a failure reason; request must be
                        // non-null whenever a response is given.
                        if (request.operation == AdaptiveOperation.INIT_ADAPTIVE) {
                            tabulator.setMetricText(FAILURE_REASON, INVALID_INIT_ADAPTIVE);
                        } else if (request.operation == AdaptiveOperation.VERIFY) {
                            tabulator.setMetricText(FAILURE_REASON, INVALID_VERIFY);
                        }
                        break;
                }
            }
        }
    }

    /**
     * The tabulator is restored before the callback so the callback sees this request's metrics.
     */
    public static void onRestResponse(Tabulator tabulator, AdaptiveRequest request, ICompletionCallback<AdaptiveResponse> completionCallback, JsonObject jsonResponse, Throwable exception) {
        final AdaptiveResponse response;
        Tabulator.setInstance(tabulator);
        try {
            if (exception != null) {
                recordMetrics(tabulator, request, null);
                completionCallback.onComplete(null, exception);
                return;
            }
            response = AdaptiveResponse.fromJson(jsonResponse);
            recordMetrics(tabulator, request, response);
            completionCallback.onComplete(response, null);
        } finally {
            // Balances incCounter() in sendRequest, even when parsing or the callback throws.
            ProgressIndicator.getInstance().decCounter();
        }
    }

    /**
     * <b>Deprecated</b> Deletes a registered AdaptiveMethod from the server.
     * Method can be blocking - do not call from UI thread.
     *
     * @param sessionData the session data
     * @param method the method to delete
     * @param extras the optional extras
     */
    @Deprecated
    public void deleteMethod(SessionData sessionData, AdaptiveMethod method, HashMap<String, String> extras) {
        ArrayList<AdaptiveMethod> methods = new ArrayList<>();
        methods.add(method);
        ResultContainer<AdaptiveResponse> resultContainer = new ResultContainer<>();
        // Blocks until the callback fills the container; the response itself is discarded.
        deleteMethodsAsync(sessionData, methods, extras, resultContainer::set);
        resultContainer.get();
    }

    /**
     * Asynchronously deletes a registered AdaptiveMethod from the server.
     * Method cannot be blocking - may call from UI thread.
     *
     * @param sessionData        the session data
     * @param method             the method to delete
     * @param extras             the optional extras
     * @param completionCallback the callback to handle the completion
     */
    public void deleteMethodAsync(SessionData sessionData, AdaptiveMethod method, HashMap<String, String> extras, ICompletionCallback<AdaptiveResponse> completionCallback) {
        ArrayList<AdaptiveMethod> methods = new ArrayList<>();
        methods.add(method);
        deleteMethodsAsync(sessionData, methods, extras, completionCallback);
    }

    /**
     * <b>Deprecated</b> Deletes a list of registered AdaptiveMethods from the server.
     * Method can be blocking - do not call from UI thread.
     *
     * @param sessionData the session data
     * @param methods the list of methods to delete
     * @param extras the optional extras
     */
    @Deprecated
    public void deleteMethods(SessionData sessionData, List<AdaptiveMethod> methods, HashMap<String, String> extras) {
        ResultContainer<AdaptiveResponse> resultContainer = new ResultContainer<>();
        deleteMethodsAsync(sessionData, methods, extras, resultContainer::set);
        resultContainer.get();
    }

    /**
     * Asynchronously deletes a list of registered AdaptiveMethods from the server.
     * Method cannot be blocking - may call from UI thread.
     *
     * @param sessionData        the session data
     * @param methods            the list of method to delete
     * @param extras             the extras
     * @param completionCallback the callback to handle the completion
     */
    public void deleteMethodsAsync(SessionData sessionData, List<AdaptiveMethod> methods, HashMap<String, String> extras, ICompletionCallback<AdaptiveResponse> completionCallback) {
        // The caller's method list is updated in place with server data when the delete succeeds.
        final AdaptiveRequest request = new AdaptiveRequest();
        request.operation = AdaptiveOperation.DELETE_METHODS;
        request.methods = methods;
        request.sessionData = sessionData;
        request.id = CorrelationIdHelper.generateCorrelationId(extras);
        // Captured on the calling thread so the completion handler can restore it.
        Tabulator tabulator = Tabulator.getInstance();
        sendRequest(request, extras,
                (response, e) -> onMethodsDeleted(tabulator, request, completionCallback, methods, response, e));
    }

    /**
     * <b>Deprecated</b> Gets the list of all sequences available to the user.
     * Method can be blocking - do not call from UI thread.
     *
     * @param extras - the optional extras
     * @param activity the proxy activity
     * @param sessionData the session data
     * @return the list of sequences
     */
    @Deprecated
    public AdaptiveResponse getAllSequences(HashMap<String, String> extras, ActivityProxy activity, SessionData sessionData) {
        ResultContainer<AdaptiveResponse> resultContainer = new ResultContainer<>();
        getAllSequencesAsync(extras, activity, sessionData, resultContainer::set);
        return resultContainer.get().data;
    }

    /**
     * First runs a local AppSDK2 auth init without policy check, then sends its message as
     * INIT_ADAPTIVE with the getAllSequences option. activity must be non-null.
     */
    public void getAllSequencesAsync(HashMap<String, String> extras, ActivityProxy activity, SessionData sessionData, ICompletionCallback<AdaptiveResponse> completionCallback) {
        final AdaptiveRequest request = new AdaptiveRequest();
        request.operation = AdaptiveOperation.INIT_ADAPTIVE;
        request.sessionData = sessionData;
        request.id = CorrelationIdHelper.generateCorrelationId(extras);
        request.option = "getAllSequences";
        final AppSDK2 appsdk2;
        try {
            AppSDK2.RPData rpData = new AppSDK2.RPData().
                    setCallerActivityProxy(activity).
                    setCheckPolicy(false).
                    setRemote(false);
            AppSDKPlus.initRpDataWithExtras(rpData, extras);
            appsdk2 = new AppSDK2(activity.getApplicationContext(), config.protocolType);
            appsdk2.initOperationAsync(AppSDK2.Operation.AUTH, rpData,
                    (responseData, e) -> onAuthOperationDone(request, extras, completionCallback, responseData, e));
        } catch (AppSDKException e) {
            // A failed init never reaches the server; the error carries the request id and
            // operation.
            completionCallback.onComplete(null, decorateException(e, request, null));
            return;
        }
    }

    /**
     * <b>Deprecated</b> Gets the list of user's method supported by the client.
     * Method can be blocking - do not call from UI thread.
     *
     * @param sessionData the session data
     * @param extras the extras
     * @return the list of supported methods
     */
    @Deprecated
    public List<AdaptiveMethod> getMethods(SessionData sessionData, HashMap<String, String> extras) {
        ResultContainer<List<AdaptiveMethod>> resultContainer = new ResultContainer<>();
        getMethodsAsync(sessionData, extras, resultContainer::set);
        return resultContainer.get().data;
    }

    /**
     * Asynchronously gets the list of user's method supported by the client.
     * Method cannot be blocking - may call from UI thread.
     *
     * @param sessionData        the session data
     * @param extras the extras
     * @param completionCallback the callback to handle the completion
     */
    public void getMethodsAsync(SessionData sessionData, HashMap<String, String> extras, ICompletionCallback<List<AdaptiveMethod>> completionCallback) {
        final AdaptiveRequest request = new AdaptiveRequest();
        request.operation = AdaptiveOperation.LIST_METHODS;
        request.sessionData = sessionData;
        request.id = CorrelationIdHelper.generateCorrelationId(extras);
        Tabulator tabulator = Tabulator.getInstance();
        sendRequest(request, extras,
                (response, e) -> onMethodsListed(tabulator, request, completionCallback, response, e));
    }

    public final void sendRequest(AdaptiveRequest request, HashMap<String, String> extras, ICompletionCallback<AdaptiveResponse> completionCallback) {
        Tabulator tabulator = null;
        // Only INIT_ADAPTIVE and VERIFY are metered; other requests pass a null tabulator, so
        // recordMetrics does nothing for them.
        if (request.operation == AdaptiveOperation.INIT_ADAPTIVE || request.operation == AdaptiveOperation.VERIFY) {
            /* metrics are collected only for authentication requests */
            tabulator = Tabulator.getInstance();
            /* measure network time of the request */
            tabulator.startTimer(NETWORK_TIME);
        }

        String serverURL = config.authServerURL;
        // Every operation sets this flag to TRUE or FALSE, so unboxing here never meets null.
        if (request.operation.usesRegistrationServer)
            serverURL = config.regServerURL;

        RestParams params = new RestParams().setServerUrl(serverURL).setExtras(extras);
        // Every path after this must call decCounter() exactly once: the finally in onRestResponse
        // or the catch below.
        ProgressIndicator.getInstance().incCounter();

        final Tabulator finalTabulator = tabulator;

        try {
            restClient.sendRequest(request.toJSON(), params,
                    (jsonObject, exception) -> onRestResponse(finalTabulator, request, completionCallback, jsonObject, exception));
        } catch (RuntimeException e) {
            Tabulator.setInstance(tabulator);
            try {
                recordMetrics(tabulator, request, null);
                completionCallback.onComplete(null, e);
            } finally {
                ProgressIndicator.getInstance().decCounter();
            }
        }
    }

    public final void onAuthOperationDone(AdaptiveRequest request, HashMap<String, String> extras, ICompletionCallback<AdaptiveResponse> completionCallback, AppSDK2.ResponseData responseData, Throwable e) {
        Tabulator tabulator = Tabulator.getInstance();
        // The message from the local auth operation becomes the body of the server request.
        request.message = responseData.message;
        sendRequest(request, extras,
                (response, e2) -> onRequestComplete(tabulator, request, completionCallback, response, e2));
    }

    public final void onRequestComplete(Tabulator tabulator, AdaptiveRequest request, ICompletionCallback<AdaptiveResponse> completionCallback, AdaptiveResponse response, Throwable e) {
        Tabulator.setInstance(tabulator);
        if (e != null) {
            // Only AppSDKException is decorated; other throwables are passed through unchanged.
            completionCallback.onComplete(null, e instanceof AppSDKException ? decorateException((AppSDKException)e, request, null) : e);
            return;
        }
        completionCallback.onComplete(response, null);
    }

    public final void onMethodsDeleted(Tabulator tabulator, AdaptiveRequest request, ICompletionCallback<AdaptiveResponse> completionCallback, List<AdaptiveMethod> methods, AdaptiveResponse response, Throwable e) {
        Tabulator.setInstance(tabulator);
        if (e != null) {
            completionCallback.onComplete(null, e instanceof AppSDKException ? decorateException((AppSDKException)e, request, response) : e);
            return;
        }
        // Data is copied by position and only when both lists have the same size.
        if ((response.methods != null) && (response.methods.size() == methods.size())) {
            for (int i = 0; i < methods.size(); i++) {
                methods.get(i).data = response.methods.get(i).data;
            }
        }
        // A response that arrives with any non-success status, PARTIAL_SUCCESS included, is
        // reported as an undecorated exception, after the data copy above.
        if (response.statusCode != AdaptiveStatus.SUCCESS.getCode()) {
            AdaptiveStatus adaptiveStatus = AdaptiveStatus.fromErrorCode(response.statusCode);
            completionCallback.onComplete(null, new AppSDKException(AdaptiveErrorInfoHelper.adaptiveStatus2ResultType(adaptiveStatus), adaptiveStatus.name()));
            return;
        }
        completionCallback.onComplete(response, null);
    }

    public final void onMethodsListed(Tabulator tabulator, AdaptiveRequest request, ICompletionCallback<List<AdaptiveMethod>> completionCallback, AdaptiveResponse response, Throwable e) {
        Tabulator.setInstance(tabulator);
        if (e != null) {
            completionCallback.onComplete(null, e instanceof AppSDKException ? decorateException((AppSDKException)e, request, null) : e);
            return;
        }
        // The server status is not checked here, and the list may be null.
        completionCallback.onComplete(response.methods, null);
    }

    /**
     * Start an Adaptive authentication action.
     * @param sessionData the session data
     * @param transactionId the optional transaction id
     * @return an AdaptiveJob
     */
    public AdaptiveJob startAuthenticate(SessionData sessionData, String transactionId) {
        // A fresh tabulator is created for each authentication; registration does not create one.
        Tabulator.initInstance();
        final AdaptiveRequest request = new AdaptiveRequest();
        request.operation = AdaptiveOperation.INIT_ADAPTIVE;
        request.sessionData = sessionData;
        // The transaction object is sent only when an id is given.
        if (transactionId != null) {
            request.transaction = new AdaptiveRequest.Transaction();
            request.transaction.id = transactionId;
        }
        return new AdaptiveJob(this, request);
    }

    /**
     * Start an Adaptive register action.
     * @param sessionData the session data
     * @return an AdaptiveJob
     */
    public AdaptiveJob startRegister(SessionData sessionData) {
        final AdaptiveRequest request = new AdaptiveRequest();
        request.operation = AdaptiveOperation.INIT_ADAPTIVE_REG;
        request.sessionData = sessionData;
        return new AdaptiveJob(this, request);
    }
}
