/*
 * Starts an authentication run over a shared controller. It fetches the available methods, starts
 * a chosen method list after adding a skip extension to the session parameters, and routes the
 * resulting status. SUCCESS goes to CompletionState.reportResult, INCOMPLETE to the method list or
 * a further flow step, and any other status becomes an AppSDKException handled by failWith.
 * failWith records the error on the job and notifies listeners. It then either refreshes so the
 * user can retry, finishes with the error through CompletionState, or restarts in a state chosen
 * by the auto-start mode. Callbacks are raw ICompletionCallback instances, and the lambdas cast
 * the step type as they forward it.
 */
package com.dorrotro.android.client.appsdk.adaptive.authenticate;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.ExtensionList;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.appsdk.adaptive.AdaptiveErrorInfoHelper;
import com.dorrotro.android.client.appsdk.adaptive.AdaptiveJob;
import com.dorrotro.android.client.appsdk.adaptive.AdaptiveMethod;
import com.dorrotro.android.client.appsdk.adaptive.AdaptiveStatus;
import com.dorrotro.android.client.appsdk.adaptive.MethodUIFactory;
import com.dorrotro.android.client.appsdk.adaptive.authenticate.AuthenticationController.AuthRefresher;
import com.dorrotro.android.client.appsdk.adaptive.authenticate.AuthenticationController.AuthStep;
import com.dorrotro.android.client.appsdk_plus.OperationResultListener;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.ICompletionCallback;

import app.adaptive.signin.AuthEventListener;

import java.util.List;

public final class StartState implements AuthStep, AuthRefresher {

    public final AuthenticationController controller;

    public StartState(AuthenticationController controller) {
        this.controller = controller;
    }

    @Override
    public final void processMethod(ActivityProxy activityProxy, AuthEventListener listener, List methods,
                              ICompletionCallback callback) {
        // The inner callback casts the AuthRefresher it receives to AuthStep before passing it and
        // the error on.
        startWithExtensions(activityProxy, listener, methods,
                (ICompletionCallback<AuthRefresher>) (authRefresher, error) -> callback.onComplete((AuthStep) authRefresher, error));
    }

    @Override
    public final void onError(ActivityProxy activityProxy, AuthEventListener listener, List errorMethods,
                        RuntimeException error, ICompletionCallback callback) {
        failWith(activityProxy, listener, errorMethods, error,
                (ICompletionCallback<AuthRefresher>) (authRefresher, error1) -> callback.onComplete((AuthStep) authRefresher, error1));
    }

    @Override
    public final void refresh(ActivityProxy activityProxy, AuthEventListener listener, ICompletionCallback callback) {
        // fetchMethods reports a status or an error; a checked error is wrapped in
        // RuntimeException because failWith takes only runtime errors.
        controller.fetchMethods(activityProxy, (ICompletionCallback<AdaptiveStatus>) (result, error) -> {
            if (error != null) {
                failWith(activityProxy, listener, null, error instanceof RuntimeException ? (RuntimeException) error : new RuntimeException(error), callback);
                return;
            }
            switch (result) {
                case SUCCESS:
                    // SUCCESS with no verified methods is reported as a finished run through
                    // CompletionState; otherwise this state is returned as the next step.
                    if (controller.verifiedMethods == null) {
                        CompletionState completionState = new CompletionState(controller);
                        completionState.reportResult(activityProxy, listener, null, callback);
                        return;
                    }
                    callback.onComplete(this, null);
                    return;
                case INCOMPLETE:
                    // INCOMPLETE either resumes a pending selection or shows the verified method
                    // list, in onRefreshCompleted.
                    onRefreshCompleted(activityProxy, listener, callback);
                    break;
                default:
                    // Any other status becomes an AppSDKException; with a null method list,
                    // failWith falls back to pendingMethods.
                    AppSDKException e = AdaptiveErrorInfoHelper.getAppSDKException(result, activityProxy.getApplicationContext());
                    failWith(activityProxy, listener, null, e, callback);
                    return;
            }
        });
    }

    @Override
    public final void refreshMethodList(ActivityProxy activityProxy, AuthEventListener listener, ICompletionCallback callback) {
        // The forwarded error is always null; failures during the refresh are already handled
        // inside refresh through failWith.
        refresh(activityProxy, listener,
                (ICompletionCallback<AuthRefresher>) (authRefresher, error) -> callback.onComplete((AuthStep) authRefresher, null));
    }


    @Override
    public final void onRefreshCompleted(ActivityProxy activityProxy, AuthEventListener listener, ICompletionCallback callback) {
        AuthenticationController controller = this.controller;
        // A pending list is matched against each verified combination by length and by
        // isSameTypeName at each position. For example, pending [A, B] matches verified [A, B] but
        // not [A] or [B, A].
        if (controller.pendingMethods != null) {
            for (List<AdaptiveMethod> methodList : controller.verifiedMethods) {
                List<AdaptiveMethod> pendingList = controller.pendingMethods;
                if (pendingList.size() != methodList.size()) {
                    continue;
                }
                boolean canUsePendingMethod = true;
                for (int j = 0; j < pendingList.size(); j++) {
                    AdaptiveMethod m1 = pendingList.get(j);
                    AdaptiveMethod m2 = methodList.get(j);
                    if (!m1.isSameTypeName(m2)) {
                        canUsePendingMethod = false;
                        break;
                    }
                }
                if (canUsePendingMethod) {
                    List<AdaptiveMethod> methods;
                    // For "External Auth" the pending method objects are kept; otherwise the
                    // freshly fetched objects of the matching combination are used.
                    if (controller.pendingMethods.get(0).type.equals("External Auth")) {
                        methods = controller.pendingMethods;
                    } else {
                        methods = methodList;
                    }
                    // Cleared before starting so that a later refresh does not match and restart
                    // the same selection again.
                    controller.pendingMethods = null;
                    startWithExtensions(activityProxy, listener, methods, callback);
                    return;
                }
            }
            // No combination matched. pendingMethods is still set here, so failWith's
            // USER_NOT_RESPONSIVE check skips the retry refresh and goes on to finish or restart.
            failWith(activityProxy, listener, null,
                    new AppSDKException(ResultType.USER_NOT_RESPONSIVE, "Selected method no longer available"), callback);
            return;
        }
        // A non-null flowId selects the transaction UI and otherwise the authentication UI;
        // listener must be non-null on this path.
        MethodUIFactory.Operation op = controller.flowId != null ? MethodUIFactory.Operation.Trans : MethodUIFactory.Operation.Auth;
        listener.setMethods(controller.verifiedMethods, op, ResultType.SUCCESS, null);
        callback.onComplete(this, null);
    }

    public final void startWithExtensions(ActivityProxy proxy, AuthEventListener listener,
                            List<AdaptiveMethod> methods, ICompletionCallback callback)
    {
        final String extensionsKey = "extensions";
        final String skipTryFido = "dorrotro.skipTryFido";
        ExtensionList extensionList = null;
        // The extensions entry must be a JSON array stored as a String. It is
        // parsed, extended and written back.
        if (controller.sessionParams.containsKey(extensionsKey)) {
            String extensionsJson = controller.sessionParams.get(extensionsKey);
            extensionList = new ExtensionList(JsonParser.parseString(extensionsJson).getAsJsonArray());
        } else {
            extensionList = new ExtensionList();
        }
        // add the skip extension unless the session parameters already carry it
        if (extensionList.getExtension(skipTryFido) == null) {
            extensionList.addExtension(skipTryFido, "true", false);
        }
        Gson gson = new Gson();
        // Written back as JSON array text, which the next call parses again; the getExtension
        // check keeps repeated starts from adding a second skip entry.
        String json = gson.toJson(extensionList.getExtensions());
        controller.sessionParams.put(extensionsKey, json);

        // The outcome of processMethod2 is routed by dispatchStatus with the same method list, so
        // failures are reported against the methods that were tried.
        controller.processMethod2(proxy, methods, (ICompletionCallback<AdaptiveStatus>) (AdaptiveStatus status, Throwable throwable) ->
                dispatchStatus(proxy, listener, methods, callback, status, throwable));
    }

    public final void dispatchStatus(ActivityProxy proxy, AuthEventListener listener,
                        List<AdaptiveMethod> methods, ICompletionCallback callback,
                        AdaptiveStatus status, Throwable e)
    {
        if (e != null) {
            // An AppSDKException is passed on as it is, and any other throwable is wrapped in
            // RuntimeException.
            RuntimeException error = e instanceof AppSDKException ? (AppSDKException) e : new RuntimeException(e);
            failWith(proxy, listener, methods, error, callback);
            return;
        }
        // A null status without an error is treated as needing a new fetch of the method list.
        if (status == null) {
            refresh(proxy, listener, callback);
            return;
        }
        switch (status) {
            case SUCCESS:
                CompletionState completionState = new CompletionState(controller);
                completionState.reportResult(proxy, listener, methods, callback);
                return;
            case INCOMPLETE:
                // INCOMPLETE after starting a method continues through AuthenticationFlowStep
                // rather than this state's method list.
                AuthenticationFlowStep flowStep = new AuthenticationFlowStep(controller);
                flowStep.refresh(proxy, listener, callback);
                return;
             default:
                 AppSDKException e1 = AdaptiveErrorInfoHelper.getAppSDKException(status, proxy.getApplicationContext());
                 failWith(proxy, listener, methods, e1, callback);
        }
    }

    public final void failWith(ActivityProxy proxy, AuthEventListener listener, List<AdaptiveMethod> methods,
                  RuntimeException runtimeError, ICompletionCallback callback) {
        // Without an explicit list, failures are reported against the pending selection, which may
        // also be null.
        if (methods == null) {
            methods = controller.pendingMethods;
        }

        AppSDKException error;
        if (runtimeError instanceof AppSDKException) {
            error = (AppSDKException) runtimeError;
        } else {
            // A non-SDK error becomes a FAILURE with the original exception kept as its cause.
            error = new AppSDKException(ResultType.FAILURE, "Runtime Exception", runtimeError);
        }

        AdaptiveJob job = controller.adaptiveJob;
        // The error is recorded on the job when one exists, so a later getResult carries it.
        if (job != null) {
            job.updateException(error);
        }

        // notify OperationResultListener of failure
        OperationResultListener.getInstance(proxy.getApplicationContext())
                .onFailure(OperationResultListener.ListenerOperationType.AUTH, error, controller.sessionParams);
        // In AUTO_NONE mode the event listener is not told of the error here.
        if (!AuthenticationController.AutoStart.AUTO_NONE.equals(controller.autoStart)) {
            AuthenticationController.reportError(proxy.getApplicationContext(), listener, methods, error);
        }
        // refresh the method list and retry while there is still a method to choose from
        if (!AuthenticationController.isTerminalError(error) && (methods != null || controller.pendingMethods != null)
                && (!AuthenticationController.AutoStart.AUTO_NONE.equals(controller.autoStart) || controller.verifiedMethods.size() >= 2)
                && (!AuthenticationController.AutoStart.SIGN_IN.equals(controller.autoStart) || !controller.verifiedMethods.isEmpty())) {
            ResultType resultType = error.getResultType();
            // A retry needs all of these: a non-terminal error, some method list, at least two
            // verified methods in AUTO_NONE, and at least one in SIGN_IN. Even then,
            // USER_NOT_RESPONSIVE with a pending list, such as the "Selected method no longer
            // available" case, skips the refresh and falls through to finishing or restarting.
            if (controller.pendingMethods == null || !ResultType.USER_NOT_RESPONSIVE.equals(resultType)) {
                refresh(proxy, listener, callback);
                return;
            }
        }

        // Auto-start modes and AUTO_NONE end the run here, rejecting the promise through
        // CompletionState.finishWithError.
        if (controller.isAutoStartEnabled() || AuthenticationController.AutoStart.AUTO_NONE.equals(controller.autoStart)) {
            CompletionState completionState = new CompletionState(controller);
            completionState.finishWithError(proxy, listener, methods, error, callback);
            return;
        }

        // restart the flow in the state matching the auto start mode
        ICompletionCallback<AuthStep> fetchCallback = (authStep, error1) -> {
            // Every restart ends in the chosen state's refresh, which receives the original
            // callback.
            AuthRefresher authRefresher = (AuthRefresher)authStep;
            authRefresher.refresh(proxy, listener, callback);
        };
        controller.registerListener();
        AuthStep authStep;
        // The restart state follows the auto-start mode; modes not listed restart in
        // AuthenticationFlowStep.
        switch (controller.autoStart) {
            case SIGN_IN:
                authStep = new SignInHandler(controller);
                break;
            case AUTO_FIDO:
                authStep = new QuickAuthState(controller, proxy.getApplicationContext());
                break;
            case AUTO_NONE:
                authStep = new StartState(controller);
                break;
            default:
                authStep = new AuthenticationFlowStep(controller);
                break;
        }
        // With auto-start enabled, the state first refreshes its method list and hands the
        // resulting step to fetchCallback; otherwise fetchCallback runs at once with the new
        // state.
        if (controller.isAutoStartEnabled()) {
            authStep.refreshMethodList(proxy, null, fetchCallback);
        } else {
            fetchCallback.onComplete(authStep, null);
        }
    }

}
