/*
 * Runs one adaptive authentication or registration flow against the server through AdaptiveCore.
 * The latest request, response, result and session data are shared mutable state that every step
 * reads and overwrites. A caller first gets method sequences from getMethodsAsync, which sends the
 * initial request and, for authentication, filters sequences with local FIDO checks. It then
 * drives a chosen method through processMethodAsync, whose runState state machine alternates
 * between method UI callbacks and server requests until success, cancel, lockout or error. Every
 * server call passes through sendRequest and handleResponse, which store the new response and
 * status before the step's own continuation runs, and each continuation re-installs the Tabulator
 * instance captured before its asynchronous call.
 */
package com.dorrotro.android.client.appsdk.adaptive;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.dorrotro.android.client.appsdk.AppSDK2;
import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.ErrorInfoHelper;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.appsdk.jsonapi.QuickData;
import com.dorrotro.android.client.appsdk_plus.AppSDKPlus;
import com.dorrotro.android.client.appsdk_plus.AuthenticationData;
import com.dorrotro.android.client.appsdk_plus.IOperationResultListener;
import com.dorrotro.android.client.appsdk_plus.OperationResultListener;
import com.dorrotro.android.client.appsdk_plus.SessionData;
import com.dorrotro.android.client.metrics.Tabulator;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.CorrelationIdHelper;
import com.dorrotro.android.client.utils.ICompletionCallback;
import com.dorrotro.android.client.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * originalRequest and result are fixed at construction, while request, response, currentSequences
 * and quickMethods change with each step of the flow.
 */
public class AdaptiveJob {

    private static final String TAG = "AdaptiveJob";

    /**
     * Answer of getMethodsAsync: the method lists chosen by leastChoice from the current
     * sequences, plus the rule-set action from the last response when it has one; action stays
     * null otherwise.
     */
    public static class MethodsToVerify {
        /**
         * Value a caller can compare against action; this class only copies the action from the
         * server and never assigns this constant itself.
         */
        public static final String ACTION_ENFORCE_REGISTRATION = "ENFORCE_REGISTRATION";
        public List<List<AdaptiveMethod>> methodsList;
        public String action;
    }

    /**
     * Stamped in getSequencesAsync only when an initial request is really sent; zero means not
     * started for isStarted, and isExpired measures elapsed time from it.
     */
    public long startTime = 0;

    /**
     * Raw map from sequence GUID string to AdaptiveResponse.AuthMethods, taken unfiltered from the
     * response for registration or from the LinkedHashMap built by checkAuthSequences for
     * authentication.
     */
    public HashMap currentSequences;
    /**
     * Raw list of AdaptiveMethod, null until addCompletedMethod creates it; getSequencesAsync
     * consumes its External Auth entries and turns a FIDO Auth entry into the request message.
     */
    public ArrayList quickMethods;
    /**
     * First user name from the response to an update request, set by onUserNamesReceived; null
     * until such a response lists names.
     */
    public String userName;

    public AdaptiveRequest request; // The next request
    public AdaptiveResponse response; // The last received response
    public final AdaptiveRequest originalRequest; // The request we got from the calling app
    public final AdaptiveResult result;

    /**
     * Picks the methods to verify from currentSequences and is told which sequences have been
     * started whenever a method completes.
     */
    public final LeastChoice leastChoice = new LeastChoice();

    /**
     * Message found in the method data by handleMethodResponse; combined later with the server's
     * message to build result.quickData.
     */
    public String authMessage;

    /**
     * Merged from every response by handleResponse; stays null until some response carries session
     * data.
     */
    public SessionData sessionData; // Session data collected from server responses
    public final AdaptiveCore core;

    /**
     * The result's operation is fixed here: SUGGEST_REG when the original operation uses the
     * registration server, AUTH otherwise.
     */
    public AdaptiveJob(AdaptiveCore core, @NonNull AdaptiveRequest request) {
        this.core = core;
        this.originalRequest = request;
        AdaptiveResult.AdaptiveOperation op;
        if (request.operation.usesRegistrationServer) {
            op = AdaptiveResult.AdaptiveOperation.SUGGEST_REG;
        } else {
            op = AdaptiveResult.AdaptiveOperation.AUTH;
        }
        this.result = new AdaptiveResult(op);
    }

    /**
     * Get last received operation result from server
     * @return Operation result object
     */
    public AdaptiveResult getResult() {
        // Attaches the job's current session data on every call, so a later call reflects
        // responses received since the previous one.
        result.sessionData = sessionData;
        return result;
    }

    /**
     * Returns lists of available method sequences asynchronously
     *
     * @param options   Options to be added to the registration server request
     * @param proxy     Caller context
     * @param callback  Results callback
     */
    @WorkerThread
    public void getSequencesAsync(final HashMap<String, String> options, final ActivityProxy proxy,
                                  @NonNull final ICompletionCallback<AdaptiveResponse> callback) {

        final Context ctx = proxy.getApplicationContext();

        // Each call rebuilds request from originalRequest, so a message or completed methods set
        // on an earlier request are not carried over; createRequest may throw AppSDKException on
        // malformed JSON options.
        request = createRequest(originalRequest.operation.usesRegistrationServer?
                AdaptiveOperation.INIT_ADAPTIVE_REG:
                AdaptiveOperation.INIT_ADAPTIVE, options);

        // An authentication init reuses the stored response instead of contacting the server
        // again, which is why onQuickMethodDone clears response to force a fresh init; the
        // registration init is always sent.
        if (request.operation == AdaptiveOperation.INIT_ADAPTIVE &&
                response != null) {
            callback.onComplete(response, null);
            return;
        }

        // Set only on the path that really sends a request, so isStarted stays false after a
        // cached answer.
        startTime = System.currentTimeMillis();

        // Apply the quick methods collected so far to the request

        if (quickMethods != null) {
            // An explicit iterator is needed because External Auth entries are removed while
            // looping. Example: quick methods [FIDO Auth A, External Auth B] leave request.message
            // = A.description, request.completedMethods containing B, and quickMethods = [A].
            // Other types are left untouched.
            for (Iterator<AdaptiveMethod> it = quickMethods.iterator(); it.hasNext(); ) {
                AdaptiveMethod quickMethod = it.next();
                switch (quickMethod.type) {
                    case "FIDO Auth":
                        request.message = quickMethod.description;
                        break;
                    case "External Auth":
                        // Appends to the cloned request's list when it already has one, otherwise
                        // starts a new list.
                        List<AdaptiveMethod> methods = request.completedMethods == null ?
                                new ArrayList<>() : request.completedMethods;
                        methods.add(quickMethod);
                        request.completedMethods = methods;
                        it.remove();
                        break;
                }
            }
        }

        final AppSDK2.RPData data = new AppSDK2.RPData()
                .setCallerActivityProxy(proxy)
                .setCheckPolicy(false)
                .setRemote(false);

        AppSDKPlus.initRpDataWithExtras(data, options);

        final AppSDK2 sdk = new AppSDK2(ctx, core.getConfig().protocolType);

        // Without a message from a FIDO quick method, a local SDK init (AUTH for authentication,
        // REG for registration) produces the message first, and the server request goes out only
        // after it answers.
        if (request.message == null) {

            final AppSDK2.Operation operation = request.operation == AdaptiveOperation.INIT_ADAPTIVE?
                    AppSDK2.Operation.AUTH: AppSDK2.Operation.REG;

            // The error argument is not checked here; processSequences runs with whatever message
            // the local init returned.
            sdk.initOperationAsync(operation, data, (responseData, e) -> {
                // Put received QuickAuth string to request metadata
                request.message = responseData.message;
                processSequences(ctx, sdk, data, options, callback);
            });

        } else {
            // A message is already present, so the server request is sent directly.
            processSequences(ctx, sdk, data, options, callback);
        }
    }

    /**
     * Get currently selected method lists. Each method in a list must be completed
     * for the whole list to succeed
     *
     * @return List of lists of methods.
     */
    @Nullable
    public List<List<AdaptiveMethod>> getCurrentAuthSequences() {
        // Returns null before any sequences are known. Each inner list is a fresh copy, so callers
        // may change it without touching currentSequences, though the method objects are shared.
        // Order follows the map, which is the order checks finished when the map came from
        // checkAuthSequences.
        if (currentSequences == null) {
            return null;
        }
        List<List<AdaptiveMethod>> result = new ArrayList<>();
        for (Map.Entry<String, AdaptiveResponse.AuthMethods> item : ((Map<String, AdaptiveResponse.AuthMethods>)currentSequences).entrySet()) {
            result.add(new ArrayList<>(item.getValue().methods));
        }
        return result;
    }

    /**
     * Get failed methods offered by adaptive
     * @return list of failed methods
     */
    @Nullable
    public List<AdaptiveMethod> getFailedMethods() {
        // Null means no response yet or no failed methods in it; an empty list can still come back
        // when every entry fails to parse.
        if (response == null || response.failedMethods == null) {
            return null;
        }
        List<AdaptiveMethod> result = new ArrayList<>();
        Gson gson = new Gson();
        // Each JSON entry is parsed on its own; a malformed one is logged and skipped so the rest
        // are still returned.
        for (JsonElement method : response.failedMethods) {
            try {
                AdaptiveMethod downloadedMethod = gson.fromJson(method, AdaptiveMethod.class);
                result.add(downloadedMethod);
            } catch (JsonSyntaxException ex) {
                Logger.w(TAG, "Malformed failed method", ex);
            }
        }
        return result;
    }

    /**
     * Get the quick methods collected so far
     *
     * @return list of quick methods
     */
    @Nullable
    public List<AdaptiveMethod> getQuickMethods() {
        // Returns the live list, not a copy, and null if no quick method was ever added.
        return quickMethods;
    }

    /**
     * Process only one method
     *
     * @param proxy        Caller context
     * @param methods      List of methods to attempt
     * @param options      Options from caller
     * @param callback     Callback for result
     */
    public void processMethodAsync(
            @NonNull final ActivityProxy proxy,
            @NonNull final List<AdaptiveMethod> methods,
            @Nullable final HashMap<String, String> options,
            @NonNull final ICompletionCallback<AdaptiveResult> callback) {

        Context applicationContext = proxy.getApplicationContext();
        // Only the first method is run, on a clone of it; the whole list is still passed on for
        // the lockout check and the UI's init data. An empty list throws IndexOutOfBoundsException
        // here.
        AdaptiveMethod method = methods.get(0).clone();

        // The UI operation type follows the original request, not the current one.
        IMethodUI.OperationType opType =
                originalRequest.operation.usesRegistrationServer ?
                        IMethodUI.OperationType.REGISTRATION :
                        IMethodUI.OperationType.AUTHENTICATION;

        IMethodUI methodUI = MethodUIFactory.getInstance()
                .createMethodUI(proxy, method.type, options, originalRequest.sessionData);

        // Every run starts in OP_INIT; runState then follows the states returned by the UI and the
        // server until callback fires.
        runState(proxy, applicationContext, methods, method, methodUI, opType,
                IMethodUI.OperationState.OP_INIT, options, callback);
    }

    /**
     * Fetch the auth sequences from the server and return the methods to verify
     *
     * @param proxy        Caller context
     * @param options      Options from caller
     * @param callback     Callback for result
     */
    @WorkerThread
    public void getMethodsAsync(
            @NonNull final ActivityProxy proxy,
            @NonNull final HashMap<String, String> options,
            @NonNull final ICompletionCallback<MethodsToVerify> callback) {

        // Captured before the asynchronous chain so the continuation can restore it.
        final Tabulator tabulator = Tabulator.getInstance();

        getSequencesAsync(options, proxy, (response1, e) -> {
            Tabulator.setInstance(tabulator);
            if (e != null) {
                callback.onComplete(null, e);
                return;
            }
            // Method selection continues unless the status is SUCCESS, or PARTIAL_SUCCESS during
            // registration; in those cases the caller gets (null, null), meaning nothing remains
            // to verify. The status was set from the fresh response in handleResponse.
            if (result.status != AdaptiveStatus.SUCCESS &&
                    !(originalRequest.operation.usesRegistrationServer &&
                            result.status == AdaptiveStatus.PARTIAL_SUCCESS)) {

                if (originalRequest.operation.usesRegistrationServer) {
                    // Registration sequences are used as the server sent them, without local FIDO
                    // checks.
                    currentSequences = response.authSequences;
                    MethodsToVerify methodsToVerify = leastChoice.getMethods(currentSequences);
                    if (response.ruleSetResult != null) {
                        methodsToVerify.action = response.ruleSetResult.action;
                    }
                    callback.onComplete(methodsToVerify, null);
                } else {
                    // Authentication sequences are first filtered by checkAuthSequences;
                    // onSequencesReady stores the survivors and picks the methods.
                    checkAuthSequences(response.authSequences, proxy, options,
                            (ICompletionCallback<HashMap>) (allowed, e1) -> onSequencesReady(callback, allowed, e1));
                }
            } else {
                callback.onComplete(null, null);
            }
        });
    }

    /**
     * Always sends the current request field, so callers must assign request first; handleResponse
     * stores the response and status before callback runs.
     */
    public final void sendRequest(HashMap<String, String> options,
                               @NonNull final ICompletionCallback<AdaptiveResponse> callback) {

        final Tabulator tabulator = Tabulator.getInstance();

        core.sendRequest(request, options, (response, e) -> handleResponse(tabulator, callback, response, e));
    }

    /**
     * Sends the initial request built by getSequencesAsync; handleCompletion then merges completed
     * methods and cleans up failed FIDO registrations.
     */
    public final void processSequences(Context ctx, AppSDK2 sdk, AppSDK2.RPData data, HashMap<String, String> options,
                                  final ICompletionCallback<AdaptiveResponse> callback) {

        final Tabulator tabulator = Tabulator.getInstance();

        sendRequest(options, (response, e) -> handleCompletion(tabulator, ctx, sdk, data, options, callback, response, e));
    }

    /**
     * Final step after a quick FIDO method is re-verified: reports result, first finishing the
     * method UI with the last response's method when there is one. quickMethods is cleared on
     * every path, including errors, right after finishAsync is started rather than after it
     * completes.
     */
    public final void onVerifyResult(final Tabulator tabulator, final ICompletionCallback<AdaptiveResult> callback,
                                IMethodUI finalMethodUI, MethodsToVerify methodsToVerify, Throwable error) {
        Tabulator.setInstance(tabulator);
        if (error != null) {
            callback.onComplete(null, error);
        } else {
            AdaptiveMethod finalMethod = response.method;
            if (finalMethod != null) {
                // Cleanup UI
                finalMethodUI.finishAsync(finalMethod, (v, e) -> {
                   callback.onComplete(result, null);
                });
            } else {
                callback.onComplete(result, null);
            }
        }

        // Clear quick methods
        quickMethods.clear();
    }

    /**
     * Registers a FIDO method through AppSDKPlus after adding policyName = method.name to the JSON
     * held under the options key, creating that JSON when absent. A non-null options map is
     * modified in place, so the caller sees the rewritten entry.
     */
    public void processFidoRegAsync(final ActivityProxy proxyS, AdaptiveMethod method, HashMap<String, String> options,
                             @NonNull final ICompletionCallback<AuthenticationData> callback) {

        if (options == null) {
            options = new HashMap<>();
        }
        JsonObject optionsJson;
        if (options.containsKey("options")) {
            // An options value that is not valid JSON, or not a JSON object, throws here before
            // any request is made.
            optionsJson = JsonParser.parseString(options.get("options")).getAsJsonObject();
        } else {
            optionsJson = new JsonObject();
        }
        optionsJson.addProperty("policyName", method.name);
        options.put("options", optionsJson.toString());

        AppSDKPlus appSDKPlus = new AppSDKPlus(core.getConfig(), proxyS.getApplicationContext());
        appSDKPlus.registerAsync(proxyS, originalRequest.sessionData, options, (data, e) ->
            onAuthenticationData(callback, method, data, e));
    }

    /**
     * On success records the registration data and the method in result and marks its sequences as
     * started in leastChoice before handing the data back.
     */
    public final void onAuthenticationData(ICompletionCallback<AuthenticationData> callback, AdaptiveMethod method,
                                      AuthenticationData data, Throwable e) {
        if (e != null) {
            callback.onComplete(null, e);
            return;
        }
        result.setAuthenticationData(data);
        result.completedMethods.add(method);
        leastChoice.updateStartedSequences(method, currentSequences);
        callback.onComplete(data, null);
    }

    /**
     * Merges into the original request's session data, from which every later request is cloned;
     * the job's own sessionData field is not changed.
     */
    public void updateSessionData(SessionData sessionData) {
        originalRequest.sessionData.putAll(sessionData.getMap());
    }

    /**
     * Runs checkNextMethod on every sequence at once and fires callback once, either with the
     * first error or after every sequence has reported. A null or empty map yields (null, null),
     * which onSequencesReady turns into a NO_MATCH error for authentication.
     */
    @WorkerThread
    public final void checkAuthSequences(HashMap authSequences, final ActivityProxy proxy, HashMap options,
                                    @NonNull final ICompletionCallback<HashMap> callback) {
        if (authSequences == null || authSequences.isEmpty()) {
            callback.onComplete(null, null);
            return;
        }

        // LinkedHashMap so the kept sequences stay in the order in which their checks finished.
        final HashMap allowedSequences = new LinkedHashMap();
        // Shared across all sequences: a FIDO message already checked is answered from this map
        // instead of calling the local SDK again.
        final HashMap results = new HashMap();
        final ArrayList processedGuids = new ArrayList(authSequences.keySet());
        // One-element arrays let the lambdas update them; check counts sequences that reported
        // without error, and error makes sure an error is reported only once.
        final int[] check = {0};
        final boolean[] error = { false };
        for (int i = 0, size = processedGuids.size(); i < size; i++) {
            final String sequenceGuid = (String) processedGuids.get(i);
            final AdaptiveResponse.AuthMethods methods = (AdaptiveResponse.AuthMethods) authSequences.get(sequenceGuid);
            checkNextMethod(methods.methods.iterator(), proxy, options, results,
                    (ICompletionCallback<Boolean>) (methodAllowed, e) -> {
                        if (e != null) {
                            if (!error[0]) {
                                error[0] = true;
                                callback.onComplete(null, e);
                            }
                        } else {
                            // A sequence is kept only when checkNextMethod reports false, meaning
                            // all its methods are supported and every FIDO check that ran returned
                            // SUCCESS.
                            if (!methodAllowed) {
                                allowedSequences.put(sequenceGuid, methods);
                            }

                            check[0]++;
                            // Example: with three sequences the callback fires on the third
                            // error-free report. A sequence that fails never increments the count,
                            // and the flag suppresses any second report.
                            if (check[0] == size) {
                                if (!error[0]) {
                                    callback.onComplete(allowedSequences, null);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Walks one sequence's methods recursively and reports true as soon as a method is unsupported
     * by MethodUIFactory or a FIDO check returns a status other than SUCCESS; reaching the end
     * reports false. Supported non-FIDO methods are passed over without a check.
     */
    public final void checkNextMethod(Iterator iterator, ActivityProxy proxy, HashMap options, HashMap results,
                                 @NonNull final ICompletionCallback<Boolean> callback) {

        if (!iterator.hasNext()) {
            callback.onComplete(false, null);
            return;
        }

        AdaptiveMethod method = (AdaptiveMethod) iterator.next();
        if (!MethodUIFactory.getInstance().isSupported(method.type)) {
            callback.onComplete(true, null);
            return;
        }

        if (method.type.equals("FIDO Auth")) {

            // call FIDO API to verify method
            String message = FidoAuthMethodUI.getFidoMessage(method);
            // A FIDO method without a message cannot be checked locally and is skipped.
            if (message == null) {
                checkNextMethod(iterator, proxy, options, results, callback);
                return;
            }

            // Reuses the answer from an earlier check of the same message, possibly from another
            // sequence.
            if (results.containsKey(message)) {
                if((Boolean)results.get(message)) {
                    callback.onComplete(true, null);
                } else {
                    checkNextMethod(iterator, proxy, options, results, callback);
                }
                return;
            }
            // This check runs with policy checking enabled, unlike the init calls, which disable
            // it.
            com.dorrotro.android.client.appsdk.AppSDK2.RPData rpData = (new com.dorrotro.android.client.appsdk.AppSDK2.RPData()).setCallerActivityProxy(proxy).setCheckPolicy(true).setRemote(false);
            AppSDKPlus.initRpDataWithExtras(rpData, options);
            (new AppSDK2(proxy.getApplicationContext(), this.core.getConfig().protocolType)).processAsync(rpData, message, (data, e) -> this.onFidoResponse(callback, results, message, iterator, proxy, options, data, e));
            return;
        }

        checkNextMethod(iterator, proxy, options, results, callback);
    }

    /**
     * Caches the outcome for the message before deciding, so later sequences with the same message
     * skip the SDK call; an SDK error is passed on together with false.
     */
    public final void onFidoResponse(ICompletionCallback<Boolean> callback, HashMap results, String message, Iterator iterator, ActivityProxy proxy, HashMap options, AppSDK2.ResponseData data, Throwable e) {
        if (e != null) {
            callback.onComplete(false, e);
        } else {
            // Any status other than ResultType.SUCCESS counts as true and ends this sequence's
            // walk.
            boolean isAllowed = !data.status.equals(ResultType.SUCCESS);
            results.put(message, isAllowed);
            if(isAllowed) {
                callback.onComplete(true, null);
            } else {
                this.checkNextMethod(iterator, proxy, options, results, callback);
            }
        }
    }

    /**
     * Stores the filtered sequences as currentSequences even when they are empty. For
     * authentication a null or empty map becomes a decorated NO_MATCH error; otherwise leastChoice
     * picks the methods and the rule-set action is copied from the last response.
     */
    public final void onSequencesReady(final ICompletionCallback<MethodsToVerify> callback, HashMap allowedSequences, Throwable error) {
        if (error != null) {
            callback.onComplete(null, error);
        } else {
            currentSequences = allowedSequences;
            if (!originalRequest.operation.usesRegistrationServer &&
                 (currentSequences == null || currentSequences.isEmpty())) {
                callback.onComplete(null, updateException(new AppSDKException(ResultType.NO_MATCH, "No suitable Auth sequences")));
                return;
            }
            MethodsToVerify methodsToVerify =
                    leastChoice.getMethods(currentSequences);
            if (response.ruleSetResult != null) {
                methodsToVerify.action = response.ruleSetResult.action;
            }
            callback.onComplete(methodsToVerify, null);
        }
    }

    /**
     * On success handleResponse has already stored the response in the field, which this method
     * reads; on error the field still holds the earlier response, if any, and its failed methods
     * are cleaned up before the error is reported.
     */
    public final void handleCompletion(Tabulator tabulator, Context ctx, AppSDK2 sdk, AppSDK2.RPData data, HashMap<String, String> options, final ICompletionCallback<AdaptiveResponse> callback, AdaptiveResponse adaptiveResponse, Throwable e) {
        Tabulator.setInstance(tabulator);
        if (e != null) {
            // Unregister failed methods
            if (response != null) {
                deleteFailedRegistrations(ctx, sdk, data, options);
            }
            callback.onComplete(null, e);
        } else {
            List<AdaptiveMethod> completedMethods = response.completedMethods;
            if (completedMethods != null) {
                // Server-reported completed methods are appended with no duplicate check.
                result.completedMethods.addAll(completedMethods);
            }

            // Cleanup is started before the callback, but its SDK calls are not awaited.
            deleteFailedRegistrations(ctx, sdk, data, options);

            callback.onComplete(response, null);
        }
    }

    /**
     * Only logs; cleanup failures never reach the caller.
     */
    public static void logCleanupResult(AppSDK2.ResponseData v, Throwable e) {
        if (e != null) {
            Logger.e(TAG, "Asynchronous cleanup of failed method resulted in an error.", e);
        } else {
            Logger.i(TAG, "Asynchronous cleanup of failed method completed successfully.");
        }
    }

    /**
     * Handles the server answer to an update request. The field is qualified with AdaptiveJob.this
     * because the response parameter shadows it.
     */
    public final void handleUpdateResult(Tabulator tabulator, AdaptiveMethod method, IMethodUI methodUI, final ICompletionCallback<AdaptiveResult> callback, ActivityProxy proxy, Context ctx, List<AdaptiveMethod> methods, IMethodUI.OperationType opType, HashMap<String, String> options, AdaptiveResponse response, Throwable e) {
        Tabulator.setInstance(tabulator);
        if (e != null) {
            if (e instanceof AppSDKException) {
                AppSDKException appException = (AppSDKException)e;
                // A failed password-based external auth does not end the flow: the method is
                // marked FAILED, the server's additionalErrorInfo is copied into its data, and the
                // UI is asked for the next state, which runState then follows so the user can try
                // again.
                if (ExternalAuthHelper.isPasswordBasedExternalAuthFailure(method, appException)) {
                    method.state = "FAILED";
                    method.data.add("additionalErrorInfo", ((AppSDKException) e).getAdditionalData().get("additionalErrorInfo"));
                    methodUI.getUpdateDataAsync(method, (state, e1) -> onUpdateDataResult(tabulator, method, callback, proxy, ctx, methods, methodUI,
                            opType, options, state, e1));
                    return;
                }
                // Other SDK errors first finish the UI with the last response's method, then
                // report the original error; an error from finishAsync itself is ignored.
                methodUI.finishAsync(AdaptiveJob.this.response.method, (v, e1) -> callback.onComplete(null, e));
            } else {
                callback.onComplete(null, e);
            }
        } else {
            // If the caller enabled quick auth, keep the quick data from the server response
            if (options != null && options.containsKey("quickAuthEnable") && AdaptiveJob.this.response.method != null) {
                JsonObject data = AdaptiveJob.this.response.method.data;
                if (data != null && data.has("message")) {
                    String quickAuthData = AdaptiveJob.this.response.method.data.get("message").getAsString();
                    AdaptiveJob.this.result.quickData = QuickData.fromServer(AdaptiveJob.this.authMessage, quickAuthData, ctx);
                }
            }
            // The UI decides the next state from the updated method, and runState follows it.
            methodUI.getUpdateDataAsync(method, (state, e1) -> onUpdateDataComplete(tabulator, method, callback, proxy, ctx, methods, methodUI,
                    opType, options, state, e1));
        }
    }

    /**
     * An error from finishAsync is ignored; the method is recorded as completed and the shared
     * result is returned.
     */
    public final void onMethodFinished(AdaptiveMethod method, ICompletionCallback<AdaptiveResult> callback, Void v, Throwable e) {
        // At this point the method is complete
        AdaptiveJob.this.result.completedMethods.add(method);
        callback.onComplete(result, null);
    }

    /**
     * Sends the method to the server as SETUP for registration or VERIFY for authentication,
     * replacing request.
     */
    public final void updateMethod(AdaptiveMethod method, HashMap<String, String> options, ICompletionCallback<AdaptiveResponse> callback) {
        request = createRequest(originalRequest.operation.usesRegistrationServer ?
                AdaptiveOperation.SETUP :
                AdaptiveOperation.VERIFY, options);

        request.method = method;

        final Tabulator tabulator = Tabulator.getInstance();

        sendRequest(options, (response, e) -> onUserNamesReceived(tabulator, callback, response, e));
    }

    /**
     * Reads user names from the response field, which handleResponse refreshed when the request
     * succeeded; the received response and error are passed through unchanged.
     */
    public final void onUserNamesReceived(Tabulator tabulator, ICompletionCallback<AdaptiveResponse> callback, AdaptiveResponse adaptiveResponse, Throwable e) {
        Tabulator.setInstance(tabulator);
        if (response.userNames != null && !response.userNames.isEmpty()) {
            userName = response.userNames.get(0);
        }
        callback.onComplete(adaptiveResponse, e);
    }

    /**
     * Single dispatch point of the per-method state machine: OP_INIT checks lockout then asks the
     * UI for init data, OP_UPDATE and OP_CANCEL talk to the server, and OP_SUCCESS and OP_LOCKED
     * end the run. Each continuation re-enters here with the next state.
     */
    public final void runState(final ActivityProxy proxy, final Context ctx, final List<AdaptiveMethod> methods, final AdaptiveMethod method, final IMethodUI methodUI, final IMethodUI.OperationType opType,
                          @NonNull IMethodUI.OperationState state, HashMap<String, String> options, final ICompletionCallback<AdaptiveResult> callback) {

        // An AppSDKException thrown synchronously, for example by createRequest on malformed
        // contextData or options JSON, is reported through callback instead of escaping to the
        // caller.
        try {
            final Tabulator tabulator = Tabulator.getInstance();

            switch (state) {
                case OP_INIT:
                    // Check if method is locked
                    if (checkLockout(ctx, methods, methodUI)) {
                        // Report the lockout
                        runState(proxy, ctx, methods, method, methodUI, opType, IMethodUI.OperationState.OP_LOCKED, options, callback);
                        return;
                    }
                    methodUI.getInitDataAsync(methods, method, opType, (state1, e) -> onInitState(tabulator, method, callback, proxy, ctx, methods, methodUI, opType, options, state1, e));
                    break;
                case OP_UPDATE:
                    updateMethod(method, options, (response, e) -> handleUpdateResult(tabulator, method, methodUI, callback, proxy, ctx, methods, opType, options, response, e));
                    break;
                case OP_CANCEL:
                    cancelMethod(ctx, method, options, (response, e) -> onCancelResponse(tabulator, method, callback, proxy, ctx, methods, methodUI, opType, options, response, e));
                    break;
                case OP_SUCCESS:
                    // Sequence tracking is skipped while no sequences are known.
                    if (currentSequences != null) {
                        leastChoice.updateStartedSequences(method, currentSequences);
                    }
                    // Finish method UI
                    methodUI.finishAsync(response.method, (v, e) -> onMethodFinished(method, callback, v, e));
                    break;
                case OP_LOCKED:
                    // The status is set on the shared result before the error is reported, and the
                    // error carries the method.
                    result.status = AdaptiveStatus.MAX_ATTEMPTS_REACHED;
                    AppSDKException exception = updateException(AdaptiveErrorInfoHelper.getAppSDKException(AdaptiveStatus.MAX_ATTEMPTS_REACHED, ctx));
                    AdaptiveErrorInfoHelper.setAdaptiveMethod(exception, method);
                    callback.onComplete(null, exception);
                    return;
            }
        } catch (AppSDKException e) {
            callback.onComplete(null, e);
        }
    }

    /**
     * After a FIDO quick method's UI step, restarts method selection: quickMethods is reduced to
     * just this method, so getSequencesAsync puts its description into the new init request's
     * message, and response is cleared so that request is really sent.
     */
    public final void onQuickMethodDone(final Tabulator tabulator, final AdaptiveMethod originMethod, final ActivityProxy proxy, HashMap<String, String> options, @NonNull final ICompletionCallback<AdaptiveResult> callback, IMethodUI methodUI, IMethodUI.OperationState state1, Throwable e) {
        Tabulator.setInstance(tabulator);
        quickMethods.clear();
        addCompletedMethod(originMethod);
        // The last response is dropped so that the init request is sent to the server again.
        response = null;
        // getMethodsAsync ends in onVerifyResult, which reports result once the new selection
        // comes back.
        getMethodsAsync(proxy, options, (methodsToVerify, error) -> onVerifyResult(tabulator, callback, methodUI, methodsToVerify, error));
    }

    /**
     * Continuation of OP_INIT once the UI has its init data. A cancel from the UI goes straight to
     * OP_CANCEL, a FIDO method paired with a FIDO quick method skips the server init through
     * onQuickMethodDone, and everything else is initialised on the server.
     */
    public final void onInitState(final Tabulator tabulator, final AdaptiveMethod method, final ICompletionCallback<AdaptiveResult> callback,
                             final ActivityProxy proxy, final Context ctx, final List<AdaptiveMethod> methods,
                             final IMethodUI methodUI, final IMethodUI.OperationType opType, HashMap<String, String> options, IMethodUI.OperationState state, Throwable error) {
        Tabulator.setInstance(tabulator);
        if (error != null) {
            if (error instanceof AppSDKException) {
                AppSDKException appSdkEx = (AppSDKException) error;
                AdaptiveErrorInfoHelper.setAdaptiveMethod(appSdkEx, method);
            }
            callback.onComplete(null, error);
            return;
        }
        if (state == IMethodUI.OperationState.OP_CANCEL) {
            // The user canceled before the method was used
            runState(proxy, ctx, methods, method, methodUI, opType, state, options, callback);
            return;
        }
        // Only the first quick method is looked at.
        if (quickMethods != null && !quickMethods.isEmpty() &&
                ((AdaptiveMethod) quickMethods.get(0)).type.equals("FIDO Auth") &&
                method.type.equals("FIDO Auth")) {
            // we have a response from quickAuth and the method is also fido.
            methodUI.getUpdateDataAsync(method, (val, exception) -> onQuickMethodDone(tabulator, method, proxy, options, callback, methodUI, val, exception));
            return;
        }

        // initMethod may answer (null, null) for a PENDING method without contacting the server;
        // handleMethodResponse then proceeds to the UI update anyway.
        initMethod(proxy, method, options, (response, e) -> handleMethodResponse(tabulator, method, callback, methodUI, proxy, ctx, methods, opType, options, response, e));
    }

    public final void handleMethodResponse(final Tabulator tabulator, final AdaptiveMethod method, final ICompletionCallback<AdaptiveResult> callback,
                                      final IMethodUI methodUI, final ActivityProxy proxy, final Context ctx, final List<AdaptiveMethod> methods,
                                      final IMethodUI.OperationType opType, HashMap<String, String> options, AdaptiveResponse response, Throwable e) {
        Tabulator.setInstance(tabulator);
        if (e != null) {
            if (e instanceof AppSDKException) {
                AdaptiveErrorInfoHelper.setAdaptiveMethod((AppSDKException) e, method);
            }
            callback.onComplete(null, e);
            return;
        }
        // Keep the auth message for building quick data later
        JsonObject data = method.data;
        // Reads method.data, which initMethod may have extended with a local registration message;
        // the message is kept as authMessage for quick data built after a later update.
        if (data != null && data.has("message")) {
            authMessage = method.data.get("message").getAsString();
        }
        methodUI.getUpdateDataAsync(method, (state, e1) -> onUpdateDataComplete(tabulator, method, callback, proxy, ctx, methods, methodUI,
                opType, options, state, e1));
    }

    /**
     * Returns true if the user is locked out. For an authentication operation the user is
     * locked when every given method is locked. A registration operation is never locked here.
     * <p/>
     * If the user is locked, the method UI is updated with a method in the LOCKED state.
     *
     * @param ctx        application context
     * @param methods    methods to check
     * @param methodUI   User interface for the method.
     * @return           true if user is locked, false otherwise
     */
    public final boolean checkLockout(Context ctx, List<AdaptiveMethod> methods, IMethodUI methodUI) {

        AdaptiveAntiHammering ah = AdaptiveAntiHammering.getInstance(ctx, methods);

        // Apply the values from the OTP config, if present
        JsonElement configs = AppSDKConfig.getInstance(ctx).get(AppSDKConfig.Key.otpConfig);
        // OTP config values, when present, override the anti-hammering limits before the check;
        // each key is optional.
        if (configs != null) {
            JsonObject configsObject = configs.getAsJsonObject();

            if (configsObject.has("maxFalseAttempts")) {
                ah.setMaxFalseAttemptsCount(configsObject.get("maxFalseAttempts").getAsInt());
            }

            if (configsObject.has("probationPeriod")) {
                ah.setProbationPeriod(configsObject.get("probationPeriod").getAsInt());
            }

            if (configsObject.has("lockoutPeriod")) {
                ah.setLockoutPeriod(configsObject.get("lockoutPeriod").getAsInt());
            }
        }

        boolean locked = false;

        // For authentication the user is locked only if every method is locked
        if (!originalRequest.operation.usesRegistrationServer) {
            // Starts locked and is cleared by the first method whose locked state is 0. Example:
            // states [2, 0, 1] give unlocked, [2, 1] give locked, and an empty list leaves it
            // locked because the loop never runs.
            locked = true;
            for (AdaptiveMethod method : methods) {
                if (ah.getLockedState(method.type) == 0) {
                    locked = false;
                    break;
                }
            }
        }

        // The UI is told about the lock through a placeholder method in state LOCKED with no data;
        // its answer is only logged, and the lockout is returned without waiting for it.
        if (locked) {
            // Set this method as locked
            AdaptiveMethod lockedMethod = new AdaptiveMethod();
            lockedMethod.data = null;
            lockedMethod.state = "LOCKED";
            methodUI.getUpdateDataAsync(lockedMethod, (methodOperationState, e) ->
                    Logger.i(TAG, "Method " + lockedMethod.type + " is updated with STATE_LOCKED."));
        }

        return locked;
    }

    /**
     * Same handling as onUpdateDataComplete; reached after a failed password-based external auth,
     * where the returned state lets the user retry.
     */
    public final void onUpdateDataResult(final Tabulator tabulator, final AdaptiveMethod method, final ICompletionCallback<AdaptiveResult> callback, final ActivityProxy proxy, final Context ctx, final List<AdaptiveMethod> methods, final IMethodUI methodUI, final IMethodUI.OperationType opType, HashMap<String, String> options, IMethodUI.OperationState state, Throwable e) {
        Tabulator.setInstance(tabulator);
        if (e != null) {
            if (e instanceof AppSDKException) {
                AppSDKException appSDKEx = (AppSDKException)e;
                AdaptiveErrorInfoHelper.setAdaptiveMethod(appSDKEx, method);
            }
            callback.onComplete(null, e);
        } else {
            runState(proxy, ctx, methods, method, methodUI, opType, state, options, callback);
        }
    }

    /**
     * Attaches the method to SDK errors so the caller knows which method failed; otherwise follows
     * the state the UI chose.
     */
    public final void onUpdateDataComplete(final Tabulator tabulator, final AdaptiveMethod method, final ICompletionCallback<AdaptiveResult> callback, final ActivityProxy proxy, final Context ctx, final List<AdaptiveMethod> methods, final IMethodUI methodUI, final IMethodUI.OperationType opType, HashMap<String, String> options, IMethodUI.OperationState state, Throwable e) {
        Tabulator.setInstance(tabulator);
        if (e != null) {
            if (e instanceof AppSDKException) {
                AppSDKException appSDKEx = (AppSDKException)e;
                AdaptiveErrorInfoHelper.setAdaptiveMethod(appSDKEx, method);
            }
            callback.onComplete(null, e);
        } else {
            runState(proxy, ctx, methods, method, methodUI, opType, state, options, callback);
        }
    }

    /**
     * On an error, which is how cancelMethod reports each of its outcomes, the method is attached
     * and the error passed on; a null error moves to OP_SUCCESS.
     */
    public final void onCancelResponse(final Tabulator tabulator, final AdaptiveMethod method, final ICompletionCallback<AdaptiveResult> callback,
                                  final ActivityProxy proxy, final Context ctx, final List<AdaptiveMethod> methods, final IMethodUI methodUI,
                                  final IMethodUI.OperationType opType, HashMap<String, String> options, AdaptiveResponse response, Throwable e) {
        Tabulator.setInstance(tabulator);
        if (e != null) {
            if (e instanceof AppSDKException) {
                AppSDKException appSDKEx = (AppSDKException)e;
                AdaptiveErrorInfoHelper.setAdaptiveMethod(appSDKEx, method);
            }
            callback.onComplete(null, e);
        } else {
            runState(proxy, ctx, methods, method, methodUI, opType, IMethodUI.OperationState.OP_SUCCESS, options, callback);
        }
    }

    /**
     * Both branches end with an error: with a status handle the cancel is first sent to the server
     * as CANCEL_SETUP or CANCEL_VERIFY, without one a USER_CANCELED error is built locally. The
     * error names SETUP or VERIFY as its operation type.
     */
    public final void cancelMethod(Context ctx, AdaptiveMethod method, HashMap<String, String> options, ICompletionCallback<AdaptiveResponse> callback) {
        if (method.statusHandle != null) {
            request = createRequest(originalRequest.operation.usesRegistrationServer ?
                    AdaptiveOperation.CANCEL_SETUP :
                    AdaptiveOperation.CANCEL_VERIFY, options);
            request.method = method;
            final Tabulator tabulator = Tabulator.getInstance();
            sendRequest(options, (response, e) -> onCancelled(tabulator, callback, ctx, response, e));
        } else {
            AdaptiveStatus status = AdaptiveStatus.USER_CANCELED;
            AppSDKException appsdkEx = AdaptiveErrorInfoHelper.getAppSDKException(status, ctx);
            ErrorInfoHelper.setOperationType(appsdkEx, originalRequest.operation.usesRegistrationServer ?
                    AdaptiveOperation.SETUP.name() : AdaptiveOperation.VERIFY.name());
            callback.onComplete(null, updateException(appsdkEx));
        }
    }

    /**
     * A request error is passed on as is; otherwise result.status becomes USER_CANCELED, which the
     * local branch of cancelMethod does not set, and the cancel is still reported as a decorated
     * error.
     */
    public final void onCancelled(Tabulator tabulator, ICompletionCallback<AdaptiveResponse> callback, Context ctx, AdaptiveResponse adaptiveResponse, Throwable e) {
        Tabulator.setInstance(tabulator);
        if (e != null) {
            callback.onComplete(null, e);
        } else {
            AdaptiveStatus status = AdaptiveStatus.USER_CANCELED;
            this.result.status = status;

            AppSDKException appsdkEx = AdaptiveErrorInfoHelper.getAppSDKException(status, ctx);
            ErrorInfoHelper.setOperationType(appsdkEx, originalRequest.operation.usesRegistrationServer ?
                    AdaptiveOperation.SETUP.name() :AdaptiveOperation.VERIFY.name());
            callback.onComplete(null, updateException(appsdkEx));
        }
    }

    /**
     * Every request is a clone of the original request with the new operation, a tracking id and
     * the caller's options applied.
     */
    public final AdaptiveRequest createRequest(AdaptiveOperation operation,
                                          HashMap<String, String> options) {
        AdaptiveRequest newRequest = originalRequest.clone();
        newRequest.operation = operation;

        // isStartOperation is a three-way Boolean: FALSE gives no id, TRUE a new correlation id
        // from the options, and null the id of the last response, so a null flag needs a stored
        // response. Example: a null-flag operation sent after a response with id X reuses X.
        newRequest.id = Boolean.FALSE.equals(operation.isStartOperation) ?
                null : // requests that are not part of tracking have null id
                Boolean.TRUE.equals(operation.isStartOperation) ?
                CorrelationIdHelper.generateCorrelationId(options) :
                response.id;

        // ruleSetName is copied as is; contextData and options must hold JSON objects, and
        // malformed JSON throws a decorated AppSDKException with FAILURE. A missing key leaves the
        // cloned value.
        if (options != null) {
            if (options.containsKey("ruleSetName")) {
                newRequest.ruleSetName = options.get("ruleSetName");
            }
            if (options.containsKey("contextData")) {
                try {
                    newRequest.contextData = new Gson().fromJson(options.get("contextData"), JsonObject.class);
                } catch (JsonSyntaxException ex) {
                    throw updateException(new AppSDKException(ResultType.FAILURE, "Invalid json on context data", ex));
                }
            }
            if (options.containsKey("options")) {
                try {
                    newRequest.optionsData = new Gson().fromJson(options.get("options"), JsonObject.class);
                } catch (JsonSyntaxException ex) {
                    throw updateException(new AppSDKException(ResultType.FAILURE, "Invalid json on key options", ex));
                }
            }
        }
        return newRequest;
    }


    /**
     * Starts a method on the server with INIT_SETUP or INIT_VERIFY. request.method is the same
     * object as method, so data added below also shows up in the caller's method.
     */
    public final void initMethod(final ActivityProxy proxy, final AdaptiveMethod method, final HashMap<String, String> options,
                            @NonNull final ICompletionCallback<AdaptiveResponse> callback) {

        // A PENDING method answers (null, null) without a request and without replacing request.
        if (method.state != null &&  method.state.equals("PENDING")) {
            // Do nothing because we are waiting for some external/asynchronous condition
            callback.onComplete(null, null);
            return;
        }

        // Send update request to the server
        AdaptiveOperation op2copy = originalRequest.operation.usesRegistrationServer?
            AdaptiveOperation.INIT_SETUP:
             AdaptiveOperation.INIT_VERIFY;

        request = createRequest(op2copy, options);
        // Add method to the request
        request.method = method;

        // FIDO OOB verification passes the caller's notification text; the property is set to JSON
        // null when options or the key is missing.
        if (op2copy == AdaptiveOperation.INIT_VERIFY &&
                method.type.equals("FIDO OOB Auth")) {
            request.method.data.addProperty("authNotificationText",
                    options == null ? null : options.get("authNotificationText"));
        }

        // Only a FIDO registration needs local registration data first
        if (!originalRequest.operation.usesRegistrationServer ||
                !request.method.type.equals("FIDO Auth")) {
            sendRequest(options, callback);
            return;
        }

        // FIDO registration first asks the local SDK for a REG init message and stores it as the
        // method's message; the server request is sent whether or not that step succeeded.
        final AppSDK2.RPData data = new AppSDK2.RPData()
                 .setCallerActivityProxy(proxy)
                .setCheckPolicy(false)
                .setRemote(false);

        AppSDKPlus.initRpDataWithExtras(data, options);

        AppSDK2 sdk = new AppSDK2(proxy.getApplicationContext(), core.getConfig().protocolType);
        sdk.initOperationAsync(AppSDK2.Operation.REG, data, (responseData, e) -> {
            // Errors of the local registration are ignored

            if (responseData != null && responseData.message != null) {
                request.method.data.addProperty("message", responseData.message);
            }

            // Now just send the registration request to the server for processing
            sendRequest(options, callback);
        });
    }

    /**
     * Creates quickMethods on first use; adds without a duplicate check.
     */
    public void addCompletedMethod(AdaptiveMethod method) {
        if (quickMethods == null) {
            quickMethods = new ArrayList<>();
        }
        quickMethods.add(method);
    }

    /**
     * Stores the response, derives result.status from its status code, merges its session data
     * into both the job and the original request, then lets MessageStatusParser update result. The
     * try also covers the callback, so a RuntimeException thrown from it reaches the same callback
     * as an error.
     */
    public final void handleResponse(final Tabulator tabulator, ICompletionCallback<AdaptiveResponse> callback, AdaptiveResponse newResponse, Throwable e) {
        Tabulator.setInstance(tabulator);
        if (e != null) {
            callback.onComplete(null, e);
        } else {
            try {
                // Get status
                response = newResponse;
                result.status = AdaptiveStatus.fromErrorCode(response.statusCode);
                SessionData responseSessionData = response.sessionData;
                if (responseSessionData != null) {
                    if (sessionData == null) {
                        sessionData = new SessionData();
                    }

                    sessionData.putAll(responseSessionData.getMap());
                    // Merging into originalRequest makes later cloned requests carry the server's
                    // session data.
                    originalRequest.sessionData.putAll(responseSessionData.getMap());
                }

                // Process Message Status And Response
                new MessageStatusParser(result, request, response, core).process();
                callback.onComplete(newResponse, null);
            } catch (RuntimeException ex) {
                callback.onComplete(null, ex);
            }
        }
    }

    public boolean isStarted() {
        return startTime != 0;
    }

    public boolean isExpired(Context ctx) {
        // Only the initial state expires
        if (!isInitialState()) {
            return false;
        }

        // The timeout is configured in seconds; 1000L keeps the product in long arithmetic so
        // large values cannot overflow int. Example: 120 expires once more than 120000 ms have
        // passed since startTime.
        int expiryPeriodSeconds = AppSDKConfig.getInstance(ctx).get(AppSDKConfig.Key.adaptiveTimeout).getAsInt();
        return System.currentTimeMillis() - startTime > expiryPeriodSeconds * 1000L;
    }

    /**
     * For each failed FIDO Auth method, sends its message to the local SDK and notifies
     * OperationResultListener of a deleted registration, using quickAuthData from options and
     * userName from session data. options must be non-null whenever such a method exists, since it
     * is read directly; other method types are ignored.
     */
    public final void deleteFailedRegistrations(Context ctx, final AppSDK2 sdk, final AppSDK2.RPData data, HashMap<String, String> options) {
        List<AdaptiveMethod> failedMethods = getFailedMethods();

        if (failedMethods == null || failedMethods.isEmpty()) {
            return;
        }

        for (AdaptiveMethod failedMethod : failedMethods) {
            if ("FIDO Auth".equals(failedMethod.type)) {
                sendFailedMessage(sdk, data, failedMethod);

                IOperationResultListener.OperationData canceledRegistration = new IOperationResultListener.OperationData();
                canceledRegistration.handle = null;
                canceledRegistration.quickData = options.get("quickAuthData");
                canceledRegistration.username = originalRequest.sessionData.get("userName");
                OperationResultListener.getInstance(ctx).onComplete(
                        OperationResultListener.ListenerOperationType.DELETE_REG,
                        canceledRegistration,
                        options);
            }
        }
    }

    /**
     * Fire-and-forget: the outcome is only logged, and a method without a message is skipped.
     */
    public static void sendFailedMessage(final AppSDK2 sdk, final AppSDK2.RPData data, final AdaptiveMethod method) {
        JsonObject adaptiveData = method.data;
        if (adaptiveData != null && adaptiveData.has("message")) {
            final String message = adaptiveData.get("message").getAsString();
            sdk.processAsync(data, message, (v, e) -> AdaptiveJob.logCleanupResult(v, e));
        }
    }

    /**
     * True only while the latest request is one of the two init operations; any later request ends
     * the expiry window used by isExpired.
     */
    public boolean isInitialState() {
        return request != null &&
                (request.operation == AdaptiveOperation.INIT_ADAPTIVE ||
                request.operation == AdaptiveOperation.INIT_ADAPTIVE_REG);
    }

    /**
     * Decorated with the current request and response, so the details depend on how far the flow
     * has got.
     */
    public AppSDKException updateException(AppSDKException appsdkEx) {
        return core.decorateException(appsdkEx, request, response);
    }

    /**
     * Any stored response whose status is not INCOMPLETE counts as final, error statuses included.
     */
    public boolean isFinalized() {
        return response != null &&
                AdaptiveStatus.fromErrorCode(response.statusCode) != AdaptiveStatus.INCOMPLETE;
    }

    public String getUserName() {
        return userName;
    }
}
