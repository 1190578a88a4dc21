/*
 * Drives an adaptive sign-in as a chain of AuthStep objects: each entry point
 * (startAuthentication, doAuthenticate, onRefresh, onCancel, enable) hands the current authStep an
 * ActivityProxy and a completion callback, and that callback stores the next step in authStep and
 * calls proxy.finishAsync. Failures go to handleAuthError, which either rebuilds a starting step
 * for the autoStart mode or ends the flow through CompletionState. fetchMethods, processMethod2,
 * showTransaction and pickAutoTriggerSequence work on the shared adaptiveJob, sessionParams,
 * sessionData, verifiedMethods and pendingMethods and report through completion callbacks.
 * authStep is null after construction and the entry points dereference it, so enable, which
 * assigns it, has to run first.
 */
package com.dorrotro.android.client.appsdk.adaptive.authenticate;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.Extension;
import com.dorrotro.android.client.appsdk.ExtensionList;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.appsdk.adaptive.AdaptiveCore;
import com.dorrotro.android.client.appsdk.adaptive.AdaptiveJob;
import com.dorrotro.android.client.appsdk.adaptive.AdaptiveMethod;
import com.dorrotro.android.client.appsdk.adaptive.AdaptiveResult;
import com.dorrotro.android.client.appsdk.adaptive.AdaptiveStatus;
import com.dorrotro.android.client.appsdk.adaptive.AdaptiveUI;
import com.dorrotro.android.client.appsdk.adaptive.ExternalAuthHelper;
import com.dorrotro.android.client.appsdk.adaptive.IMethodUI;
import com.dorrotro.android.client.appsdk.adaptive.MethodBehavior;
import com.dorrotro.android.client.appsdk.adaptive.MethodUIFactory;
import com.dorrotro.android.client.appsdk_plus.AppSdkPlusConfig;
import com.dorrotro.android.client.appsdk_plus.IOperationResultListener;
import com.dorrotro.android.client.appsdk_plus.OperationResultListener;
import com.dorrotro.android.client.appsdk_plus.SessionData;
import com.dorrotro.android.client.metrics.Tabulator;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.ICompletionCallback;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.Outcome;
import com.dorrotro.android.client.utils.ProgressIndicator;
import com.dorrotro.android.client.utils.Promise;
import com.dorrotro.android.client.utils.TransactionUIFactory;

import app.adaptive.signin.AuthEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AuthenticationController {

    /**
     * Copies the three maps, so later edits by the caller do not reach the controller, and turns a
     * null SessionData into an empty one. If sessionParams holds an "extensions" JSON array with a
     * dorrotro.skipTryFido entry whose data is "true", skipTryFido is set, which keeps that entry
     * when startAuthentication runs; malformed JSON or a non-array value makes the Gson calls
     * throw here.
     */
    public AuthenticationController(SessionData sessionData, AppSdkPlusConfig config, String flowId, HashMap<String, String> sessionParams, HashMap<String, String> options, HashMap<String, String> extraParams) {
        skipTryFido = false;
        this.sessionData = sessionData != null? sessionData : new SessionData();
        this.config = config;
        this.flowId = flowId;
        if (sessionParams != null)
            this.sessionParams.putAll(sessionParams);

        if (options != null)
            optionsMap.putAll(options);

        if (extraParams != null)
            this.extraParams.putAll(extraParams);

        if (this.sessionParams.containsKey("extensions")) {

            JsonArray extensionsArray = JsonParser.parseString(this.sessionParams.get("extensions")).getAsJsonArray();
            ExtensionList extensionList = new ExtensionList(extensionsArray);
            Extension extension = extensionList.getExtension("dorrotro.skipTryFido");
            if (extension != null) {
                if ("true".equals(extension.data)) {
                    skipTryFido = true;
                }
            }
        }
        // External Auth is never auto-triggered and FIDO Auth always is; pickAutoTriggerSequence
        // reads these through MethodBehavior.getAutoTrigger.
        methodBehaviors = new ArrayList<>();
        methodBehaviors.add(new MethodBehavior("External Auth", null, MethodBehavior.AutoTrigger.NEVER));
        methodBehaviors.add(new MethodBehavior("FIDO Auth", null, MethodBehavior.AutoTrigger.ALWAYS));
    }


    /**
     * Three result types count as terminal: a permanently vanished key, a connection error and a
     * system cancel; every other type, null included, gives false.
     */
    public static boolean isTerminalError(AppSDKException e) {
        ResultType resultType = e.getResultType();
        if (ResultType.KEY_DISAPPEARED_PERMANENTLY.equals(resultType)) {
            return true;
        }
        if (ResultType.CONNECTION_ERROR.equals(resultType)) {
            return true;
        }
        if (ResultType.SYSTEM_CANCELED.equals(resultType)) {
            return true;
        }
        return false;
    }

    /**
     * Does nothing without a listener. A missing subsystem is set to ADAPTIVE_ENGINE on the
     * exception, but the test below uses the value read before that, so a NO_MATCH with no
     * subsystem is still reported. Null types, CANCELED, and NO_MATCH from ADAPTIVE_ENGINE are not
     * reported. With no method list the listener gets setMethods with the localized auth message;
     * otherwise it gets onOperationCompleted with the exception's own message for an empty list,
     * or the localized one for a non-empty list.
     */
    public static void reportError(Context context, AuthEventListener authEventListener, List<AdaptiveMethod> methods, AppSDKException e) {
        if (authEventListener != null) {
            ResultType resultType = e.getResultType();

            AppSDKException.SubSystem subSystem = e.getSubSystem();

            if (subSystem == null) {
                e.setSubSystem(AppSDKException.SubSystem.ADAPTIVE_ENGINE);
            }

            if (resultType != null &&
                    (resultType != ResultType.NO_MATCH || subSystem != AppSDKException.SubSystem.ADAPTIVE_ENGINE) &&
                    resultType != ResultType.CANCELED){
                if (methods == null) {
                    authEventListener.setMethods(null, MethodUIFactory.Operation.Auth, resultType, resultType.getAuthErrorMessage(context));
                } else {
                    String errorMessage = e.getMessage();

                    if (!methods.isEmpty()) {
                        errorMessage = resultType.getAuthErrorMessage(context);
                        AdaptiveMethod method = methods.get(0);
                        // For a password-based external auth failure on the first method,
                        // errorMessage inside additionalErrorInfo replaces the localized text;
                        // additionalErrorInfo must then be a JSON object in the exception's
                        // additional data.
                        if (ExternalAuthHelper.isPasswordBasedExternalAuthFailure(method, e)) {
                            JsonObject additionalInfo = e.getAdditionalData().get("additionalErrorInfo").getAsJsonObject();
                            if (additionalInfo.has("errorMessage")) {
                                errorMessage = additionalInfo.get("errorMessage").getAsString();
                            }
                        }
                    }

                    authEventListener.onOperationCompleted(resultType, errorMessage);
                }
            }
        }
    }

    /**
     * Ignores both callbacks; registerListener passes an instance of it to
     * OperationResultListener.addInstance.
     */
    public class EmptyResultListener implements IOperationResultListener {
        @Override
        public void onFailure(OperationResultListener.ListenerOperationType opType, RuntimeException e, HashMap<String, String> commandParams) {
        }

        @Override
        public void onComplete(OperationResultListener.ListenerOperationType opType, OperationData result, HashMap<String, String> commandParams) {
        }
    }

    /**
     * One state of the flow. Every default throws IllegalStateException, so a state overrides only
     * the transitions it accepts and any other call fails at once; each transition reports the
     * next state, or a Throwable, through its completion callback.
     */
    public interface AuthStep {

        public default void startAuthentication(ActivityProxy proxy, AuthEventListener callback, String userName, HashMap<String, String> params, ICompletionCallback<AuthStep> completionCallback) {
            throw new IllegalStateException();
        }

        public default void refreshMethodList(ActivityProxy proxy, AuthEventListener callback, ICompletionCallback<AuthStep> completionCallback) {
            throw new IllegalStateException();
        }

        public default void processMethod(ActivityProxy proxy, AuthEventListener callback, List<AdaptiveMethod> methodList, ICompletionCallback<AuthStep> completionCallback) {
            throw new IllegalStateException();
        }

        public default void onError(ActivityProxy proxy, AuthEventListener callback, List<AdaptiveMethod> methodList, RuntimeException runtimeException, ICompletionCallback<AuthStep> completionCallback) {
            throw new IllegalStateException();
        }
    }

    /**
     * A step handed to onStepRefresh must also implement this, because the cast there fails
     * otherwise; the refreshed result is cast back to AuthStep in onRefreshStepDone and
     * onRefreshStepResult.
     */
    public interface AuthRefresher {
        public default void refresh(ActivityProxy proxy, AuthEventListener callback, ICompletionCallback<AuthRefresher> completionCallback) {
            throw new IllegalStateException();
        }

        public default void onRefreshCompleted(ActivityProxy proxy, AuthEventListener callback, ICompletionCallback<AuthRefresher> completionCallback) {
            throw new IllegalStateException();
        }
    }

    /**
     * Picks the first step in enable and handleAuthError: AUTO_FIDO gives a QuickAuthState,
     * AUTO_NONE a StartState, SIGN_IN a SignInHandler, and AUTO_CHECK or AUTO_ANY an
     * AuthenticationFlowStep. AUTO_FIDO, AUTO_CHECK and AUTO_ANY also make that step refresh its
     * method list at once.
     */
    public enum AutoStart {
        AUTO_NONE,
        AUTO_FIDO,
        AUTO_ANY,
        AUTO_CHECK,
        SIGN_IN
    }

    public enum OobState {
        ALWAYS,
        CONDITIONALLY,
        NEVER
    }

    /**
     * Replaced rather than edited whenever a user name becomes known; each replacement is pushed
     * to adaptiveJob with updateSessionData, and new jobs are started with it.
     */
    public SessionData sessionData;

    public final AppSdkPlusConfig config;
    /**
     * Sent with every job call. "extensions" holds a JSON array string that startAuthentication
     * and showTransaction rewrite, "options" holds a JSON object read for transactionText, and
     * "userName" is filled in once a name is known.
     */
    public final HashMap<String, String> sessionParams = new HashMap<>();
    public final HashMap<String, String> optionsMap = new HashMap<>();
    public final HashMap<String, String> extraParams = new HashMap<>();
    public String flowId;
    /**
     * Created on demand by fetchMethods and processMethod2, and replaced when expired;
     * fetchMethods also replaces a finalized job, processMethod2 does not.
     */
    public AdaptiveJob adaptiveJob;
    public IMethodUI methodUI;
    public IOperationResultListener resultListener;
    /**
     * Method sequences from the last successful fetchMethods, or null.
     */
    public List<List<AdaptiveMethod>> verifiedMethods;

    public AuthStep authStep;
    public AutoStart autoStart = AutoStart.AUTO_NONE;

    /**
     * Starts as a Promise, so the replacement log in enable fires even on the first call;
     * onSignUpDone takes it, clears it and resolves it.
     */
    public Promise enablePromise = new Promise();

    /**
     * Holds the list that processMethod2 could not process because it had to start a new job
     * first.
     */
    public List<AdaptiveMethod> pendingMethods = null;

    public boolean skipTryFido;

    public final ArrayList<MethodBehavior> methodBehaviors;

    /**
     * False for AUTO_NONE, SIGN_IN and null; this decides whether a new starting step refreshes
     * its method list before it becomes current.
     */
    public final boolean isAutoStartEnabled() {
        return AutoStart.AUTO_CHECK.equals(autoStart) ||
                AutoStart.AUTO_FIDO.equals(autoStart) ||
                AutoStart.AUTO_ANY.equals(autoStart);
    }

    /**
     * Synchronized together with the null check, so concurrent callers add at most one listener
     * per controller; nothing in this class sets the field back to null.
     */
    public final synchronized void registerListener() {
        if (resultListener != null) {
            return;
        }

        resultListener = new EmptyResultListener();

        OperationResultListener.addInstance(resultListener);
    }


    /**
     * Forgets the method lists of the last step before a fresh step for the start mode is built,
     * and makes sure the result listener is registered.
     */
    public final void resetState() {
        verifiedMethods = null;
        pendingMethods = null;
        registerListener();
    }

    public void startAuthentication(Activity activity, String userName, AuthEventListener callback, HashMap<String, String> params) {
        startAuthentication(ActivityProxy.createFromActivity(activity), userName, callback, params);
    }

    public void startAuthentication(ActivityProxy proxy, String userName, AuthEventListener callback, HashMap<String, String> params) {
        if (userName == null || userName.isEmpty()) {
            throw new IllegalArgumentException("UserName is not provided");
        }

        // Unless the constructor set skipTryFido, the "dorrotro.skipTryFido" entry is removed from
        // sessionParams. When it was set, the entry stays.
        if (!skipTryFido && sessionParams.containsKey("extensions")) {
            JsonArray extensionsArray = JsonParser.parseString(this.sessionParams.get("extensions")).getAsJsonArray();
            ExtensionList extensionList = new ExtensionList(extensionsArray);
            // Remove the skipTryFido extension
            extensionList.removeExtension("dorrotro.skipTryFido");
            this.sessionParams.put("extensions", new Gson().toJson(extensionList.getExtensions()));
        }

        // The counter is raised here and lowered in the finally of onStartAuthDone, or right here
        // when the step throws synchronously.
        ProgressIndicator.getInstance().incCounter();
        try {
            authStep.startAuthentication(proxy, callback, userName, params,
                    (AuthStep step, Throwable e) -> onStartAuthDone(proxy, callback, step, e));

        } catch (RuntimeException e) {
            ProgressIndicator.getInstance().decCounter();
            throw e;
        }
    }

    /**
     * On error the old step is dropped and handleAuthError builds a new one; on success the
     * reported step becomes current. The counter is lowered in both cases.
     */
    private void onStartAuthDone(ActivityProxy proxy, AuthEventListener callback, AuthStep step, Throwable e) {
        try {
            if (e != null) {
                handleAuthError(proxy, callback, null, e);
                return;
            }
            authStep = step;
            proxy.finishAsync();
        } finally {
            ProgressIndicator.getInstance().decCounter();
        }
    }

    /**
     * Returns the one-method sequence whose method has the given type, but only if all such
     * sequences name the same method; longer sequences are skipped. For example, single-method
     * sequences named "x" and "y" of that type give null, two named "x" give the first, and none
     * give null.
     */
    public final List findAuthSequenceByType(String methodType) {
        List<AdaptiveMethod> result = null;
        if (adaptiveJob.getCurrentAuthSequences() != null) {
            for (List<AdaptiveMethod> sequence : adaptiveJob.getCurrentAuthSequences()) {
                if (sequence.size() == 1 && methodType.equals(sequence.get(0).type)) {
                    if (result == null) {
                        result = sequence;
                    } else {
                        if (!result.get(0).name.equals(sequence.get(0).name)) {
                            return null;
                        }
                    }
                }
            }
        }

        return result;
    }

    public void doAuthenticate(Activity activity, AuthEventListener callback, List<AdaptiveMethod> methodList) {
        doAuthenticate(ActivityProxy.createFromActivity(activity), callback, methodList);
    }

    public void doAuthenticate(ActivityProxy proxy, AuthEventListener callback, List<AdaptiveMethod> methodList) {
        // Raised here and lowered in onProcessMethodResult, or here if processMethod throws
        // synchronously.
        ProgressIndicator.getInstance().incCounter();
        try {
            authStep.processMethod(proxy, callback, methodList,
                    (AuthStep step, Throwable e) -> onProcessMethodResult(proxy, callback, methodList, step, e));

        } catch (RuntimeException e) {
            ProgressIndicator.getInstance().decCounter();
            throw e;
        }
    }

    /**
     * Passes the method list on so that, for SIGN_IN or a null mode, CompletionState can report
     * the error against it.
     */
    private void onProcessMethodResult(ActivityProxy proxy, AuthEventListener callback, List methodList, AuthStep step, Throwable e) {
        try {
            if (e != null) {
                handleAuthError(proxy, callback, methodList, e);
                return;
            }

            authStep = step;
            proxy.finishAsync();

        } finally {
            ProgressIndicator.getInstance().decCounter();
        }
    }

    public void doAuthenticate(Activity activity, AuthEventListener callback, List<AdaptiveMethod> methodList, String userName) {
        doAuthenticate(ActivityProxy.createFromActivity(activity), callback, methodList, userName);
    }

    /**
     * A non-null user name replaces sessionData with a new one holding only that name, so earlier
     * session entries are dropped; the name also goes into sessionParams and the job. adaptiveJob
     * must already exist here, or the update throws NullPointerException.
     */
    public void doAuthenticate(ActivityProxy proxy, AuthEventListener callback, List<AdaptiveMethod> methodList, String userName) {
        if (userName != null) {
            sessionData = null;
            sessionData = new SessionData();

            sessionData.put("userName", userName);

            this.sessionParams.put("userName", userName);

            this.adaptiveJob.updateSessionData(sessionData);
        }
        this.doAuthenticate(proxy, callback, methodList);
    }

    /**
     * The Throwable is not examined: the step is cast to AuthRefresher and refreshed whatever e
     * holds.
     */
    private void onStepRefresh(ActivityProxy proxy, AuthEventListener callback, AuthStep step, Throwable e) {

        AuthRefresher refresher = (AuthRefresher) step;
        refresher.refresh(proxy, callback,
                (AuthRefresher authRefresher, Throwable throwable) -> onRefreshStepDone(proxy, authRefresher, throwable));
    }

    /**
     * The refreshed step becomes current whether or not refresh reported an error, and then the
     * activity is finished.
     */
    private void onRefreshStepDone(ActivityProxy proxy, AuthRefresher step, Throwable t) {
        authStep = (AuthStep) step;

        proxy.finishAsync();
    }

    /**
     * Starts a new job when there is none or the current one has expired or is finalized, then
     * asks it for methods with sessionParams. On error the callback gets the error and the
     * activity is finished here; on success the callback gets the job's result status and
     * finishing is left to the caller.
     */
    public final void fetchMethods(ActivityProxy proxy, ICompletionCallback<AdaptiveStatus> completionCallback) {
        if (adaptiveJob == null || adaptiveJob.isExpired(proxy.getApplicationContext()) || adaptiveJob.isFinalized()) {
            adaptiveJob = new AdaptiveCore(proxy.getApplicationContext(), config).startAuthenticate(sessionData, this.flowId);
        }

        adaptiveJob.getMethodsAsync(proxy, this.sessionParams, (AdaptiveJob.MethodsToVerify methodsToVerify, Throwable e) -> onMethodsVerified(completionCallback, proxy, methodsToVerify, e));
    }

    private void onMethodsVerified(ICompletionCallback<AdaptiveStatus> completionCallback, ActivityProxy proxy, AdaptiveJob.MethodsToVerify methodsToVerify, Throwable e) {
        if (e != null) {
            completionCallback.onComplete(null, e);
            proxy.finishAsync();
            return;
        }

        // A null result clears verifiedMethods instead of keeping the earlier list.
        this.verifiedMethods = methodsToVerify == null? null: methodsToVerify.methodsList;
        completionCallback.onComplete(adaptiveJob.getResult().status, null);
    }

    /**
     * If "dorrotro.showTransaction" has data "false", the text is taken as already shown and the
     * method completes with TRUE without any UI. Otherwise that entry is removed so the success
     * path can add it back without duplicating it.
     */
    public final void showTransaction(ActivityProxy proxy, ICompletionCallback<Boolean> completionCallback) {
        proxy.getApplicationContext();
        ExtensionList extensionList = new ExtensionList();
        if (this.sessionParams.containsKey("extensions")) {
            JsonArray extensionsArray = JsonParser.parseString(this.sessionParams.get("extensions")).getAsJsonArray();
            extensionList = new ExtensionList(extensionsArray);
            Extension extension = extensionList.getExtension("dorrotro.showTransaction");
            if (extension != null && extension.data.equals("false")) {
                completionCallback.onComplete(Boolean.TRUE, null);
                return;
            }
            extensionList.removeExtension("dorrotro.showTransaction");
        }

        try {
            String options = sessionParams.get("options");
            // A missing "options" or transactionText completes with FALSE and an
            // IllegalArgumentException; malformed JSON or a non-object value is caught below and
            // also completes with FALSE.
            JsonElement text = options == null ? null : JsonParser.parseString(options).getAsJsonObject().get("transactionText");
            if (text == null) {
                completionCallback.onComplete(Boolean.FALSE, new IllegalArgumentException("transactionText is not provided"));
                return;
            }
            // The text is turned into bytes with the platform default charset, then into URL-safe
            // Base64 with no padding or line breaks, and shown as text/plain.
            String base64 = Base64.encodeToString(text.getAsString().getBytes(), Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
            // extensionList is reassigned above, so it is not effectively final and cannot be
            // captured by the lambda; this copy can.
            ExtensionList extensionList1 = extensionList;

            TransactionUIFactory.getInstance().createTransactionUIInstance().openUIAsync(proxy, base64, "text/plain",
                    null, (Outcome outcome, Throwable e) -> onTransactionUIDone(extensionList1, completionCallback,
                            outcome, e));

        } catch (JsonSyntaxException | IllegalStateException | UnsupportedOperationException |
                 IllegalArgumentException | JsonIOException e) {
            completionCallback.onComplete(Boolean.FALSE, e);
        }
    }

    /**
     * On success the showTransaction entry is added with data "false" and the list is written
     * back, so the next call skips the UI; with no earlier "extensions", the array then holds only
     * this entry. Any other outcome completes with FALSE and the given error.
     */
    private void onTransactionUIDone(ExtensionList extensionList, ICompletionCallback completionCallback, Outcome outcome, Throwable e) {
        if (Outcome.SUCCESS.equals(outcome)) {
            extensionList.addExtension("dorrotro.showTransaction", "false", false);
            this.sessionParams.put("extensions", new Gson().toJson(extensionList.getExtensions()));
            completionCallback.onComplete(Boolean.TRUE, null);
        } else {
            completionCallback.onComplete(Boolean.FALSE, e);
        }
    }

    /**
     * When there is no job or it has expired, nothing is processed: the list goes to
     * pendingMethods, a new job is started and the callback completes with a null status and no
     * error. A finalized job is still used here, unlike in fetchMethods.
     */
    public final void processMethod2(ActivityProxy proxy, List methodList, ICompletionCallback<AdaptiveStatus> completionCallback) {
        if (adaptiveJob == null || adaptiveJob.isExpired(proxy.getApplicationContext())) {
            pendingMethods = methodList;
            adaptiveJob = new AdaptiveCore(proxy.getApplicationContext(), config).startAuthenticate(sessionData, this.flowId);
            completionCallback.onComplete(null, null);
            return;
        }

        // The current Tabulator is captured and set again on completion, so the callback runs with
        // the same instance even if another was installed in the meantime.
        Tabulator tabulator = Tabulator.getInstance();
        adaptiveJob.processMethodAsync(proxy, methodList, this.sessionParams, (AdaptiveResult result, Throwable e) -> onProcessMethodDone(tabulator, completionCallback, result, e));
    }

    private void onProcessMethodDone(Tabulator tabulator, ICompletionCallback<AdaptiveStatus> completionCallback, AdaptiveResult result, Throwable e) {
        Tabulator.setInstance(tabulator);

        if (e != null) {
            completionCallback.onComplete(null, e);
            return;
        }

        // When no user name was known and the result is INCOMPLETE, the name the job now reports
        // becomes the session user; because it is also copied to sessionParams, later results skip
        // this block.
        if (this.sessionParams.get("userName") == null) {
            if (AdaptiveStatus.INCOMPLETE.equals(result.status)) {
                String userId = adaptiveJob.getUserName();
                if (userId != null) {
                    sessionData = new SessionData();
                    sessionData.put("userName", userId);

                    adaptiveJob.updateSessionData(sessionData);

                    this.sessionParams.put("userName", userId);
                }
            }
        }

        completionCallback.onComplete(result.status, null);
    }

    /**
     * With one sequence, it is chosen unless its first method maps to NEVER; with several, the
     * first whose first method maps to ALWAYS wins. An empty list or no match gives null, and
     * every sequence must have at least one method. Example: among three sequences where only the
     * third maps to ALWAYS, the third is returned.
     */
    public final List<AdaptiveMethod> pickAutoTriggerSequence(List<List<AdaptiveMethod>> authSequences) {
        List<AdaptiveMethod> result = null;

        if (authSequences.size() == 1) {

            AdaptiveMethod method = authSequences.get(0).get(0);
            MethodBehavior.AutoTrigger behavior = MethodBehavior.getAutoTrigger(methodBehaviors, method);
            if (behavior != MethodBehavior.AutoTrigger.NEVER) {
                result = authSequences.get(0);
            }
        } else if (authSequences.size() > 1) {
            for (List<AdaptiveMethod> sequence : authSequences) {
                AdaptiveMethod method = sequence.get(0);
                MethodBehavior.AutoTrigger behavior = MethodBehavior.getAutoTrigger(methodBehaviors, method);
                if (behavior == MethodBehavior.AutoTrigger.ALWAYS) {
                    result = sequence;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Completion of onRefresh; it lowers the counter raised there.
     */
    private void onRefreshMethodListDone(ActivityProxy proxy, AuthEventListener callback, AuthStep step, Throwable e) {
        try {
            if (e != null) {
                handleAuthError(proxy, callback, null, e);
                return;
            }
            authStep = step;
            proxy.finishAsync();
        } finally {
            ProgressIndicator.getInstance().decCounter();
        }
    }

    /**
     * For AUTO_NONE and the auto modes, a new starting step is built with the same mapping as in
     * enable, refreshed through AuthRefresher in onStepRefresh and made current; e itself is not
     * used in that branch. For SIGN_IN or a null mode, e is wrapped as a RuntimeException if
     * needed and CompletionState ends the flow with the method list. A change to the mode-to-step
     * mapping has to be made in both switches.
     */
    public final void handleAuthError(ActivityProxy proxy, AuthEventListener callback, List<AdaptiveMethod> methodList, Throwable e) {

        if (isAutoStartEnabled() || AutoStart.AUTO_NONE.equals(autoStart)) {

            ICompletionCallback<AuthStep> completionCallback = (AuthStep step, Throwable t) -> onStepRefresh(proxy, callback, step, t);

            registerListener();

            AuthStep step;

            switch (autoStart) {
                case AUTO_FIDO:
                    step = new QuickAuthState(this, proxy.getApplicationContext());
                    break;
                case AUTO_NONE:
                    step = new StartState(this);
                    break;
                case SIGN_IN:
                    step = new SignInHandler(this);
                    break;
                case AUTO_CHECK:
                case AUTO_ANY:
                default:
                    step = new AuthenticationFlowStep(this);
                    break;
            }

            if (isAutoStartEnabled()) {
                // Refreshed with no listener, just as in enable.
                step.refreshMethodList(proxy, null, completionCallback);
            } else {
                completionCallback.onComplete(step, null);
            }

        } else {

            final RuntimeException errorToReport = (e instanceof RuntimeException) ? (RuntimeException)e : new RuntimeException(e);

            ICompletionCallback<AuthRefresher> refresherCompletionCallback = (AuthRefresher authRefresher, Throwable t) -> onRefreshStepResult(proxy, authRefresher, t);

            new CompletionState(this).finishWithError(proxy, callback, methodList,  errorToReport, refresherCompletionCallback);
        }
    }

    private void onRefreshStepResult(ActivityProxy proxy, AuthRefresher step, Throwable t) {
        authStep = (AuthStep) step;

        proxy.finishAsync();
    }

    public void onCancel(Activity activity, AuthEventListener callback) {
        onCancel(ActivityProxy.createFromActivity(activity), callback);
    }

    /**
     * A null listener marks a system cancel, as the back button of AdaptiveAuthActivity sends;
     * otherwise the type is CANCELED. The current step handles it in onError, and a failure there
     * goes to handleAuthError. The progress counter is not touched on this path.
     */
    public void onCancel(ActivityProxy proxy, AuthEventListener callback) {

        authStep.onError(proxy, callback, null, new AppSDKException((callback == null)? ResultType.SYSTEM_CANCELED: ResultType.CANCELED),
                (AuthStep step, Throwable t) -> onCancelCompleted(proxy, callback, step, t));
    }

    private void onCancelCompleted(ActivityProxy proxy, AuthEventListener callback, AuthStep step, Throwable t) {
        if (t != null) {
            handleAuthError(proxy, callback, null, t);
            return;
        }

        authStep = step;
        proxy.finishAsync();
    }

    public void onRefresh(Activity activity, AuthEventListener callback) {
        onRefresh(ActivityProxy.createFromActivity(activity), callback);
    }

    public void onRefresh(ActivityProxy proxy, AuthEventListener callback) {
        // Raised here and lowered in onRefreshMethodListDone, or here if the step throws
        // synchronously.
        ProgressIndicator.getInstance().incCounter();
        try {
            authStep.refreshMethodList(proxy, callback,
                (AuthStep step, Throwable e) -> onRefreshMethodListDone(proxy, callback, step, e));

        } catch (RuntimeException e) {
            ProgressIndicator.getInstance().decCounter();
            throw e;
        }
    }


    public Promise enable(Activity activity, AutoStart autoStart) {
        return enable(ActivityProxy.createFromActivity(activity), autoStart);
    }

    /**
     * Drops any earlier enablePromise, records the mode and builds the starting step. For the auto
     * modes the step first refreshes its methods with no listener; for AUTO_NONE and SIGN_IN it
     * becomes current at once through onEnableDone. In this class the returned promise is resolved
     * only in onSignUpDone.
     */
    public Promise enable(ActivityProxy proxy, AutoStart autoStart) {

        if (enablePromise != null) {
            Logger.i(AuthenticationController.class.getSimpleName(), "Previous promise will be replaced");
        }

        Promise promise = new Promise();
        enablePromise = promise;

        this.autoStart = autoStart;

        ICompletionCallback<AuthStep> completionCallback = (AuthStep step, Throwable t) -> onEnableDone(proxy, step, t);

        registerListener();

        AuthStep step;

        switch (this.autoStart) {
            case AUTO_FIDO:
                step = new QuickAuthState(this, proxy.getApplicationContext());
                break;
            case AUTO_NONE:
                step = new StartState(this);
                break;
            case SIGN_IN:
                step = new SignInHandler(this);
                break;
            case AUTO_CHECK:
            case AUTO_ANY:
            default:
                step = new AuthenticationFlowStep(this);
                break;
        }

        if (isAutoStartEnabled()) {
            step.refreshMethodList(proxy, null, completionCallback);
        } else {
            completionCallback.onComplete(step, null);
        }

        return promise;
    }

    /**
     * Recovery runs with no listener, because enable has none to pass.
     */
    private void onEnableDone(ActivityProxy proxy, AuthStep step, Throwable t) {
        if (t != null) {
            handleAuthError(proxy, null, null,  t);
            return;
        }

        authStep = step;

        proxy.finishAsync();
    }

    /**
     * Runs sign-up with extraParams; onSignUpDone resolves the pending enable promise with the
     * result.
     */
    public void doSignUp(ActivityProxy proxy, AuthEventListener callback) {
        AdaptiveUI ui = new AdaptiveUI(config);

        ui.signUpAsync(proxy, extraParams, (AdaptiveResult result, Throwable e) -> onSignUpDone(callback, proxy, result, e));
    }

    public void doSignUp(Activity activity, AuthEventListener callback) {
        doSignUp(ActivityProxy.createFromActivity(activity), callback);
    }

    /**
     * On failure an AppSDKException supplies its own type and the localized registration message,
     * and any other error gives FAILURE and its raw message; the listener is told and the promise
     * stays pending. On success the promise is cleared before it is resolved, so it resolves at
     * most once.
     */
    private void onSignUpDone(AuthEventListener callback, ActivityProxy proxy, AdaptiveResult result, Throwable error) {
        if (error != null) {
            ResultType resultType = (error instanceof AppSDKException) ? ((AppSDKException) error).getResultType() : ResultType.FAILURE;
            String errorMessage = (error instanceof AppSDKException) ? resultType.getRegErrorMessage(proxy.getApplicationContext()) : error.getMessage();

            callback.onOperationCompleted(resultType, errorMessage);
            proxy.finishAsync();
            return;
        }

        Promise promise = enablePromise;
        enablePromise = null;
        if (promise != null) {
            promise.resolve(result);
        }

        proxy.finishAsync();
    }

    public IMethodUI getMethodUI() {
        return methodUI;
    }

    /**
     * Returns its argument, so a caller can set the UI and use it in one expression.
     */
    public IMethodUI setMethodUI(IMethodUI methodUI) {
        this.methodUI = methodUI;
        return methodUI;
    }
}
