/*
 * Finishes the suggest-registration step that follows authentication. In SIGN_IN auto-start with
 * suggestRegEnabled set to "true", it asks AdaptiveUI to suggest registration and stores the
 * outcome as nextResult on the job's result. Otherwise, or once that returns, it resolves the
 * controller's enablePromise with that result and unregisters the controller's result listener.
 * Errors end the same way, except BAD_SESSION or an ENFORCE suggestion status, which reset the
 * controller and restart from the autoStart step. The promise field is cleared before resolving,
 * so a later path here finds it null.
 */
package com.dorrotro.android.client.appsdk.adaptive.authenticate;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.appsdk.adaptive.AdaptiveMethod;
import com.dorrotro.android.client.appsdk.adaptive.AdaptiveResult;
import com.dorrotro.android.client.appsdk.adaptive.AdaptiveUI;
import com.dorrotro.android.client.appsdk_plus.IOperationResultListener;
import com.dorrotro.android.client.appsdk_plus.OperationResultListener;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.ICompletionCallback;
import com.dorrotro.android.client.utils.Promise;

import app.adaptive.signin.AuthEventListener;

import java.util.List;

//SUGGEST_REGISTRATION mode
public final class SuggestRegistrationHandler implements AuthenticationController.AuthStep, AuthenticationController.AuthRefresher {
    /**
     * Shared flow state. The job's result and the promise and listener fields are read and cleared
     * here.
     */
    public final AuthenticationController controller;

    public SuggestRegistrationHandler(AuthenticationController controller) {
        this.controller = controller;
    }

    /**
     * Errors reported to this step are dropped: it completes with itself and no error.
     */
    @Override
    public void onError(ActivityProxy context, AuthEventListener authListener, List<AdaptiveMethod> sequence, RuntimeException err,ICompletionCallback<AuthenticationController.AuthStep> completionCallback) {
        completionCallback.onComplete(this, null);
    }

    @Override
    public void refresh(ActivityProxy context, AuthEventListener authListener, ICompletionCallback<AuthenticationController.AuthRefresher> completionCallback) {
        // The suggestion runs only for SIGN_IN auto-start with the option set to exactly "true".
        // It needs adaptiveJob to hold a result, because that result's sessionData is passed on.
        if(controller.autoStart == AuthenticationController.AutoStart.SIGN_IN && controller.optionsMap.containsKey("suggestRegEnabled") &&
            "true".equals(controller.optionsMap.get("suggestRegEnabled"))) {
            AdaptiveUI registration = new AdaptiveUI(controller.config);
            registration.suggestRegisterAsync(context, controller.adaptiveJob.getResult().sessionData, controller.optionsMap, (nextResult, ex) -> finishWithResult(context, authListener, completionCallback, nextResult, ex));
        } else {
            // The promise is taken and cleared before resolving, so it is resolved only once
            // through this handler.
            Promise promise = controller.enablePromise;
            controller.enablePromise = null;
            if (promise != null)
                promise.resolve(controller.adaptiveJob.getResult());
            // Locking on the controller keeps the read, unregister and clear of resultListener as
            // one step with respect to other code locking the controller.
            synchronized (controller) {
                IOperationResultListener tempOperationResultListener = controller.resultListener;
                if(tempOperationResultListener != null) {
                    OperationResultListener.removeInstance(tempOperationResultListener);
                    controller.resultListener = null;
                }
            }
            completionCallback.onComplete(this, null);
        }
    }

    /**
     * Attaches the suggestion outcome to the job's result before resolving the promise, so the
     * resolved value includes nextResult. A Throwable goes to handleError with no sequence.
     */
    public void finishWithResult(ActivityProxy context, AuthEventListener authListener, ICompletionCallback<AuthenticationController.AuthRefresher> completionCallback, AdaptiveResult nextResult, Throwable t) {
        if(t != null) {
            handleError(context, authListener, null, t instanceof RuntimeException? (RuntimeException) t: new RuntimeException(t), completionCallback);
            return;
        }
        controller.adaptiveJob.getResult().nextResult = nextResult;
        Promise promise = controller.enablePromise;
        controller.enablePromise = null;
        if (promise != null)
            promise.resolve(controller.adaptiveJob.getResult());
        synchronized (controller) {
            IOperationResultListener tempOperationResultListener = controller.resultListener;
            if(tempOperationResultListener != null) {
                OperationResultListener.removeInstance(tempOperationResultListener);
                controller.resultListener = null;
            }
        }
        completionCallback.onComplete(this, null);
    }

    public void handleError(ActivityProxy context, AuthEventListener authListener, List<AdaptiveMethod> sequence, RuntimeException e, ICompletionCallback<AuthenticationController.AuthRefresher> completionCallback) {
        AppSDKException ex = (e instanceof AppSDKException)? (AppSDKException) e: new AppSDKException(ResultType.FAILURE, "Runtime Error", e);
        ResultType result = ex.getResultType();
        // The listener is told the outcome with a registration error message. There is no null
        // check, so authListener must be non-null here.
        authListener.onOperationCompleted(result, result.getRegErrorMessage(context.getApplicationContext()));
        if(result != ResultType.BAD_SESSION) {
            JsonObject additionalData = ex.getAdditionalData();
            JsonElement jSuggReg = additionalData != null ? additionalData.get("SuggestionStatus") : null;
            // Unless the session is bad or the server marks the suggestion ENFORCE, the error is
            // treated as the end: the promise resolves with the current result and the listener is
            // unregistered.
            if (!(jSuggReg != null && jSuggReg.getAsString().equals("ENFORCE"))) {
                Promise promise = controller.enablePromise;
                controller.enablePromise = null;
                if (promise != null) {
                    promise.resolve(controller.adaptiveJob.getResult());
                }
                synchronized (controller) {
                    IOperationResultListener tempOperationResultListener = controller.resultListener;
                    if(tempOperationResultListener != null) {
                        OperationResultListener.removeInstance(tempOperationResultListener);
                        controller.resultListener = null;
                    }
                }
                completionCallback.onComplete(this, null);
                return;
            }
        }
        // After a restart, the chosen step always runs a full refresh with the original listener.
        ICompletionCallback<AuthenticationController.AuthStep> stateCallback = (step, error) -> ((AuthenticationController.AuthRefresher) step).refresh(context, authListener, completionCallback);
        controller.resetState();
        AuthenticationController.AuthStep state;
        switch(controller.autoStart) {
            case SIGN_IN:
                state = new SignInHandler(controller);
                break;
            case AUTO_FIDO:
                state = new QuickAuthState(controller, context.getApplicationContext());
                break;
            case AUTO_NONE:
                state = new StartState(controller);
                break;
            default:
                state = new AuthenticationFlowStep(controller);
                break;
        }
        // With auto-start enabled, the new step refreshes its method list without a listener
        // before stateCallback runs. Otherwise stateCallback runs immediately.
        if(controller.isAutoStartEnabled()) state.refreshMethodList(context, null, stateCallback);
        else stateCallback.onComplete(state, null);
    }
}
