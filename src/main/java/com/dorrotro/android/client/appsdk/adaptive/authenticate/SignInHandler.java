/*
 * Runs the sign-in screen step of an adaptive authentication flow, keeping all its state on the
 * shared AuthenticationController it wraps. startAuthentication records the user name and options,
 * then hands off to a QuickAuthState. refresh may refetch the method list; onRefreshCompleted then
 * shows the sign-in page, an optional sign-up option, and any passkey or out-of-band method that
 * checkPasskeyAndOob finds. checkMethodStatus runs a chosen sequence and sends SUCCESS to
 * CompletionState and INCOMPLETE to AuthenticationFlowStep. handleError reports a failure, resets
 * the controller and restarts from the step chosen by its autoStart setting, with results returned
 * through ICompletionCallback.
 */
package com.dorrotro.android.client.appsdk.adaptive.authenticate;

import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.dorrotro.android.client.appsdk.AppSDK2;
import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.ProtocolType;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.appsdk.adaptive.AdaptiveCore;
import com.dorrotro.android.client.appsdk.adaptive.AdaptiveErrorInfoHelper;
import com.dorrotro.android.client.appsdk.adaptive.AdaptiveMethod;
import com.dorrotro.android.client.appsdk.adaptive.R;
import com.dorrotro.android.client.appsdk_plus.AppSDKPlus;
import com.dorrotro.android.client.appsdk_plus.OperationResultListener;
import com.dorrotro.android.client.appsdk_plus.SessionData;
import com.dorrotro.android.client.appsdk_plus.UserDataCache;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.ICompletionCallback;
import com.dorrotro.android.client.utils.UIConfigTags;
import com.dorrotro.android.client.utils.UiConfig;

import app.adaptive.signin.AuthEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import signup.SignUpProcessorFactory;
import util.MethodListBuilder;

//SIGN_IN mode
public final class SignInHandler implements AuthenticationController.AuthStep, AuthenticationController.AuthRefresher {
    /**
     * Shared flow state: this handler reads and overwrites the controller's fields
     * (pendingMethods, verifiedMethods, adaptiveJob, sessionParams) instead of keeping its own.
     */
    public final AuthenticationController controller;

    /**
     * Building a handler clears the job and the pending methods and starts a fresh SessionData, so
     * each new instance (handleError makes one) drops the previous attempt's progress.
     */
    public SignInHandler(AuthenticationController controller) {
        this.controller = controller;
        controller.adaptiveJob = null;
        controller.pendingMethods = null;
        controller.sessionData = new SessionData();
        //Restore the userMediation value that startAuthentication stored as _conditional
        if("_conditional".equals(controller.sessionParams.get("userMediation"))) {
            controller.sessionParams.put("userMediation", "conditional");
        }
    }

    /**
     * Conditional mediation needs the session's userMediation to be exactly "conditional", Android
     * 9 (API 28) or later, and protocol BOTH or FIDO2. While the value is stored as
     * "_conditional", this returns false.
     */
    public boolean isConditionalSupported() {
        return controller.sessionParams != null && "conditional".equals(controller.sessionParams.get("userMediation")) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
                (controller.config.protocolType.equals(ProtocolType.BOTH) || controller.config.protocolType.equals(ProtocolType.FIDO2));
    }

    /**
     * Runs handleError and casts the refresher it reports back to AuthStep for this interface's
     * callback.
     */
    @Override
    public void onError(ActivityProxy context, AuthEventListener authListener, List<AdaptiveMethod> sequence, RuntimeException e, ICompletionCallback<AuthenticationController.AuthStep> completionCallback) {
        handleError(context, authListener, sequence, e, (refresher, ex) -> completionCallback.onComplete((AuthenticationController.AuthStep) refresher, ex));
    }

    /**
     * Without a listener there is no UI to draw, so the step completes at once with this handler.
     */
    @Override
    public void onRefreshCompleted(ActivityProxy context, AuthEventListener authListener, ICompletionCallback<AuthenticationController.AuthRefresher> completionCallback) {
        if(authListener == null) {
            completionCallback.onComplete(this, null);
            return;
        }
        authListener.showSignInPage(controller.sessionParams);
        // The sign-up option appears only when extraParams has "enabled" set to "true" and a
        // SignUpProcessorFactory instance exists.
        if("true".equals(controller.extraParams.get("enabled"))) {
            SignUpProcessorFactory signUpProcessorFactory = SignUpProcessorFactory.getInstance();
            if(signUpProcessorFactory != null) {
                authListener.showSignUpOption(controller.extraParams);
            }
        }

        // With no pending sequence the page is fresh, so passkey and out-of-band shortcuts are
        // offered instead of resuming.
        if(controller.pendingMethods == null) {
            checkPasskeyAndOob(authListener, context, this, completionCallback);
            return;
        }
        // Looks up the current sequence by the first pending method's type, so pendingMethods must
        // be non-empty here. It is cleared before the run so a later refresh does not resume it
        // again. If the type is no longer offered, the old list is reported with
        // SERVER_VERIFICATION_ERROR.
        List<AdaptiveMethod> sequence = controller.findAuthSequenceByType(controller.pendingMethods.get(0).type);
        List<AdaptiveMethod> pending  = controller.pendingMethods;
        controller.pendingMethods = null;
        if(sequence != null) checkMethodStatus(context, authListener, sequence, completionCallback);
        else handleError(context, authListener, pending, new AppSDKException(ResultType.SERVER_VERIFICATION_ERROR),
                completionCallback);
    }

    @Override
    public void processMethod(ActivityProxy context, AuthEventListener authListener, List<AdaptiveMethod> sequence, ICompletionCallback<AuthenticationController.AuthStep> completionCallback) {
        checkMethodStatus(context, authListener, sequence, (refresher, ex) -> completionCallback.onComplete((AuthenticationController.AuthStep) refresher, ex));
    }

    @Override
    public void refresh(ActivityProxy context, AuthEventListener authListener, ICompletionCallback<AuthenticationController.AuthRefresher> completionCallback) {
        if(authListener == null) {
            completionCallback.onComplete(this, null);
            return;
        }
        // Refetches only when server data is needed: a pending sequence, conditional mediation
        // outside QUICK_FIDO_ONLY mode, or signInWithMobile set to CONDITIONALLY. Because && binds
        // tighter than ||, the null check guards only the last clause. Otherwise the page is drawn
        // directly.
        if(controller.pendingMethods != null || (isConditionalSupported() && !AdaptiveMethod.QuickType.QUICK_FIDO_ONLY.name().equals(controller.sessionParams.get("signInQuickMode")))
                || controller.sessionParams != null && AuthenticationController.OobState.CONDITIONALLY.name().equals(controller.sessionParams.get("signInWithMobile"))) {

            // Cleared first so that after fetchMethods a null value can be told apart from a list
            // the fetch filled in.
            controller.verifiedMethods = null;
            controller.fetchMethods(context, (status, ex) -> {
                if(ex != null) {
                    handleError(context, authListener, null, ex instanceof RuntimeException?
                            (RuntimeException) ex: new RuntimeException(ex), completionCallback);
                    return;
                }
                switch(status) {
                    case SUCCESS:
                        // SUCCESS with verifiedMethods still null is reported as a finished result
                        // through CompletionState. If the fetch filled the list, the flow stays on
                        // this handler.
                        if (controller.verifiedMethods == null) {
                            new CompletionState(controller).reportResult(context, authListener, null, completionCallback);
                        } else {
                            completionCallback.onComplete(this, null);
                        }
                        break;
                    case INCOMPLETE:
                        onRefreshCompleted(context, authListener, completionCallback);
                        break;
                    // Any other status is turned into a localized AppSDKException and sent through
                    // the restart path.
                    default: handleError(context, authListener, null, AdaptiveErrorInfoHelper.getAppSDKException(status, context.getApplicationContext()), completionCallback);
                }
            });
        } else {
            onRefreshCompleted(context, authListener, completionCallback);
        }
    }

    @Override
    public void refreshMethodList(ActivityProxy context, AuthEventListener authListener, ICompletionCallback<AuthenticationController.AuthStep> completionCallback) {
        refresh(context, authListener, (refresher, ex) -> completionCallback.onComplete((AuthenticationController.AuthStep) refresher, ex));
    }

    @Override
    public void startAuthentication(ActivityProxy context, AuthEventListener authListener, String userName, HashMap<String, String> authParams, ICompletionCallback<AuthenticationController.AuthStep> completionCallback) {
        // Caller-supplied authParams overwrite any sessionParams entries with the same keys.
        if(authParams != null)
            controller.sessionParams.putAll(authParams);

        //Store conditional mediation as _conditional; the constructor restores it
        if("conditional".equals(controller.sessionParams.get("userMediation"))) {
            controller.sessionParams.put("userMediation", "_conditional");
        }

        if(controller.sessionParams.containsKey("useUserNameForOTP") || controller.optionsMap.containsKey("useUserNameForOTP")) {
            if(userName.matches("^[A-Za-z0-9+_.-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}$") && !userName.contains(".@") ||
                    userName.matches("^\\+[0-9]{6,14}$")) {
                if(controller.sessionParams.containsKey("useUserNameForOTP")) controller.sessionParams.put("otpIdentifier", userName);
                if(controller.optionsMap.containsKey("useUserNameForOTP")) controller.optionsMap.put("otpIdentifier", userName);
            } else {
                // A rejected identifier becomes a FAILURE carrying a localized message. The empty
                // (non-null) sequence makes handleError report it to the listener before
                // restarting.
                String errorMessage = UiConfig.getText(context.getApplicationContext(),
                        UIConfigTags.LEVELS_USERNAME_VIEW, "sign_in_incorrect_identifier", R.string.nnl_appsdk_adaptive_incorrect_otp);
                onError(context, authListener, new ArrayList<>(), new AppSDKException(ResultType.FAILURE, errorMessage), completionCallback);
                return;
            }
        }

        // The user name is kept in both sessionData and sessionParams, which later steps read.
        controller.sessionData.put("userName", userName);
        controller.sessionParams.put("userName", userName);
        // Control passes to a QuickAuthState, whose refreshMethodList receives completionCallback
        // and reports the next step.
        QuickAuthState state = new QuickAuthState(controller, context.getApplicationContext());
        state.refreshMethodList(context, authListener, completionCallback);
    }

    /**
     * A null sequence means nothing to run, so a QuickAuthState refresh picks up from the start.
     */
    public void checkMethodStatus(ActivityProxy context, AuthEventListener authListener, List<AdaptiveMethod> sequence, ICompletionCallback<AuthenticationController.AuthRefresher> completionCallback) {
        if(sequence == null) {
            QuickAuthState state = new QuickAuthState(controller, context.getApplicationContext());
            state.refresh(context, authListener, completionCallback);
            return;
        }
        // Exceptions go to handleError with this sequence attached. A null status re-runs refresh
        // to re-evaluate the screen.
        controller.processMethod2(context, sequence, (status, ex) -> {
            if(ex != null) {
                handleError(context, authListener, sequence, ex instanceof RuntimeException?
                        (RuntimeException) ex: new RuntimeException(ex), completionCallback);
                return;
            }
            if(status == null) {
                refresh(context, authListener, completionCallback);
                return;
            }
            switch (status) {
                case SUCCESS:
                    new CompletionState(controller).reportResult(context, authListener, sequence, completionCallback);
                    break;
                case INCOMPLETE:
                    // An INCOMPLETE sequence needs more steps, so an AuthenticationFlowStep takes
                    // over.
                    AuthenticationFlowStep incomplieteState = new AuthenticationFlowStep(controller);
                    incomplieteState.refresh(context, authListener, completionCallback);
                    break;
                default: handleError(context, authListener, sequence, AdaptiveErrorInfoHelper.getAppSDKException(status, context.getApplicationContext()), completionCallback);
            }
        });
    }

    /**
     * Rebuilds verifiedMethods from scratch on each call. Server-offered passkey and OOB methods
     * are shown only when an adaptive job exists and signInQuickMode is not QUICK_FIDO_ONLY.
     */
    public void checkPasskeyAndOob(AuthEventListener authListener, ActivityProxy context, AuthenticationController.AuthRefresher refresher, ICompletionCallback<AuthenticationController.AuthRefresher> completionCallback) {
        boolean passkey = false;
        boolean oob = false;
        AdaptiveMethod.QuickType quickType = AdaptiveMethod.QuickType.QUICK_FIDO_ONLY;
        controller.verifiedMethods = new ArrayList<>();
        if(controller.adaptiveJob != null && !quickType.name().equals(controller.sessionParams.get("signInQuickMode"))) {
            List<AdaptiveMethod> passkeyMethod = null;
            if (isConditionalSupported() && !quickType.name().equals(controller.sessionParams.get("signInQuickMode"))) {
                passkeyMethod = controller.findAuthSequenceByType("FIDO Auth");
                if (passkeyMethod != null) {
                    controller.verifiedMethods.add(passkeyMethod);
                    authListener.showPasskeyMethod(passkeyMethod);
                    passkey = true;
                }
            }
            List<AdaptiveMethod> oobMethod;
            // signInWithMobile set to CONDITIONALLY or ALWAYS makes the server's "FIDO OOB Auth"
            // sequence visible if it is offered.
            if ((controller.sessionParams != null && AuthenticationController.OobState.CONDITIONALLY.name().equals(controller.sessionParams.get("signInWithMobile")))
                    || (controller.sessionParams != null && AuthenticationController.OobState.ALWAYS.name().equals(controller.sessionParams.get("signInWithMobile")))) {
                oobMethod = controller.findAuthSequenceByType("FIDO OOB Auth");
                if (oobMethod != null) {
                    controller.verifiedMethods.add(oobMethod);
                    authListener.showOobMethod(oobMethod);
                    oob = true;
                }
            }
        }

        // Reported before any quick FIDO attempt. In QUICK_FIDO_ONLY mode this first call is
        // always false, and the async branch below reports again with the real outcome.
        authListener.onPasskeyCheckResult(passkey);
        // ALWAYS guarantees an OOB entry: if the server offered none, a one-method list with a
        // locally built "FIDO Auth OOB" method is shown instead.
        if(controller.sessionParams != null && AuthenticationController.OobState.ALWAYS.name().equals(controller.sessionParams.get("signInWithMobile"))) {
            if (!oob) {
                List<AdaptiveMethod> oobMethod = new ArrayList<>();
                oobMethod.add(new AdaptiveMethod("FIDO OOB Auth", null));
                controller.verifiedMethods.add(oobMethod);
                authListener.showOobMethod(oobMethod);
            }
        }

        // The quick FIDO-only path starts a new adaptive job, then runs a local FIDO2 process
        // using the cached conditional quick-auth data.
        if(isConditionalSupported() && AdaptiveMethod.QuickType.QUICK_FIDO_ONLY.name().equals(controller.sessionParams.get("signInQuickMode"))) {
            controller.adaptiveJob = new AdaptiveCore(context.getApplicationContext(), controller.config).startAuthenticate(controller.sessionData, null);

            controller.sessionParams.put("quickAuthData", UserDataCache.getInstance(context.getApplicationContext()).getConditionalQuickAuthData());
            // The request uses the caller's activity, with policy checking on and remote off, and
            // is then filled with extras from sessionParams.
            AppSDK2.RPData rpData = new AppSDK2.RPData().setCallerActivityProxy(context).setCheckPolicy(true).setRemote(false);
            AppSDKPlus.initRpDataWithExtras(rpData, controller.sessionParams);
            AppSDK2 appSDK = new AppSDK2(context.getApplicationContext(), ProtocolType.FIDO2);
            appSDK.processAsync(rpData, null, (response, e) -> {
                // On success a PENDING "FIDO Auth" method carrying rpData.quickData as JSON is
                // recorded as completed in the job and shown as a passkey. Any error or
                // non-SUCCESS status reports false.
                if(e == null && response.status.equals(ResultType.SUCCESS)) {
                    AdaptiveMethod passkeyMethod = new AdaptiveMethod("FIDO Auth", "FIDO Auth");
                    passkeyMethod.state = "PENDING";
                    passkeyMethod.data = new JsonObject();
                    Gson gson = new Gson();
                    passkeyMethod.data.add("quickData", gson.toJsonTree(rpData.quickData));
                    List<AdaptiveMethod> passkeyList = MethodListBuilder.listOf(passkeyMethod);
                    controller.adaptiveJob.addCompletedMethod(passkeyMethod);
                    controller.verifiedMethods.add(passkeyList);
                    authListener.showPasskeyMethod(passkeyList);
                    authListener.onPasskeyCheckResult(true);
                } else authListener.onPasskeyCheckResult(false);
                // Completes in both outcomes, but only after the async FIDO2 call returns.
                completionCallback.onComplete(refresher, null);
            });
        } else completionCallback.onComplete(refresher, null);
    }

    public void handleError(ActivityProxy context, AuthEventListener authListener, List<AdaptiveMethod> sequence, RuntimeException e, ICompletionCallback<AuthenticationController.AuthRefresher> completionCallback) {
        // Non-SDK exceptions are wrapped as FAILURE so result types and listeners can handle every
        // error the same way.
        AppSDKException ex = (e instanceof AppSDKException)? (AppSDKException) e: new AppSDKException(ResultType.FAILURE, "Runtime Exception", e);
        if(controller.adaptiveJob != null) controller.adaptiveJob.updateException(ex);
        // With no explicit sequence, the pending sequence is the one blamed.
        List<AdaptiveMethod> sequenceToReport = (sequence == null)? controller.pendingMethods: sequence;
        // The listener sees the error only when there is a sequence to attach it to, or when the
        // error is terminal.
        if(sequenceToReport != null || AuthenticationController.isTerminalError(ex)) {
            if(authListener != null) AuthenticationController.reportError(context.getApplicationContext(), authListener, sequenceToReport, ex);
        }
        // The operation listener is told of every failure before any decision to stop or restart.
        OperationResultListener.getInstance(context.getApplicationContext())
                .onFailure(OperationResultListener.ListenerOperationType.AUTH, ex, controller.sessionParams);
        // A system cancel ends the flow through CompletionState and does not restart.
        if(ResultType.SYSTEM_CANCELED.equals(ex.getResultType())) {
            CompletionState state = new CompletionState(controller);
            state.finishWithError(context, authListener, sequenceToReport, ex, completionCallback);
            return;
        }
        // After a restart, an error with no sequence just redraws the page. An error with a
        // sequence runs a full refresh. The step passed in must also be an AuthRefresher.
        ICompletionCallback<AuthenticationController.AuthStep> stateCallback = (step, error) -> {
            if(sequenceToReport == null) ((AuthenticationController.AuthRefresher) step).onRefreshCompleted(context, authListener, completionCallback);
            else ((AuthenticationController.AuthRefresher) step).refresh(context, authListener, completionCallback);
        };
        // The controller is reset before choosing the restart step, so that step starts from
        // cleared state.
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
        // With auto-start enabled, the new step first refreshes its method list without a
        // listener, and stateCallback then draws the page. Otherwise stateCallback runs
        // immediately.
        if(controller.isAutoStartEnabled()) state.refreshMethodList(context, null, stateCallback);
        else stateCallback.onComplete(state, null);
    }
}
