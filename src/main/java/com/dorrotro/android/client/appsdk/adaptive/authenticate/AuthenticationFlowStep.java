/*
 * Drives one round of an adaptive authentication flow through AuthenticationController. refresh
 * asks the controller to fetch the available method sequences, onRefreshStatus reports failed
 * methods and routes on the status, and onRefreshCompleted either picks a sequence by the
 * controller's autoStart mode or hands control to StartState or FinishState. process runs a chosen
 * sequence through processMethod2, and onProcessStatus loops back into refresh while the job is
 * INCOMPLETE, ends in CompletionState on SUCCESS and sends every other outcome to error. The step
 * keeps no state of its own; pendingMethods, verifiedMethods, flowId and adaptiveJob on the shared
 * controller carry the flow between calls, and the AuthStep methods wrap the AuthRefresher ones by
 * casting the resulting step back.
 */
package com.dorrotro.android.client.appsdk.adaptive.authenticate;

import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.ErrorInfoHelper;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.appsdk.adaptive.AdaptiveErrorInfoHelper;
import com.dorrotro.android.client.appsdk.adaptive.AdaptiveMethod;
import com.dorrotro.android.client.appsdk.adaptive.AdaptiveStatus;
import com.dorrotro.android.client.appsdk.adaptive.MethodBehavior;
import com.dorrotro.android.client.appsdk_plus.OperationResultListener;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.ICompletionCallback;

import app.adaptive.signin.AuthEventListener;

import util.MethodListBuilder;

import java.util.List;

public class AuthenticationFlowStep
        implements AuthenticationController.AuthStep, AuthenticationController.AuthRefresher {

    /**
     * Shared controller; every branch reads and writes flow state on it, and each follow-on state
     * is built from this same instance.
     */
    public final AuthenticationController controller;

    public AuthenticationFlowStep(AuthenticationController controller) {
        this.controller = controller;
    }

    /**
     * Confirms the transaction with the user only when the controller holds a flowId; without one
     * there is nothing to show and the callback gets SUCCESS at once. The boolean answer from
     * showTransaction becomes a ResultType in completeWithBoolean.
     */
    public final void verifyTransaction(final ActivityProxy activityProxy, final ICompletionCallback callback) {
        if (controller.flowId != null) {
            controller.showTransaction(activityProxy, (success, throwable) ->
                    completeWithBoolean(callback, success, throwable)
            );
        } else {
            callback.onComplete(ResultType.SUCCESS, null);
        }
    }

    /**
     * A throwable wins and is passed on with a null result; otherwise false becomes CANCELED and
     * true becomes SUCCESS.
     */
    public static void completeWithBoolean(
            final ICompletionCallback callback, final Boolean success, final Throwable throwable
    ) {
        if (throwable != null) {
            callback.onComplete(null, throwable);
            return;
        }

        if(!success) {
            callback.onComplete(ResultType.CANCELED, null);
        } else {
            callback.onComplete(ResultType.SUCCESS, null);
        }
    }

    /**
     * AuthStep entry point that runs refresh and narrows the resulting AuthRefresher back to an
     * AuthStep for the caller.
     */
    @Override
    public void refreshMethodList(
            final ActivityProxy activityProxy,
            final AuthEventListener eventListener,
            final ICompletionCallback<AuthenticationController.AuthStep> callback) {

        refresh(activityProxy, eventListener,
                (step, throwable) -> notifyRefreshed(callback, step, throwable));
    }

    private static void notifyRefreshed(
            final ICompletionCallback<AuthenticationController.AuthStep> callback,
            final AuthenticationController.AuthRefresher result,
            final Throwable throwable) {
        // The cast relies on the step returned by the refresh chain also implementing AuthStep, as
        // this class does.
        callback.onComplete((AuthenticationController.AuthStep) result, throwable);
    }

    @Override
    public void refresh(
            final ActivityProxy activityProxy,
            final AuthEventListener listener,
            final ICompletionCallback<AuthenticationController.AuthRefresher> callback) {
        // Each refresh fetches the method list anew; the status or throwable is routed through
        // onRefreshStatus.
        controller.fetchMethods(activityProxy, (status, throwable) ->
                onRefreshStatus(activityProxy, listener, callback, status, throwable));
    }

    /**
     * Chooses what to run after a refresh left the job INCOMPLETE. With pendingMethods set, it
     * looks for that same sequence in the refreshed verifiedMethods. Otherwise the autoStart mode
     * decides whether to start a sequence automatically or defer to StartState or FinishState.
     */
    @Override
    public void onRefreshCompleted(
            final ActivityProxy activityProxy,
            final AuthEventListener eventListener,
            final ICompletionCallback<AuthenticationController.AuthRefresher> callback) {

        List<AdaptiveMethod> sequence = null;
        if (controller.pendingMethods != null) {
            boolean success = false;
            // A candidate matches only with the same length and the same type name at each
            // position; for pending [A, B] and verified [[A], [A, B]], the first is skipped on
            // size and the second matches.
            for(List<AdaptiveMethod> seq : controller.verifiedMethods) {
                if (controller.pendingMethods.size() != seq.size()) continue;
                boolean matchPendingMethod = true;
                for(int i=0; i<controller.pendingMethods.size(); ++i) {
                    if (!controller.pendingMethods.get(i).isSameTypeName(seq.get(i))) {
                        matchPendingMethod = false;
                        break;
                    }
                }
                if (matchPendingMethod) {
                    // For an "External Auth" sequence the pending list itself is run; for any
                    // other type the refreshed entry from verifiedMethods is used in its place.
                    if (controller.pendingMethods.get(0).type.equals("External Auth")) {
                        sequence = controller.pendingMethods;
                    } else {
                        sequence = seq;
                    }
                    // Cleared before processing so that a later refresh does not try to match the
                    // same choice again.
                    controller.pendingMethods = null;
                    success = true;
                    break;
                }
            }
            // The chosen sequence is gone from the refreshed list, so the flow fails with
            // USER_NOT_RESPONSIVE rather than running something the user did not pick.
            if (!success) {
                error(activityProxy, eventListener, null,
                        new AppSDKException(ResultType.USER_NOT_RESPONSIVE, "Selected method no longer available"),
                        callback);
                return;
            }
            process(activityProxy, eventListener, sequence, callback);
        } else {
            switch (controller.autoStart) {
                case AUTO_ANY: {
                    // Start automatically only a sequence whose first method has no description.
                    final List<AdaptiveMethod> autoSequence =
                            controller.pickAutoTriggerSequence(controller.verifiedMethods);
                    if (autoSequence != null && autoSequence.get(0).description == null) {
                        // The transaction is confirmed before the sequence runs; any answer other
                        // than SUCCESS becomes an error in processIfAnySuccess.
                        verifyTransaction(activityProxy, (ICompletionCallback<ResultType>) (r, t) ->
                                processIfAnySuccess(activityProxy, eventListener, callback, autoSequence, r, t)
                        );
                    } else {
                        // Also reached with a null autoSequence when nothing qualifies;
                        // FinishState receives the value as it is.
                        new FinishState(controller).finishWithStatus(activityProxy, eventListener, autoSequence, callback);
                    }
                    return;
                }
                // AUTO_CHECK runs no method here and finishes on the refreshed status.
                case AUTO_CHECK:
                    new FinishState(controller).finishWithStatus(activityProxy, eventListener, null, callback);
                    return;
                case AUTO_FIDO: {
                    // Process the FIDO sequence if one is available.
                    final List<AdaptiveMethod> s = controller.findAuthSequenceByType("FIDO Auth");
                    // No FIDO sequence among the verified ones ends the flow with NO_MATCH.
                    if (s == null) {
                        error(activityProxy, eventListener, null,
                                new AppSDKException(ResultType.NO_MATCH, "No matching authenticator"),
                                callback);
                    } else {
                        verifyTransaction(activityProxy, (ICompletionCallback<ResultType>) (r, t) ->
                                processIfFidoSuccess(
                                        activityProxy, eventListener, callback, s, r, t)
                        );
                    }
                    return;
                }
                case AUTO_NONE:
                case SIGN_IN:
                    // In SIGN_IN mode with no completed method in the job result yet, the
                    // controller's auto-trigger pick is used. Otherwise a single remaining
                    // sequence is chosen unless its first method's AutoTrigger is NEVER. With two
                    // or more sequences in any other case nothing is picked, and StartState takes
                    // over.
                    if (controller.autoStart == AuthenticationController.AutoStart.SIGN_IN &&
                            controller.adaptiveJob.getResult().completedMethods.isEmpty()) {
                        sequence = controller.pickAutoTriggerSequence(controller.verifiedMethods);
                    } else if (controller.verifiedMethods.size() == 1) {
                        final MethodBehavior.AutoTrigger behavior =
                                MethodBehavior.getAutoTrigger(controller.methodBehaviors, controller.verifiedMethods.get(0).get(0));
                        if (behavior != MethodBehavior.AutoTrigger.NEVER) sequence = controller.verifiedMethods.get(0);
                    }
                    // Start automatically only a sequence whose first method has no description.
                    if (sequence != null && sequence.get(0).description == null) {
                        process(activityProxy, eventListener, sequence, callback);
                    } else {
                        // StartState lets the user choose; sequence may still hold a pick whose
                        // first method has a description.
                        new StartState(controller).onRefreshCompleted(activityProxy, eventListener, callback);
                    }
                    return;
            }
            // Reached only for an autoStart value that no case above handles, since each case
            // returns.
            error(activityProxy, eventListener, null, new IllegalStateException(), callback);
        }
    }

    /**
     * Runs the sequence only when verifyTransaction answered SUCCESS. CANCELED or any other
     * result, including the null sent alongside a throwable, goes to error with an AppSDKException
     * built from that result. The throwable argument is not read.
     */
    public final void processIfAnySuccess(
            final ActivityProxy activityProxy,
            final AuthEventListener eventListener,
            final ICompletionCallback<AuthenticationController.AuthRefresher> callback,
            final List<AdaptiveMethod> sequence,
            final ResultType result,
            final Throwable throwable) {
        if (ResultType.SUCCESS.equals(result)) {
            process(activityProxy, eventListener, sequence, callback);
        } else {
            error(activityProxy, eventListener, null, new AppSDKException(result), callback);
        }
    }

    /**
     * Same gate as processIfAnySuccess, used for the FIDO sequence found in AUTO_FIDO mode.
     */
    public final void processIfFidoSuccess(
            final ActivityProxy activityProxy,
            final AuthEventListener eventListener,
            final ICompletionCallback<AuthenticationController.AuthRefresher> callback,
            final List<AdaptiveMethod> sequence,
            final ResultType result,
            final Throwable throwable) {
        if (ResultType.SUCCESS.equals(result)) {
            process(activityProxy, eventListener, sequence, callback);
        } else {
            error(activityProxy, eventListener, null, new AppSDKException(result), callback);
        }
    }

    /**
     * Routes the outcome of processMethod2 for a sequence. Throwables that are not runtime
     * exceptions are wrapped because error takes a RuntimeException, and a null status starts a
     * fresh refresh.
     */
    private void onProcessStatus(
            final ActivityProxy activityProxy,
            final AuthEventListener listener,
            final List<AdaptiveMethod> sequence,
            final ICompletionCallback<AuthenticationController.AuthRefresher> callback,
            final AdaptiveStatus status,
            final Throwable throwable) {

        if (throwable != null) {
            error(activityProxy, listener, sequence,
                    (throwable instanceof RuntimeException) ?
                            (RuntimeException)throwable :
                            new RuntimeException(throwable),
                    callback);
            return;
        }

        if (status == null) {
            refresh(activityProxy, listener, callback);
            return;
        }

        switch (status) {
            case SUCCESS:
                new CompletionState(controller).reportResult(activityProxy, listener, sequence, callback);
                break;
            // INCOMPLETE means more methods are required, so the list is refreshed and selection
            // runs again.
            case INCOMPLETE:
                onProcessCompleted(activityProxy, listener, sequence, callback);
                break;
            default:
                // Any other status becomes the AppSDKException for that status and is handled with
                // the sequence attached.
                error(activityProxy, listener, sequence, AdaptiveErrorInfoHelper.getAppSDKException(
                        status, activityProxy.getApplicationContext()), callback);
                break;
        }
    }

    /**
     * Hands the sequence to the controller and continues in onProcessStatus; the lambda keeps the
     * sequence so that later errors are reported against it.
     */
    public void process(
            final ActivityProxy activityProxy,
            final AuthEventListener eventListener,
            final List<AdaptiveMethod> sequence,
            final ICompletionCallback<AuthenticationController.AuthRefresher> callback) {

        controller.processMethod2(activityProxy, sequence,
                (status, throwable) ->
                    onProcessStatus(activityProxy, eventListener, sequence, callback, status, throwable)
        );
    }

    /**
     * Completion for the next step picked in error: the returned step is cast to AuthRefresher and
     * refreshed with the original callback, and the throwable is ignored.
     */
    private static void refreshFromStep(
            final ActivityProxy activityProxy,
            final AuthEventListener eventListener,
            final ICompletionCallback<AuthenticationController.AuthRefresher> callback,
            final AuthenticationController.AuthStep step,
            final Throwable throwable) {
        ((AuthenticationController.AuthRefresher)step).refresh(activityProxy, eventListener, callback);
    }

    private static void notifyProcessed(
            final ICompletionCallback<AuthenticationController.AuthStep> callback,
            final AuthenticationController.AuthRefresher step,
            final Throwable throwable) {
        callback.onComplete((AuthenticationController.AuthStep) step, throwable);
    }

    /**
     * AuthStep form of process; the resulting AuthRefresher is cast back to AuthStep.
     */
    @Override
    public void processMethod(
            final ActivityProxy activityProxy,
            final AuthEventListener eventListener,
            final List<AdaptiveMethod> sequence,
            final ICompletionCallback<AuthenticationController.AuthStep> callback) {

        process(activityProxy, eventListener, sequence,
                (step, throwable) -> notifyProcessed(callback, step, throwable));
    }

    /**
     * AuthStep form of error, with the same cast on the resulting step.
     */
    @Override
    public void onError(
            final ActivityProxy activityProxy,
            final AuthEventListener eventListener,
            final List<AdaptiveMethod> sequence,
            final RuntimeException e,
            final ICompletionCallback<AuthenticationController.AuthStep> callback) {

        error(activityProxy, eventListener, sequence, e,
                (step, throwable) -> completeWithRefreshStep(callback, step, throwable));
    }

    private static void completeWithRefreshStep(
            final ICompletionCallback<AuthenticationController.AuthStep> callback,
            final AuthenticationController.AuthRefresher step,
            final Throwable throwable) {
        callback.onComplete((AuthenticationController.AuthStep) step, throwable);
    }

    /**
     * Entered on INCOMPLETE after processing; the next choice always comes from a new refresh, and
     * the sequence is not used.
     */
    public void onProcessCompleted(
            final ActivityProxy activityProxy,
            final AuthEventListener eventListener,
            final List<AdaptiveMethod> sequence,
            final ICompletionCallback<AuthenticationController.AuthRefresher> callback) {
        refresh(activityProxy, eventListener, callback);
    }

    /**
     * Routes the outcome of fetchMethods. A throwable goes to error without a sequence before any
     * failed method is looked at.
     */
    private void onRefreshStatus(
            final ActivityProxy activityProxy,
            final AuthEventListener listener,
            final ICompletionCallback<AuthenticationController.AuthRefresher> callback,
            final AdaptiveStatus status,
            final Throwable throwable) {
        if (throwable != null) {
            error(activityProxy, listener, null,
                    (throwable instanceof RuntimeException) ?
                            (RuntimeException)throwable :
                            new RuntimeException(throwable),
                    callback);
            return;
        }

        // Each failed method on the job is reported on its own. Its errorCode is parsed with
        // Integer.parseInt, which throws NumberFormatException for a non-numeric code, then mapped
        // to an AdaptiveStatus and a ResultType.
        final List<AdaptiveMethod> failedMethods = controller.adaptiveJob.getFailedMethods();
        if (failedMethods != null && !failedMethods.isEmpty()) {
            for (AdaptiveMethod method : failedMethods) {
                final ResultType resultType = AdaptiveErrorInfoHelper.adaptiveStatus2ResultType(
                        AdaptiveStatus.fromErrorCode(Integer.parseInt(method.errorCode)));
                AuthenticationController.reportError(
                        activityProxy.getApplicationContext(),
                        listener,
                        MethodListBuilder.build(method),
                        new AppSDKException(resultType));
            }
        }

        switch (status) {
            case SUCCESS:
                // With no verified methods nothing remains to run, so the result is reported
                // directly; otherwise this step itself is returned so the caller can present or
                // pick a sequence.
                if (controller.verifiedMethods == null) {
                    new CompletionState(controller)
                            .reportResult(activityProxy, listener, null, callback);
                } else {
                    callback.onComplete(this, null);
                }
                return;
            case INCOMPLETE:
                onRefreshCompleted(activityProxy, listener, callback);
                return;
        }

        // Any status other than SUCCESS or INCOMPLETE ends in error with no sequence.
        error(activityProxy, listener, null,
                AdaptiveErrorInfoHelper.getAppSDKException(
                        status, activityProxy.getApplicationContext()), callback);
    }

    /**
     * Central failure handler. It records the failure on the job and ties it to the flowId, then
     * notifies the event listener and the OperationResultListener. Depending on autoStart, it then
     * restarts selection, offers the remaining sequences through FinishState, or finishes with the
     * error through CompletionState.
     */
    public void error(final ActivityProxy activityProxy,
                      final AuthEventListener eventListener,
                      final List<AdaptiveMethod> sequence,
                      final RuntimeException e,
                      final ICompletionCallback<AuthenticationController.AuthRefresher> callback) {
        // With no sequence given, the pending selection is used if there is one; s can still be
        // null.
        final List<AdaptiveMethod> s = (sequence == null) ? controller.pendingMethods : sequence;

        // Anything not already an AppSDKException becomes FAILURE with the original as its cause.
        final AppSDKException ase = (e instanceof AppSDKException) ?
                (AppSDKException)e : new AppSDKException(ResultType.FAILURE, "Runtime Exception", e);

        // Record the failure on the job.
        if (controller.adaptiveJob != null) {
            controller.adaptiveJob.updateException(ase);
        }

        ErrorInfoHelper.setTransactionid(ase, controller.flowId);

        // Report to the listener when a method sequence is known or the error is terminal.
        boolean reported = false;
        // Without a known sequence, only terminal errors reach the listener here; reported records
        // this so that SIGN_IN does not report twice.
        if (eventListener != null && (s != null || AuthenticationController.isTerminalError(ase))) {
            AuthenticationController.reportError(
                    activityProxy.getApplicationContext(), eventListener, s, ase);
            reported = true;
        }

        // Notify the OperationResultListener of the failure.
        OperationResultListener.getInstance(activityProxy.getApplicationContext())
                .onFailure(OperationResultListener.ListenerOperationType.AUTH, ase, controller.sessionParams);

        switch (controller.autoStart) {
            default:
                break;
            case SIGN_IN: {
                // SIGN_IN reports a known sequence once, even when the check above skipped it.
                if (s != null && !reported) {
                    AuthenticationController.reportError(
                            activityProxy.getApplicationContext(), eventListener, s, ase);
                    reported = true;
                }
                // While verified sequences remain, StartState refreshes so that the user can
                // choose another one.
                if (controller.verifiedMethods != null && !controller.verifiedMethods.isEmpty()) {
                    new StartState(controller).refresh(activityProxy, eventListener, callback);
                    return;
                }
                // No sequences are left, so the error is reported even without a sequence before
                // the flow restarts.
                if (!reported) {
                    AuthenticationController.reportError(
                            activityProxy.getApplicationContext(), eventListener, s, ase);
                }
                // Whatever next step comes back is refreshed with the original callback, so the
                // flow continues from a fresh method list.
                final ICompletionCallback<AuthenticationController.AuthStep> cb =
                        (step, e1) -> AuthenticationFlowStep
                                .refreshFromStep(activityProxy, eventListener, callback, step, e1);

                controller.registerListener();
                // Pick the next step for the current start mode.
                final AuthenticationController.AuthStep nextStep;
                // This switch runs inside the SIGN_IN case, so here it selects SignInHandler.
                switch (controller.autoStart) {
                    case SIGN_IN:
                        nextStep = new SignInHandler(controller);
                        break;
                    case AUTO_FIDO:
                        nextStep = new QuickAuthState(controller, activityProxy.getApplicationContext());
                        break;
                    case AUTO_NONE:
                        nextStep = new StartState(controller);
                        break;
                    default:
                        nextStep = new AuthenticationFlowStep(controller);
                        break;
                }
                // With auto-start enabled, the next step first loads its method list with no event
                // listener before cb refreshes it; otherwise cb refreshes it straight away.
                if (controller.isAutoStartEnabled()) {
                    nextStep.refreshMethodList(activityProxy, null, cb);
                } else {
                    cb.onComplete(nextStep, null);
                }
                return;
            }
            case AUTO_ANY:
                // Offer the remaining sequences when more than one can still be chosen
                // and the error is not terminal.
                if (controller.verifiedMethods != null &&
                        !controller.verifiedMethods.isEmpty() &&
                        (controller.flowId == null || s != null) &&
                        !AuthenticationController.isTerminalError(ase) &&
                        (s != null || controller.pendingMethods != null)) {
                    // One verified sequence, or a pending choice that failed with
                    // USER_NOT_RESPONSIVE, leaves nothing worth offering, so the flow finishes
                    // with the error. For example, three verified sequences and a FAILURE on a
                    // chosen one go to FinishState with that sequence.
                    if (controller.verifiedMethods.size() == 1
                            || controller.pendingMethods != null
                            && ResultType.USER_NOT_RESPONSIVE.equals(ase.getResultType())) {
                        break;
                    }
                    new FinishState(controller).finishWithStatus(activityProxy, eventListener, s, callback);
                    return;
                }
                break;
        }

        // Every mode except SIGN_IN ends here unless AUTO_ANY handed off to FinishState.
        new CompletionState(controller).finishWithError(activityProxy, eventListener, s, ase, callback);
    }
}
