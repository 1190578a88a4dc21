/*
 * Drives a registration-suggestion flow: it fetches the methods the user may register from an
 * adaptive job, lets the callback ask for permission or show those methods, and starts
 * registration of a chosen group. Control moves in a loop. refreshMethods fetches the list
 * asynchronously and handleMethodsToVerify picks the next step; startRegistration runs QR, FIDO or
 * generic method registration, and each on...Result handler either ends with an error or refreshes
 * the list again. The promise, job, pendingMethods and permissionRequested fields carry state
 * between these asynchronous steps. The promise is taken and cleared before it is settled, so each
 * promise is resolved or rejected at most once.
 */
package com.dorrotro.android.client.appsdk.adaptive.suggest;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.ErrorInfoHelper;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.appsdk.adaptive.AdaptiveCore;
import com.dorrotro.android.client.appsdk.adaptive.AdaptiveErrorInfoHelper;
import com.dorrotro.android.client.appsdk.adaptive.AdaptiveJob;
import com.dorrotro.android.client.appsdk.adaptive.AdaptiveMethod;
import com.dorrotro.android.client.appsdk.adaptive.AdaptiveResult;
import com.dorrotro.android.client.appsdk.adaptive.AdaptiveStatus;
import com.dorrotro.android.client.appsdk.adaptive.AdaptiveUI;
import com.dorrotro.android.client.appsdk_plus.AppSdkPlusConfig;
import com.dorrotro.android.client.appsdk_plus.AuthenticationData;
import com.dorrotro.android.client.appsdk_plus.OperationResultListener;
import com.dorrotro.android.client.appsdk_plus.SessionData;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.Promise;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import registration.SuggestRegistrationSettings;

/**
 * A controller class that controls the process of the registration suggestion flow.
 */
@SuppressWarnings({"unused"})
public class SuggestRegistrationController
{
    private static final String TAG = "SuggestRegistrationController";

    // Answer passed to processAnswer. SUGGEST_UNKNOWN is sent before the user has answered, and it
    // ends the flow only if never-ask was stored earlier.
    public enum SuggestRegisterStatus
    {
        /**
         * Initial value for processAnswer() call.
         */
        SUGGEST_UNKNOWN,

        /**
         * Continue with the registration suggestion.
         */
        SUGGEST_YES,

        /**
         * The suggestion was declined.
         */
        SUGGEST_NO,

        /**
         * The suggestion was declined and shall not be asked again.
         */
        SUGGEST_NEVER_ASK
    }

    ;

    // Passed to each new registration job and to QR registration; may be null.
    @Nullable
    public SessionData sessionData;

    // Rejected by finishWithError or resolved by handleMethodsToVerify, then set to null so later
    // completions are ignored until enable() installs a new one.
    public Promise promise = new Promise();

    // A copy of the caller's extras, sent with every job call and with the failure listener; an
    // "autoReg" value of "true" changes how handleMethodsToVerify treats the method list.
    @NonNull
    public final HashMap<String, String> extras;

    @NonNull
    public final AppSdkPlusConfig config;

    // Current adaptive registration job; it is created lazily by startRegistration or
    // refreshMethods and reused while it has not expired.
    public AdaptiveJob job;

    // Group the caller asked to register when no live job existed; handleMethodsToVerify matches
    // it against the fresh list and then clears it.
    public List<AdaptiveMethod> pendingMethods = null;

    // Lets askPermission fire at most once per controller: compareAndSet flips it on the first
    // eligible method list.
    public final AtomicBoolean permissionRequested = new AtomicBoolean(false);

    // Recomputed from the server action "ENFORCE_REGISTRATION" on each method list; while true,
    // errors are tagged with SuggestionStatus ENFORCE.
    public boolean enforceRegistration = false;

    public SuggestRegistrationController(
            @Nullable SessionData sessionData,
            @NonNull AppSdkPlusConfig config,
            @Nullable HashMap<String, String> extras)
    {
        this.sessionData = sessionData;
        this.config = config;

        // Copying into a new map means a null argument just gives an empty map, and later changes
        // to the caller's map do not reach the controller.
        this.extras = new HashMap<>();
        if (extras != null)
        {
            this.extras.putAll(extras);
        }
    }

    /**
     * Register the current user with the given methods.
     *
     * @param context         The activity.
     * @param callback        A callback to be called when there is no more methods to verify or
     *                        in case of cancel user or error
     * @param autoRegMethods  The methods to register.
     */
    public void doRegister(@NonNull Activity context,
                           @Nullable RegistrationCallback callback,
                           @NonNull List<AdaptiveMethod> autoRegMethods)
    {
        doRegister(ActivityProxy.createFromActivity(context), callback, autoRegMethods);
    }

    /**
     * Register the current user with the given methods.
     *
     * @param context        The activity proxy.
     * @param callback       A callback to be called when there is no more methods to verify or
     *                       in case of cancel user or error
     * @param autoRegMethods The methods to register.
     */
    public void doRegister(@NonNull ActivityProxy context,
                           @Nullable RegistrationCallback callback,
                           @NonNull List<AdaptiveMethod> autoRegMethods)
    {
        startRegistration(context, callback, autoRegMethods);
    }

    // Takes and clears the promise, and returns at once if it was already settled, so the job,
    // callback and listener hear about a failure only once per promise. Non-SDK exceptions are
    // wrapped as FAILURE for reporting, but the promise is rejected with the original exception e.
    public final void finishWithError(@NonNull Context context,
                                      @Nullable RegistrationCallback callback,
                                      @NonNull RuntimeException e,
                                      boolean registering)
    {
        Promise promise = this.promise;
        this.promise = null;
        if (promise == null)
        {
            return;
        }

        AppSDKException error;
        if (e instanceof AppSDKException)
        {
            error = (AppSDKException) e;
        }
        else
        {
            error = new AppSDKException(ResultType.FAILURE, "Runtime Exception", e);
        }

        if (job != null)
        {
            job.updateException(error);
        }

        // Tags the error so the receiver can tell that the failure happened under enforced
        // registration.
        if (enforceRegistration)
        {
            JsonObject additionalData = error.getAdditionalData();
            if (additionalData == null)
            {
                additionalData = new JsonObject();
            }
            additionalData.addProperty("SuggestionStatus", "ENFORCE");
            error.setAdditionalData(additionalData);
        }

        if (callback != null)
        {
            // The callback gets the result type together with its localized registration error
            // message.
            ResultType resultType = error.getResultType();
            callback.onOperationCompleted(resultType, resultType.getRegErrorMessage(context));
        }

        // The REG failure listener is told only when registering is true; the suggestion answers
        // in processAnswer pass false.
        if (registering)
        {
            OperationResultListener.getInstance(context)
                    .onFailure(OperationResultListener.ListenerOperationType.REG, error, extras);
        }

        promise.reject(e);
    }

    /**
     * Enable registration suggestion flow.
     *
     * @return A {@link Promise} object. The "resolve" callback will be called with a
     *         {@link AdaptiveResult} object when the registration suggestion flow is completed.
     *         The "reject" callback may be called with an exception when the flow fails or is
     *         canceled.
     */
    public Promise enable()
    {
        // An unsettled previous promise is dropped without being resolved or rejected; only the
        // new one is settled later.
        Promise promise = this.promise;
        this.promise = null;
        if (promise != null)
        {
            Logger.i(TAG, "Previous promise will be replaced");
        }
        return this.promise = new Promise();
    }


    // On error, an SDK exception gets an extension added, and any other Throwable, checked ones
    // included, is wrapped as a RuntimeException. The flow then ends and the activity is closed.
    // On success the method list is refreshed so that the next step or completion can be decided.
    public final void onQrRegistrationResult(ActivityProxy context,
                                             RegistrationCallback callback,
                                             AdaptiveResult result,
                                             Throwable errorT)
    {
        if (errorT != null)
        {
            if (errorT instanceof AppSDKException)
            {
                AppSDKException error = (AppSDKException) errorT;
                Logger.e(TAG, "Authentication failed", error);
                ErrorInfoHelper.addExceptionExtension(error);
                finishWithError(context.getApplicationContext(), callback, error, true);
            }
            else
            {
                RuntimeException ex = errorT instanceof RuntimeException ?
                        (RuntimeException)errorT : new RuntimeException(errorT);
                finishWithError(context.getApplicationContext(), callback, ex, true);
            }
            context.finishAsync();
        }
        else
        {
            // Refresh the list of methods after the registration succeeded.
            refreshMethods(context, callback, true);
        }
    }

    // Works like the QR handler, except that an SDK exception gets no extension and is not
    // reported to the REG failure listener (registering false), while other throwables are.
    public final void onFidoRegistrationResult(ActivityProxy context,
                                               RegistrationCallback callback,
                                               AuthenticationData result,
                                               Throwable errorT)
    {
        if (errorT != null)
        {
            if (errorT instanceof AppSDKException)
            {
                AppSDKException error = (AppSDKException) errorT;
                Logger.e(TAG, "Authentication failed", error);
                finishWithError(context.getApplicationContext(), callback, error, false);
            }
            else
            {
                RuntimeException ex = errorT instanceof RuntimeException ?
                        (RuntimeException)errorT : new RuntimeException(errorT);
                finishWithError(context.getApplicationContext(), callback, ex, true);
            }
            context.finishAsync();
        }
        else
        {
            // Refresh the list of methods after the registration succeeded.
            refreshMethods(context, callback, true);
        }
    }


    // With a live job, the first method's type picks the path. "FIDO OOB Auth" goes through QR
    // registration on a new AdaptiveUI, "FIDO Auth" registers only that first method through FIDO,
    // and any other type hands the whole group to processMethodAsync. Without a live job (none
    // yet, or expired), the group is parked, a new job is started and its list is fetched;
    // handleMethodsToVerify then calls back here with the matching group.
    public final void startRegistration(ActivityProxy context,
                                        RegistrationCallback callback,
                                        List<AdaptiveMethod> autoRegMethods)
    {
        if ((job != null) && !job.isExpired(context.getApplicationContext()))
        {
            switch (autoRegMethods.get(0).type)
            {
                case "FIDO OOB Auth":
                    new AdaptiveUI(config).registerQrAsync(
                            sessionData,
                            context,
                            extras,
                            (result, errorT) ->
                                    onQrRegistrationResult(context, callback, result, errorT));
                    break;

                case "FIDO Auth":
                    job.processFidoRegAsync(
                            context,
                            autoRegMethods.get(0),
                            extras,
                            (result, errorT) ->
                                    onFidoRegistrationResult(context, callback, result, errorT));
                    break;

                default:
                    job.processMethodAsync(
                            context,
                            autoRegMethods,
                            extras,
                            (result, errorT) ->
                                    onProcessMethodResult(context, callback, result, errorT));
                    break;
            }
            return;
        }

        // Kept until the new job's method list arrives and can be checked against it.
        pendingMethods = autoRegMethods;

        Context androidContext = context.getApplicationContext();
        job = new AdaptiveCore(androidContext, config).startRegister(sessionData);
        refreshMethods(context, callback, false);
    }

    // finishContext says whether the activity is closed once the fetched list has been handled.
    // The job is captured in jobFinal so the handler reads the result of the job that made the
    // request, even if the job field is replaced in the meantime.
    public final void refreshMethods(ActivityProxy context,
                                     RegistrationCallback callback,
                                     boolean finishContext)
    {
        Context androidContext = context.getApplicationContext();
        if (job == null)
        {
            job = new AdaptiveCore(androidContext, config).startRegister(sessionData);
        }

        AdaptiveJob jobFinal = job;
        job.getMethodsAsync(context,
                extras,
                (methods, errorT) ->
                        handleMethodsToVerify(
                                context,
                                callback,
                                finishContext,
                                androidContext,
                                jobFinal,
                                methods,
                                errorT));
    }

    // Picks the next step from a fetched method list. An error ends the flow. A conditional-create
    // FIDO method starts its registration at once. Otherwise the job status and the list decide
    // between completing, replaying the pending group, rejecting auto-registration, asking
    // permission or showing the methods.
    public final void handleMethodsToVerify(ActivityProxy context,
                                            RegistrationCallback callback,
                                            boolean finishContext,
                                            Context androidContext,
                                            AdaptiveJob jobFinal,
                                            AdaptiveJob.MethodsToVerify methods,
                                            Throwable errorT)
    {
        if (errorT != null)
        {
            if (errorT instanceof AppSDKException)
            {
                AppSDKException error = (AppSDKException) errorT;
                Logger.e(TAG, "Refreshing the list of methods failed", error);

                finishWithError(context.getApplicationContext(), callback, error, true);
            }
            else
            {
                RuntimeException ex = errorT instanceof RuntimeException ?
                        (RuntimeException)errorT : new RuntimeException(errorT);
                finishWithError(context.getApplicationContext(), callback, ex, true);
            }

            // The first fetch from startRegistration passes false; fetches made after a
            // registration or an answer pass true and close the activity here.
            if (finishContext)
            {
                context.finishAsync();
            }

            return;
        }

        if (methods != null)
        {
            // If a method has a Conditional Create extension in the message property
            // start a FIDO registration with it and wait for the registration to
            // complete
            Iterator<List<AdaptiveMethod>> groups = methods.methodsList.iterator();
            while (groups.hasNext())
            {
                List<AdaptiveMethod> group = groups.next();
                for (AdaptiveMethod method : group)
                {
                    if ("FIDO Auth".equals(method.type) &&
                        (method.data != null))
                    {
                        JsonElement message = method.data.get("message");
                        if ((message != null) &&
                            !message.isJsonNull() &&
                            message.isJsonPrimitive())
                        {
                            try
                            {
                                // The message is Base64 text, and the decoded text containing the
                                // marker string triggers conditional create. Bad Base64 raises
                                // IllegalArgumentException, which is only logged, so that method
                                // is then treated as ordinary.
                                byte[] decodedBytes = Base64.decode(message.getAsString(), Base64.DEFAULT);
                                String messageDecoded = new String(decodedBytes, StandardCharsets.UTF_8);
                                if (messageDecoded.contains("dorrotro.conditional.create"))
                                {
                                    List<AdaptiveMethod> autoRegMethods = new ArrayList<>();
                                    autoRegMethods.add(method);

                                    doRegister(context, callback, autoRegMethods);

                                    // The group is removed only after registration has started.
                                    // The return skips status handling and the finishContext
                                    // close, leaving the activity open while the FIDO result
                                    // handler refreshes the list later.
                                    groups.remove();

                                    Logger.i(TAG, "Conditional Create policy applied, waiting for FIDO registration to complete");
                                    return;
                                }
                            }
                            catch (IllegalArgumentException e)
                            {
                                Logger.d(TAG, "Conditional create: failed to decode Base64 'message' extension", e);
                            }
                        }
                    }
                }
            }

            AdaptiveStatus status = jobFinal.getResult().status;
            // INCOMPLETE keeps the list for the user; any status other than SUCCESS or INCOMPLETE
            // is thrown from this callback as the SDK exception that matches it.
            switch (status)
            {
                case SUCCESS:
                    methods = null;
                    break;

                case INCOMPLETE:
                    break;

                default:
                    throw AdaptiveErrorInfoHelper.getAppSDKException(status, androidContext);
            }

            enforceRegistration = "ENFORCE_REGISTRATION".equals(methods.action);

            // A missing or empty list is handed to setMethods unchanged.
            if ((methods.methodsList == null) || methods.methodsList.isEmpty())
            {
                callback.setMethods(methods.methodsList, ResultType.SUCCESS, null);
            }
            else
            {
                // A parked group matches when it has the same size and isSameTypeName holds at
                // each position, so order matters: [A, B] does not match [B, A]. The first match
                // is registered and pendingMethods cleared; if nothing matches, a FAILURE is
                // thrown.
                if (pendingMethods != null)
                {
                    boolean found = false;
                    for (List<AdaptiveMethod> group : methods.methodsList)
                    {
                        if (pendingMethods.size() != group.size())
                        {
                            continue;
                        }

                        boolean match = true;
                        for (int i = 0; i < pendingMethods.size(); i++)
                        {
                            if (!pendingMethods.get(i).isSameTypeName(group.get(i)))
                            {
                                match = false;
                                break;
                            }
                        }

                        if (match)
                        {
                            found = true;
                            pendingMethods = null;
                            startRegistration(context, callback, group);
                            break;
                        }
                    }

                    if (!found)
                    {
                        throw new AppSDKException(ResultType.FAILURE,
                                "Selected method no longer available");
                    }
                }
                else if ("true".equalsIgnoreCase(extras.get("autoReg")) &&
                        (methods.methodsList.size() != 1))
                {
                    finishWithError(context.getApplicationContext(),
                            callback,
                            new AppSDKException(ResultType.FAILURE,
                                    "There is more than one method for auto-registration."),
                            true);
                }
                else if (!"true".equalsIgnoreCase(extras.get("autoReg")) &&
                        permissionRequested.compareAndSet(false, true))
                {
                    callback.askPermission(enforceRegistration);
                }
                else
                {
                    callback.setMethods(methods.methodsList, ResultType.SUCCESS, null);
                }
            }
        }

        // A null list here means the flow is done: the callback hears SUCCESS and the promise
        // resolves with the job result, both only if the promise was still unsettled.
        if (methods == null)
        {
            AdaptiveResult result = jobFinal.getResult();

            Promise promise = this.promise;
            this.promise = null;
            if (promise != null)
            {
                if (callback != null)
                {
                    callback.onOperationCompleted(ResultType.SUCCESS, null);
                }

                promise.resolve(result);
            }
        }

        if (finishContext)
        {
            context.finishAsync();
        }
    }

    // Handles the generic method-registration result the same way as the QR handler.
    public final void onProcessMethodResult(ActivityProxy context,
                                            RegistrationCallback callback,
                                            AdaptiveResult result,
                                            Throwable errorT)
    {
        if (errorT != null)
        {
            if (errorT instanceof AppSDKException)
            {
                AppSDKException error = (AppSDKException) errorT;
                Logger.e(TAG, "Authentication failed", error);
                ErrorInfoHelper.addExceptionExtension(error);
                finishWithError(context.getApplicationContext(), callback, error, true);
            }
            else
            {
                RuntimeException ex = errorT instanceof RuntimeException ?
                        (RuntimeException)errorT : new RuntimeException(errorT);
                finishWithError(context.getApplicationContext(), callback, ex, true);
            }

            context.finishAsync();
        }
        else
        {
            // Refresh the list of methods after the registration succeeded.
            refreshMethods(context, callback, true);
        }
    }

    public void processAnswer(@NonNull Activity context,
                              @NonNull SuggestRegisterStatus suggestRegisterStatus,
                              RegistrationCallback callback)
    {
        processAnswer(ActivityProxy.createFromActivity(context), suggestRegisterStatus, callback);
    }

    // SUGGEST_UNKNOWN continues unless never-ask was stored; otherwise it ends with CANCELED
    // tagged NOT_ASKED. SUGGEST_NEVER_ASK stores the choice and then ends like SUGGEST_NO, with
    // CANCELED tagged ASKED. SUGGEST_YES, and SUGGEST_UNKNOWN without a stored choice, refresh the
    // list and close the activity afterwards.
    public void processAnswer(@NonNull ActivityProxy context,
                              @NonNull SuggestRegisterStatus suggestRegisterStatus,
                              RegistrationCallback callback)
    {
        SuggestRegistrationSettings suggestRegistrationSettings = new SuggestRegistrationSettings(context.getApplicationContext());

        switch (suggestRegisterStatus)
        {
            case SUGGEST_UNKNOWN:
                if (!suggestRegistrationSettings.isNeverAskChosen())
                {
                    break;
                }

                Context androidContext = context.getApplicationContext();

                AppSDKException error = new AppSDKException(ResultType.CANCELED);
                JsonObject additionalData = error.getAdditionalData();
                if (additionalData == null)
                {
                    additionalData = new JsonObject();
                }
                additionalData.addProperty("SuggestionStatus", "NOT_ASKED");
                error.setAdditionalData(additionalData);

                // registering is false, so this answer is not reported to the REG failure
                // listener.
                finishWithError(androidContext, callback, error, false);

                context.finishAsync();
                return;

            case SUGGEST_NEVER_ASK:
                suggestRegistrationSettings.setNeverAskAgain();
                // continue as in SUGGEST_NO
            case SUGGEST_NO:
                Context androidContext2 = context.getApplicationContext();

                AppSDKException suggestError = new AppSDKException(ResultType.CANCELED);
                JsonObject additionalData2 = suggestError.getAdditionalData();
                if (additionalData2 == null)
                {
                    additionalData2 = new JsonObject();
                }
                additionalData2.addProperty("SuggestionStatus", "ASKED");
                suggestError.setAdditionalData(additionalData2);

                finishWithError(androidContext2, callback, suggestError, false);

                context.finishAsync();
                return;

            case SUGGEST_YES:
                // just continue
                break;

            default:
                return;
        }

        refreshMethods(context, callback, true);
    }

    // Cancellation is reported as a registration failure, which also reaches the REG failure
    // listener.
    public void onCancel(Context context, RegistrationCallback callback, RuntimeException error)
    {
        finishWithError(context, callback, error, true);
    }
}
