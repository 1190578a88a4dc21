/*
 * Exposes the SDK's adaptive flows as callback-based methods, with synchronous wrappers that
 * collect a callback into a ResultContainer and return its data. The flows are authentication,
 * transactions, availability checks, registration, QR-based out-of-band flows, suggest
 * registration and sign-up. Most asynchronous entry points build a fresh controller, authenticator
 * or helper from the shared config. They turn an exception thrown while starting into an
 * AppSDKException with FAILURE. Authentication and transactions share authenticateWithTransaction,
 * which runs inside the proxy's activity, picks a modal strategy from the autoStart input and
 * reposts results to the main looper. QR flows fetch a QRCodeSession, show a method UI and wait on
 * the session, keeping the global ProgressIndicator counter balanced across those steps.
 */
package com.dorrotro.android.client.appsdk.adaptive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.ResultContainer;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.appsdk.adaptive.authenticate.AuthenticationController;
import com.dorrotro.android.client.appsdk.adaptive.authenticate.AuthenticationController.AutoStart;
import com.dorrotro.android.client.appsdk.adaptive.authenticate.AuthenticationModalFragment;
import com.dorrotro.android.client.appsdk.adaptive.signup.SignUpController;
import com.dorrotro.android.client.appsdk.adaptive.suggest.SuggestRegistrationActivity;
import com.dorrotro.android.client.appsdk.adaptive.suggest.SuggestRegistrationController;
import com.dorrotro.android.client.appsdk_plus.AppSDKPlus;
import com.dorrotro.android.client.appsdk_plus.AppSdkPlusConfig;
import com.dorrotro.android.client.appsdk_plus.AuthenticationData;
import com.dorrotro.android.client.appsdk_plus.QRCodeSession;
import com.dorrotro.android.client.appsdk_plus.RestResponse;
import com.dorrotro.android.client.appsdk_plus.SessionData;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.ICompletionCallback;
import com.dorrotro.android.client.utils.ProgressIndicator;

import app.adaptive.signin.AdaptiveAuthenticator;
import app.adaptive.signin.UiFactory;

import java.util.HashMap;

import registration.AuthMethodProcessor;
import registration.FragmentFactory;
import registration.RegistrationController;

import signup.SignUpFragment;
import signup.SignUpFragmentFactory;

import registration.RegistrationFragmentBase;
import suggestreg.SuggestRegistrationFragmentFactory;
import registration.SuggestRegistrationSettings;

/**
 * AdaptiveUI class provides UI for the adaptive flows
 */
public class AdaptiveUI {
    /**
     * Shared by every flow started from this object; each call passes it to a new controller,
     * authenticator, processor or AppSDKPlus rather than keeping per-flow state here.
     */
    public final AppSdkPlusConfig config;

    /**
     * Constructor - Creates an AdaptiveUI object.
     * @param config AppSdkPlusConfig object
     */
    public AdaptiveUI(AppSdkPlusConfig config) {
        this.config = config;
    }

    /**
     * Asynchronous method that is used to authenticate the user.
     * @param proxy - The <pre>ActivityProxy</pre> instance to handle activity interaction
     * @param sessionData - session data
     * @param inputParams - Input params of the authentication
     * @param callback - Callback that will deliver the result.
     */
    public void authenticateAsync(ActivityProxy proxy, final SessionData sessionData,
                                  final HashMap<String,String> inputParams,
                                  final ICompletionCallback<AdaptiveResult> callback) {
        try {
            // A null transaction ID marks a plain authentication; transactAsync reaches the same
            // method with a non-empty ID.
            authenticateWithTransaction(proxy, null, sessionData, inputParams, callback
            );
        } catch (Throwable e) {
            // Only exceptions thrown while starting the flow reach this catch; outcomes of the
            // running flow come back through the wrapper built in authenticateWithTransaction.
            callback.onComplete(null, new AppSDKException(ResultType.FAILURE, e));
        }
    }

    @Deprecated
    public AdaptiveResult authenticate(Activity activity, final SessionData sessionData,
                                       final HashMap<String,String> inputParams) {
        // This overload creates the proxy itself, so the finally block finishes it even when
        // reading the result throws.
        final ActivityProxy proxy = ActivityProxy.createFromActivity(activity);
        try {
            final ResultContainer<AdaptiveResult> ret = new ResultContainer<>();
            // The lambda stores both result and exception in the container; the data field of what
            // get() returns is handed back to the caller.
            authenticateAsync(proxy, sessionData, inputParams, (result, exception) -> ret.set(result, exception));
            return ret.get().data;
        } finally {
            proxy.finish();
        }
    }

    @Deprecated
    public AdaptiveResult authenticate(ActivityProxy proxy, final SessionData sessionData,
                                       final HashMap<String,String> inputParams) {
        // The caller supplies and owns this proxy, so unlike the Activity overload it is not
        // finished here.
        final ResultContainer<AdaptiveResult> ret = new ResultContainer<>();
        authenticateAsync(proxy, sessionData, inputParams, (result, exception) -> ret.set(result, exception));
        return ret.get().data;    }

    /**
     * Asynchronous method that is used to authenticate the user by scanning the QR Code.
     * @param sessionData - session data
     * @param proxy - The <pre>ActivityProxy</pre> instance to handle activity interaction
     * @param inputParams - Input params of the authentication
     * @param callback - Callback that will deliver the result.
     */
    public void authenticateQrAsync(final SessionData sessionData, ActivityProxy proxy,
                                    final HashMap<String,String> inputParams,
                                    final ICompletionCallback<AdaptiveResult> callback) {
        try {
            // This increment is undone either by the catch below or by onAuthQrSessionReady.
            ProgressIndicator.getInstance().incCounter();
            // The callback receives either a session or an error; onAuthQrSessionReady decides
            // between reporting the error and starting the out-of-band UI.
            new AppSDKPlus(config, proxy.getApplicationContext()).getQRCodeForAuthAsync(sessionData, inputParams, (session, error) ->
                     onAuthQrSessionReady(callback, proxy, inputParams, session, error));
        }catch (Throwable e){
            // Balances the increment above when the request could not be started, returning the
            // indicator's counter to its previous value before the failure is reported.
            ProgressIndicator.getInstance().decCounter();
            callback.onComplete(null, new AppSDKException(ResultType.FAILURE, e));
        }
    }

    @Deprecated
    public AdaptiveResult authenticateQr(SessionData sessionData, Activity activity, HashMap<String,String> inputParams) {
        // The proxy is owned by this wrapper and finished in the finally block.
        final ActivityProxy proxy = ActivityProxy.createFromActivity(activity);
        try {
            final ResultContainer<AdaptiveResult> ret = new ResultContainer<>();
            authenticateQrAsync(sessionData, proxy, inputParams, (result, exception) -> ret.set(result, exception));
            return ret.get().data;
        } finally {
            proxy.finish();
        }
    }

    @Deprecated
    public AdaptiveResult authenticateQr(SessionData sessionData, ActivityProxy proxy, HashMap<String,String> inputParams) {
        // Uses the caller's proxy, which stays open after the result is read.
        final ResultContainer<AdaptiveResult> ret = new ResultContainer<>();
        authenticateQrAsync(sessionData, proxy, inputParams, (result, exception) -> ret.set(result, exception));
        return ret.get().data;
    }

    /**
     * Checks whether a user is ready to authenticate with FIDO.
     * @param proxy - The <pre>ActivityProxy</pre> instance to handle activity interaction
     * @param data - session data
     * @param inputParams - Input params of the authentication
     * @param callback - receives the method result.
     */
    public void checkAuthPossibleAsync(ActivityProxy proxy, SessionData data,
                                       HashMap<String, String> inputParams,
                                       ICompletionCallback<Void> callback) {
        try {
            // A new authenticator per call; the null second argument is the transaction ID, which
            // is what separates this check from checkTransPossibleAsync.
            AdaptiveAuthenticator authenticator = new AdaptiveAuthenticator(config);
            authenticator.checkPossibleAsync(proxy, null, data,inputParams,callback);
        } catch (Throwable e) {
            callback.onComplete(null, new AppSDKException(ResultType.FAILURE, e));
        }
    }

    @Deprecated
    public void checkAuthPossible(Activity activity, SessionData data, HashMap<String,String> inputParams) {
        final ActivityProxy proxy = ActivityProxy.createFromActivity(activity);
        try {
            final ResultContainer<Void> ret = new ResultContainer<>();
            // There is no result value to keep, so only the exception is stored; get() is called
            // for its effect and nothing is returned.
            checkAuthPossibleAsync(proxy, data, inputParams, (result, exception) -> ret.set(null, exception));
            ret.get();
        } finally {
            proxy.finish();
        }
    }

    @Deprecated
    public void checkAuthPossible(ActivityProxy proxy,  SessionData data,
                                  HashMap<String, String> inputParams) {
        final ResultContainer<Void> ret = new ResultContainer<>();
        // Same as the Activity overload, but the caller's proxy is left open.
        checkAuthPossibleAsync(proxy, data, inputParams, (result, exception) -> ret.set(null, exception));
        ret.get();
    }

    /**
     * Checks whether user is ready to authenticate with FIDO for a transaction.
     * @param activityProxy - The activity proxy
     * @param sData - The session data.
     * @param transactionId - The transaction ID associated with the current authentication
     *                      session.
     * @param inputParams - Input params of the authentication
     * @param callback - Receives the method result.
     */
    public void checkTransPossibleAsync(ActivityProxy activityProxy, SessionData sData,
                                        String transactionId, HashMap<String, String> inputParams,
                                        ICompletionCallback<Void> callback) {
        try {
            // Null and empty IDs are reported through the callback as a plain
            // IllegalArgumentException, not wrapped in AppSDKException and not thrown; no
            // authenticator is created in that case.
            if (transactionId == null || transactionId.isEmpty()) {
                callback.onComplete(null, new IllegalArgumentException(
                        "TransactionID could not be null or empty"));
                return;
            }
            AdaptiveAuthenticator authenticator = new AdaptiveAuthenticator(config);
            // Passes the validated transaction ID, so the check is made for that transaction.
            authenticator.checkPossibleAsync(activityProxy, transactionId,sData,inputParams,callback);

        } catch (Throwable e) {
            callback.onComplete(null, new AppSDKException(ResultType.FAILURE, e));
        }
    }

    @Deprecated
    public void checkTransPossible(Activity activity, SessionData sData, String transactionId,
                                        HashMap<String, String> inputParams) {
        // Proxy created and owned here, finished in the finally block.
        final ActivityProxy proxy = ActivityProxy.createFromActivity(activity);
        try {
            final ResultContainer<Void> ret = new ResultContainer<>();
            // An empty or null ID comes back through this lambda as the stored exception.
            checkTransPossibleAsync(proxy, sData, transactionId, inputParams,
                    (result, exception) -> ret.set(null, exception));
            ret.get();
        } finally {
            proxy.finish();
        }
    }

    @Deprecated
    public void checkTransPossible(ActivityProxy proxy,  SessionData data, String transactionId,
                                   HashMap<String,String> inputParams) {
        final ResultContainer<Void> ret = new ResultContainer<>();
        checkTransPossibleAsync(proxy, data, transactionId, inputParams,
                (result, exception) -> ret.set(null, exception));
        ret.get();
    }

    /**
     * Provides a fragment object to perform authentication that can be added to the activity using the
     * following code:
     * <pre>
     * getSupportFragmentManager().beginTransaction()
     *    .add(
     *        R.id.containerView, authenticationFragment
     *     )
     *     .commit();
     * </pre>
     * @param data - session data
     * @param transactionId - The transaction ID, may be null
     * @param inputParams - Input params of the authentication
     * @return <pre>Fragment</pre> dialog fragment that can be embedded in the activity's layout.
     */
    public AuthenticationModalFragment getAuthenticationFragment(final SessionData data,
                                                                 String transactionId,
                                                                 final HashMap<String,String> inputParams
    ) {
        // Delegates with null autoStart parameters and null channel bindings.
        return getAuthenticationFragment(data, transactionId, inputParams, null, null);
    }

    @Deprecated
    public AuthenticationModalFragment getAuthenticationFragment(final SessionData data, Activity activity,
                                                                 String transactionId,
                                                                 final HashMap<String,String> inputParams
    ) {
        // The activity argument is not used; the result matches the three-argument overload.
        return this.getAuthenticationFragment(data, transactionId, inputParams);
    }

    public AuthenticationModalFragment getAuthenticationFragment(final SessionData data, String transactionId,
                                                                 final HashMap<String,String> inputParams,
                                                                 final HashMap<String,String> autoStartParams,
                                                                 final HashMap<String,String> channelBindings
    ) {
        // Each call builds its own controller, so fragments from separate calls do not share one;
        // the controller holds the session, transaction, inputs, autoStart parameters and channel
        // bindings.
        final AuthenticationController locator = new AuthenticationController(data, config, transactionId, inputParams,
                autoStartParams, channelBindings);
        // The factory builds the fragment around the controller; the caller is responsible for
        // adding it to a layout.
        return UiFactory.getInstance().createAuthFragment(locator);
    }

    /**
     * Provides a fragment object to perform registration that can be added to the activity using the
     * following code:
     * <pre>
     * getSupportFragmentManager().beginTransaction()
     *    .add(
     *        R.id.containerView, authenticationFragment
     *     )
     *     .commit();
     * </pre>
     * @param data - session data
     * @param inputParams - Input params
     * @return <pre>Fragment</pre> dialog fragment that can be embedded in the activity's layout
     */

    public Fragment getRegistrationFragment(final SessionData data,final HashMap<String,String> inputParams) {

        // A new RegistrationController is built per fragment from the shared config and the given
        // inputs.
        return FragmentFactory.getInstance().createFragment(new RegistrationController(data, config, inputParams));
    }

    @Deprecated
    public Fragment getRegistrationFragment(final SessionData data, Activity activity,final HashMap<String,String> inputParams) {

        // The activity argument is not used.
        return this.getRegistrationFragment(data, inputParams);
    }
    /**
     * Provides a fragment for the signup operation.
     * @param inputParams - additional input params
     */
      public SignUpFragment getSignUpFragment(HashMap<String,String> inputParams) {
          // The controller carries the config and inputs; no session data is needed for sign-up.
          SignUpController  controller = new SignUpController(config, inputParams);
          return SignUpFragmentFactory.getInstance().createSignUpFragment(controller);
      }


    /**
     * Provides a suggest register fragment object that can be added to the activity using the
     * following code:
     * <pre>
     * getSupportFragmentManager().beginTransaction()
     *    .add(
     *        R.id.containerView, suggestRegisterFragment
     *     )
     *     .commit();
     * </pre>
     * @param data - session data
     * @param inputParams - Input params
     * @param startRegistration - Whether to start registration automatically or not
     * @return dialog fragment that be embedded in the activity's layout
     */
    public RegistrationFragmentBase getSuggestRegFragment(
            final SessionData data,
            final HashMap<String,String> inputParams,
            boolean startRegistration) {
        final SuggestRegistrationController locator = new SuggestRegistrationController(data, config, inputParams);
        // The value returned by setAutoStartRegistration is what callers receive, so the
        // auto-start flag is applied before the fragment is handed out.
        return SuggestRegistrationFragmentFactory.getInstance().createFragment(locator)
                .setAutoStartRegistration(startRegistration);
    }

    @Deprecated
    public RegistrationFragmentBase getSuggestRegFragment(SessionData data, Activity activity,
                                                          HashMap<String, String> inputParams,
                                                          boolean startRegistration) {
     // The activity argument is not used.
     return this.getSuggestRegFragment(data, inputParams,startRegistration);
    }

    @Deprecated
    public AdaptiveResult suggestRegister(ActivityProxy proxy, SessionData data, HashMap<String, String> inputParams) {
        final ResultContainer<AdaptiveResult> ret = new ResultContainer<>();
        // Uses the proxy overload, so the caller's proxy is not finished here.
        suggestRegisterAsync(proxy, data, inputParams, (result, exception) -> ret.set(result, exception));
        return ret.get().data;
    }

    @Deprecated
    public AdaptiveResult suggestRegister(Activity activity, SessionData data, HashMap<String, String> inputParams) {
        final ResultContainer<AdaptiveResult> ret = new ResultContainer<>();
        // Uses the Activity overload, which creates its own proxy and finishes it asynchronously
        // after delivering the result.
        suggestRegisterAsync(activity, data, inputParams, (result, exception) -> ret.set(result, exception));
        return ret.get().data;
    }

    public void resetSuggestRegister(Context context) {
        // Settings are built from the given context on every call; nothing is cached in this
        // object.
        final SuggestRegistrationSettings settings = new SuggestRegistrationSettings(context);
        settings.resetSettings();
    }

    public void resetSuggestRegister(Context context, boolean resetRemindLaterSinceLoginOnly) {
        final SuggestRegistrationSettings settings = new SuggestRegistrationSettings(context);
        // The flag is passed straight through to resetSettings, which decides what is reset.
        settings.resetSettings(resetRemindLaterSinceLoginOnly);
    }

    /**
     * Asynchronously starts the suggest registration activity and delivers its result.
     *
     * @param proxy - The <pre>ActivityProxy</pre> instance to handle activity interaction
     *
     * @param sessionData - session data
     * @param inputParams - Input params, an empty map is used when null
     * @param callback - Callback that will deliver the result.
     */
    public void suggestRegisterAsync(ActivityProxy proxy, SessionData sessionData,
                                     HashMap<String, String> inputParams,
                                     final ICompletionCallback<AdaptiveResult> callback) {
        try {
            if(inputParams==null){
                // A null map is replaced so later steps and the registration activity always
                // receive a map.
                inputParams=new HashMap<>();
            }
            // Reassigning the parameter makes it not effectively final, so this final copy is what
            // the lambda captures.
            final HashMap<String, String> inParams = inputParams;
            // The intent is created asynchronously; onSuggestIntentCreated then reports an error
            // or launches the activity with it.
            proxy.createIntentAsync(SuggestRegistrationActivity.class, (intent, error) ->
                    onSuggestIntentCreated(callback, sessionData, inParams, proxy, intent, error));
        } catch (Throwable e) {
            callback.onComplete(null, new AppSDKException(ResultType.FAILURE, e));
        }
    }

    /**
     * Asynchronously starts the suggest registration activity from the given activity.
     * @param activity - The activity that is used to provide context.
     * @param sessionData - session data
     * @param inputParams - Input params
     * @param callback - Callback that will deliver the result.
     */
    public void suggestRegisterAsync(Activity activity, final SessionData sessionData,
                                     HashMap<String,String> inputParams,
                                     final ICompletionCallback<AdaptiveResult> callback) {
        try {
            // This overload owns the proxy it creates here.
            final ActivityProxy proxy = ActivityProxy.createFromActivity(activity);
            suggestRegisterAsync(proxy, sessionData, inputParams, (result, exception) -> {
                // The caller's callback runs first and the proxy is finished afterwards, on both
                // success and failure paths.
                callback.onComplete(result, exception);
                proxy.finishAsync();
            });
        } catch (Throwable e) {
            // Covers failures creating the proxy or starting the flow; in that case finishAsync is
            // not reached through the lambda.
            callback.onComplete(null, new AppSDKException(ResultType.FAILURE, e));
        }
    }

    /**
     * Shows the signup modal dialog and signs up the user.
     * @param proxy - The <pre>ActivityProxy</pre> instance to handle activity interaction
     * @param inputParams - additional input params
     * @param callback - Callback that will deliver the result on the main thread.
     */
    public void signUpAsync(ActivityProxy proxy, HashMap<String, String> inputParams,
                            final ICompletionCallback<AdaptiveResult> callback) {
        // Built before the try, so an exception from the controller's constructor reaches the
        // caller instead of the callback.
        final SignUpController controller =  new SignUpController(config, inputParams);
        ICompletionCallback<AdaptiveResult> callbackWrapper = null;
        // A null callback is allowed: the wrapper stays null and the catch and completion helpers
        // skip it.
        if (callback != null) {
            // Every outcome is reposted to the main looper through postDeliverResult, whatever
            // thread produced it.
            callbackWrapper = (result, exception) -> AdaptiveUI.postDeliverResult(callback, result, exception);
        }
        try {
            SignUpFragment signUpFragment = SignUpFragmentFactory.getInstance().
                    createSignUpFragment(controller);
            final ICompletionCallback<AdaptiveResult> cb = callbackWrapper;
            // Once showModalAsync completes, onSignUpModalShown enables the controller and routes
            // its outcome.
            signUpFragment.showModalAsync(proxy, (v, e) -> AdaptiveUI.onSignUpModalShown(controller, signUpFragment, cb, v, e));
        } catch (Throwable e) {
            // Errors raised while creating or showing the fragment still go through the
            // main-thread wrapper.
            if (callbackWrapper != null) {
                callbackWrapper.
                        onComplete(null, new AppSDKException( ResultType.FAILURE,e));
            }
        }
    }

    public static void postDeliverResult(ICompletionCallback<AdaptiveResult> callback,
                                          AdaptiveResult result, Throwable exception) {
        // A new Handler on the main looper is made per call; post only queues the delivery, so the
        // callback never runs inside this method, even on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> AdaptiveUI.deliverResult(callback, result, exception));
    }

    public static void deliverResult(ICompletionCallback<AdaptiveResult> callback, AdaptiveResult result, Throwable exception) {
        callback.onComplete(result, exception);
    }

    public static void onSignUpModalShown(SignUpController  controller, SignUpFragment signUpFragment,
                                          ICompletionCallback<AdaptiveResult> cb, Void v, Throwable e) {
        // enable() returns a chain: then receives the sign-up result and error receives the
        // failure; both helpers close the modal before reporting.
        controller.enable().then((o) -> completeSignUpModal(signUpFragment, cb, o))
                .error((o)->failSignUpModal(signUpFragment, cb, o));
    }

    public AdaptiveResult signUp(ActivityProxy proxy, HashMap<String, String> inputParams) {
        final ResultContainer<AdaptiveResult> ret = new ResultContainer<>();
        // Non-deprecated synchronous form; the result reaches the container through the
        // main-thread repost in signUpAsync.
        signUpAsync(proxy, inputParams, (result, exception) -> ret.set(result, exception));
        return ret.get().data;
    }

    public static Object failSignUpModal(SignUpFragment signUpFragment,
                                          ICompletionCallback<AdaptiveResult> cb,
                                          Object error) {
        // The modal is closed before the callback runs, so the caller sees the fragment already
        // dismissed.
        signUpFragment.closeModal();
        if (cb != null) {
            // The chain's error object is cast to AppSDKException, so failures must arrive as that
            // type.
            cb.onComplete(null, (AppSDKException)error);
        }
        return null;
    }

    public static Object completeSignUpModal(SignUpFragment signUpFragment,
                                              ICompletionCallback<AdaptiveResult> cb,
                                              Object result) {
        signUpFragment.closeModal();
        if (cb != null) {
            // The chain's value is cast to AdaptiveResult and delivered with a null exception.
            cb.onComplete((AdaptiveResult) result, null);
        }
        return null;
    }

    /**
     * Asynchronously submits a FIDO transaction.
     * @param proxy - The <pre>ActivityProxy</pre> instance to handle activity interaction
     * @param transactionId - The transaction ID, must not be null or empty.
     *                   The exception will be delivered back in the <pre>callback</pre>
     * @param sessionData - session data
     * @param inputParams - Input params of the authentication
     * @param callback - Callback that will deliver the result.
     */
    public void transactAsync(ActivityProxy proxy, String transactionId, SessionData sessionData,
                              final HashMap<String, String> inputParams,
                              final ICompletionCallback<AdaptiveResult> callback) {
        try {
            // Same rule as checkTransPossibleAsync: a null or empty ID is reported through the
            // callback as an IllegalArgumentException and nothing else runs.
            if (transactionId == null || transactionId.isEmpty()) {
                callback.onComplete(null, new IllegalArgumentException(
                        "TransactionID could not be null or empty"));
                return;
            }

            // Shares the authentication path; the non-null ID is what makes this a transaction.
            authenticateWithTransaction(proxy, transactionId, sessionData, inputParams, callback
            );
        } catch (Throwable e) {
            callback.onComplete(null, new AppSDKException(ResultType.FAILURE, e));
        }
    }


    @Deprecated
    public AdaptiveResult transact(ActivityProxy proxy, String transactionId, SessionData sessionData,
                                   final HashMap<String, String> inputParams) {
        final ResultContainer<AdaptiveResult> ret = new ResultContainer<>();
        transactAsync(proxy, transactionId, sessionData, inputParams, (result, exception) -> ret.set(result, exception));
        return ret.get().data;
    }

    @Deprecated
    public AdaptiveResult transact(Activity activity, String transactionId, SessionData sessionData,
                                   final HashMap<String, String> inputParams) {
        final ActivityProxy proxy = ActivityProxy.createFromActivity(activity);
        try {
            final ResultContainer<AdaptiveResult> ret = new ResultContainer<>();
            transactAsync(proxy, transactionId, sessionData, inputParams, (result, exception) -> ret.set(result, exception));
            return ret.get().data;
        }
        finally {
            proxy.finish();
        }
    }

    /**
     * Asynchronously registers a new authenticator on the device.
     * @param proxy - The <pre>ActivityProxy</pre> which is used to provide activity.
     * @param transactionId -  An optional transaction ID associated with this registration session.
     * @param sessionData - session data
     * @param inputParams - Input params
     * @param callback - Callback that will deliver the result.
     */
    public void registerAsync(ActivityProxy proxy,  String transactionId, final SessionData sessionData,
                              final HashMap<String, String> inputParams,
                              final ICompletionCallback<AdaptiveResult> callback) {
        try {
            // A new processor per call; it receives the proxy, session, optional transaction ID
            // and callback.
            AuthMethodProcessor processor = new AuthMethodProcessor(config);
            processor.processAsync(proxy, sessionData, transactionId, callback);
        } catch (Throwable e) {
            callback.onComplete(null, new AppSDKException(ResultType.FAILURE, e));
        }
    }

    @Deprecated
    public AdaptiveResult register(Activity activity, String transactionId, SessionData sessionData,
                                   final HashMap<String, String> inputParams) {
        final ActivityProxy proxy = ActivityProxy.createFromActivity(activity);
        try {
            final ResultContainer<AdaptiveResult> ret = new ResultContainer<>();
            registerAsync(proxy, transactionId, sessionData, inputParams, (result, exception) -> ret.set(result, exception));
            return ret.get().data;
        }
        finally {
            proxy.finish();
        }
    }

    @Deprecated
    public AdaptiveResult register(ActivityProxy proxy, String transactionId, SessionData sessionData,
                                   final HashMap<String, String> inputParams) {
        final ResultContainer<AdaptiveResult> ret = new ResultContainer<>();
        registerAsync(proxy, transactionId, sessionData, inputParams, (result, exception) -> ret.set(result, exception));
        return ret.get().data;
    }

    public void registerQrAsync(final SessionData data, ActivityProxy proxy,
                                final HashMap<String,String> inputParams,
                                final ICompletionCallback<AdaptiveResult> callback) {
        try {
            // This increment is undone either by the catch below or by onRegQrSessionReady.
            ProgressIndicator.getInstance().incCounter();
            // Mirrors authenticateQrAsync but requests a registration QR session;
            // onRegQrSessionReady takes over from here.
            new AppSDKPlus(config, proxy.getApplicationContext()).getQRCodeForRegAsync(data, inputParams, (session, error) ->
                onRegQrSessionReady(callback, proxy, inputParams, session, error));
        } catch (Throwable e){
            // Undoes the increment above when the request could not be started.
            ProgressIndicator.getInstance().decCounter();
            callback.onComplete(null, new AppSDKException(ResultType.FAILURE, e));
        }
    }

    @Deprecated
    public AdaptiveResult registerQr(SessionData data, Activity activity, HashMap<String, String> inputParams) {
        final ActivityProxy proxy = ActivityProxy.createFromActivity(activity);
        try {
            final ResultContainer<AdaptiveResult> ret = new ResultContainer<>();
            registerQrAsync(data, proxy, inputParams, (result, exception) -> ret.set(result, exception));
            return ret.get().data;
        }
        finally {
            proxy.finish();
        }
    }

    @Deprecated
    public AdaptiveResult registerQr(SessionData data, ActivityProxy proxy,  HashMap<String, String> inputParams) {
        final ResultContainer<AdaptiveResult> ret = new ResultContainer<>();
        registerQrAsync(data, proxy, inputParams, (result, exception) -> ret.set(result, exception));
        return ret.get().data;
    }

    public static void failCallback(ICompletionCallback<AdaptiveResult> callback, Throwable exception,
                                     IMethodUI.OperationState state, Throwable error) {
        // The original failure given by the caller is delivered; the state and error from the UI
        // update do not change it.
        callback.onComplete(null, exception);
    }

    public static void buildSuccessResult(QRCodeSession qrSession,
                                           final AdaptiveMethod method,
                                           ICompletionCallback<AdaptiveResult> callback,
                                           IMethodUI.OperationState state, Throwable error) {
        // The result is built from the session's own authentication data object.
        final AuthenticationData authData = qrSession.getAuthenticationData();
        // additionalInfo is replaced with an empty JSON object before the data is wrapped in the
        // result.
        authData.additionalInfo  = new JsonObject();

        AdaptiveResult result = new AdaptiveResult(authData);
        // The completed-methods list gains only the out-of-band method that was just shown.
        result.completedMethods.add(method);
        result.status = AdaptiveStatus.SUCCESS;

        callback.onComplete(result, null);
    }

    private static void reportCancelState(ICompletionCallback<Boolean> callback, IMethodUI.OperationState state, Throwable error) {
        // True only when the UI reports OP_CANCEL; calling equals on the constant also gives false
        // for a null state.
        callback.onComplete(IMethodUI.OperationState.OP_CANCEL.equals(state), null);
    }

    /**
     * Used where a UI update must be sent but its outcome does not matter.
     */
    private static void ignoreUpdate(IMethodUI.OperationState state, Throwable error) {}

    public final void waitForOobResult(QRCodeSession qrSession, final AdaptiveMethod method,
                                  final IMethodUI ui, ICompletionCallback<AdaptiveResult> callback,
                                  IMethodUI.OperationState state, Throwable error) {
        // The listener lets the session ask the UI for cancellation and receive pending updates;
        // the final outcome goes to onOobWaitComplete with the same method, UI and session.
        qrSession.waitForResultAsync(
                new QRCodeSession.IOnQRPendingListener()  {
                    @Override
                    public void isCanceledAsync(ICompletionCallback<Boolean> callback) {
                        // Asks the UI for its current state and reduces it to a cancel flag for
                        // the session.
                        ui.getUpdateDataAsync(method, (state1, error1) -> reportCancelState(callback, state1, error1));
                    }

                    @Override
                    public void onPending(JsonObject pendingObj) {
                        // Nests the pending payload, so a pending object P becomes a data object
                        // whose additionalInfo member is P.
                        JsonObject dataTmp = new JsonObject();
                        dataTmp.add("additionalInfo", pendingObj);
                        // The method is marked PENDING before the UI refresh, so the UI sees the
                        // new state together with the payload.
                        method.state = "PENDING";
                        method.data = dataTmp;
                        // The UI's answer to a pending refresh is ignored; only isCanceledAsync
                        // reads UI state.
                        ui.getUpdateDataAsync(method, AdaptiveUI::ignoreUpdate);
                    }
                }, (v, e) -> AdaptiveUI.onOobWaitComplete(method, ui, callback, qrSession, v, e));
    }

    public static void onOobWaitComplete(AdaptiveMethod method, IMethodUI ui,
                                          ICompletionCallback<AdaptiveResult> callback,
                                          QRCodeSession qrSession,
                                          Void v, Throwable e) {
        try {
            // An error from the wait marks the method CANCELLED and, after the UI update, the
            // callback receives that original error.
            if (e != null) {
                method.state = "CANCELLED";
                ui.getUpdateDataAsync(method, (state, error) -> failCallback(callback, e, state, error));
            }
            else {
                // On success the UI shows SUCCEEDED first; its update callback then builds and
                // delivers the success result.
                method.state = "SUCCEEDED";
                ui.getUpdateDataAsync(method,
                        (state, error) -> buildSuccessResult(qrSession, method, callback, state, error));
            }
        } finally {
            // Releases the counter taken in startOobAuth; the finally block does this even if
            // updating the UI throws.
            ProgressIndicator.getInstance().decCounter();
        }
    }

    public final void startOobAuth(ActivityProxy proxy, QRCodeSession qrSession,
                              final HashMap<String,String> inputParams,
                              ICompletionCallback<AdaptiveResult> callback) {
        // The same method name is given to the UI factory and to the AdaptiveMethod below.
        final IMethodUI methodUI =
                MethodUIFactory.getInstance().createMethodUI(proxy, "FIDO OOB Auth", inputParams, null);
        AdaptiveMethod method = new AdaptiveMethod("FIDO OOB Auth", null);
        // The method starts as AWAITING_USER_ACTION; later steps move it to PENDING, CANCELLED or
        // SUCCEEDED.
        method.state = "AWAITING_USER_ACTION";
        // Paired with the decrement in onOobWaitComplete. For a successful QR flow the counter
        // goes 0 to 1 in the QR async method, to 2 here, back to 1 in the session-ready handler,
        // and to 0 when the wait completes.
        ProgressIndicator.getInstance().incCounter();

        Gson gson = new GsonBuilder().create();
        method.data = new JsonObject();
        // Gson serializes the mode result as RestResponse.ModeResult and stores it under
        // modeResult; getAsJsonObject requires the serialized tree to be a JSON object.
        method.data.add("modeResult",
                gson.toJsonTree(qrSession.getModeResult(), RestResponse.ModeResult.class).getAsJsonObject());
        // Waiting on the session starts only in this update's callback, so the UI has been given
        // the initial state before any pending or final update.
        methodUI.getUpdateDataAsync(method,
                (state, error) -> waitForOobResult(qrSession, method, methodUI, callback, state, error));
    }

    public final void onRegQrSessionReady(ICompletionCallback<AdaptiveResult> cb, ActivityProxy proxy,
                                     HashMap<String,String> inputParams, QRCodeSession qrSession,
                                     Throwable e) {
        // The counter taken in registerQrAsync is released here; on success startOobAuth has
        // taken its own. On error the callback runs first.
        if (e != null) {
            // On error the callback runs before this handler's counter is released.
            cb.onComplete(null, e);
            ProgressIndicator.getInstance().decCounter();
        }
        else {
            startOobAuth(proxy, qrSession, inputParams, cb);
            // On success startOobAuth has already taken its own counter, so releasing this one
            // leaves the indicator active.
            ProgressIndicator.getInstance().decCounter();
        }
    }

    public final void onAuthQrSessionReady(ICompletionCallback<AdaptiveResult> cb,
                                      ActivityProxy activityProxy,
                                      HashMap<String,String> inputParams,
                                      QRCodeSession qrSession, Throwable e) {
        // The counter taken in authenticateQrAsync is released here; on success startOobAuth has
        // taken its own. On error the callback runs first.
        if (e != null) {
            cb.onComplete(null, e);
            ProgressIndicator.getInstance().decCounter();
        }
        else {
            startOobAuth(activityProxy, qrSession, inputParams, cb);
            ProgressIndicator.getInstance().decCounter();
        }
    }

    public final void authenticateWithTransaction(ActivityProxy proxy, final String transactionId,
                                             final SessionData sessionData,
                                             final HashMap<String, String> inputParams,
                                             final ICompletionCallback<AdaptiveResult> callback
    ) {

        ICompletionCallback<AdaptiveResult> clbk = null;
        if (callback != null) {
            // Results are reposted to the main looper through postInvokeCallback; a null callback
            // leaves the wrapper null and the helpers skip it.
            clbk = (result, exception) -> AdaptiveUI.postInvokeCallback(callback, result, exception);
        }
        // Only sessionData, config, transaction ID and inputs are given; no autoStart parameters
        // or channel bindings are passed on this path.
        final AuthenticationController controller = new AuthenticationController(sessionData, config,
                transactionId, inputParams, null, null);
        final ICompletionCallback<AdaptiveResult> cb = clbk;
        // The flow runs once the proxy supplies its Activity, which runAuthentication needs to
        // show modals and enable the controller.
        proxy.executeInActivityAsync((activity) -> runAuthentication(inputParams, controller, cb, activity));
    }

    public static void postInvokeCallback(ICompletionCallback<AdaptiveResult> callback,
                                           AdaptiveResult result, Throwable exception) {
        new Handler(Looper.getMainLooper()).post(() -> AdaptiveUI.invokeCallback(callback, result,
                exception));
    }

    public final void runAuthentication(HashMap<String, String> inputParams,
                                   AuthenticationController controller,
                                   ICompletionCallback<AdaptiveResult> cb, Activity activity) {
        // valueOf must match a constant name exactly, for example SIGN_IN; an unknown name throws
        // IllegalArgumentException. A null map or missing key gives AUTO_ANY.
        final AutoStart autoStart = inputParams != null && inputParams.containsKey("autoStart")
                ? AutoStart.valueOf(inputParams.get("autoStart"))
                : AutoStart.AUTO_ANY;

        // Only SIGN_IN and AUTO_NONE show a modal before enabling; every other value starts
        // without a fragment, which is why the handlers accept a null one.
        final AuthenticationModalFragment modalFragment =
                autoStart == AutoStart.SIGN_IN || autoStart == AutoStart.AUTO_NONE
                        ? UiFactory.getInstance().createAuthFragment(controller)
                        : null;
        if (modalFragment != null) {
            modalFragment.showModal(activity);
        }

        // The controller is enabled with the chosen mode; its result goes to onAutoStartResult and
        // any failure to failAuthModalSafe with the possibly null fragment.
        controller.enable(activity, autoStart).
                then((r) -> AdaptiveUI.onAutoStartResult(autoStart, controller, activity, cb, modalFragment, r)).
                error((e) -> AdaptiveUI.failAuthModalSafe(modalFragment, cb, e));
    }

    public static Object failAuthModalSafe(AuthenticationModalFragment fragment,
                                            ICompletionCallback<AdaptiveResult> cb,
                                            Object error) {
        // The fragment is null whenever no modal was shown up front, so it is closed only if
        // present.
        if (fragment != null) {
            fragment.closeModal();
        }
        if (cb != null) {
            // The error is cast to AppSDKException before delivery.
            cb.onComplete(null, (AppSDKException)error);
        }
        return null;
    }


    public static Object onAutoStartResult(AutoStart autoStart, AuthenticationController controller,
                                            Activity activity, ICompletionCallback<AdaptiveResult> cb,
                                            AuthenticationModalFragment modalFragment, Object result) {
        // Example: with AUTO_ANY and an INCOMPLETE status, no modal was shown yet, so a fragment
        // is created now and the controller is enabled again with AUTO_NONE.
        if (autoStart == AutoStart.AUTO_ANY && ((AdaptiveResult) result).status.equals(AdaptiveStatus.INCOMPLETE)) {
            final AuthenticationModalFragment fragment = UiFactory.getInstance().createAuthFragment(controller);
            fragment.showModal(activity);
            // The second enable reports through completeAuthModal and failAuthModal, which always
            // close this fragment.
            controller.enable(activity, AutoStart.AUTO_NONE).
                    then((r) -> AdaptiveUI.completeAuthModal(fragment, cb, r)).
                    error((e) -> AdaptiveUI.failAuthModal(fragment, cb, e));
        }
        else {
            // Any other case ends the flow: the up-front modal, if any, is closed and the result
            // is delivered as it is.
            if (modalFragment != null) {
                modalFragment.closeModal();
            }
            if (cb != null) {
                cb.onComplete((AdaptiveResult) result, null);
            }
        }
        return null;
    }

    public static Object completeAuthModal(AuthenticationModalFragment fragment,
                                            ICompletionCallback<AdaptiveResult> cb,
                                            Object result) {
        // This fragment always exists here, so it is closed without a null check.
        fragment.closeModal();
        if (cb != null) {
            cb.onComplete((AdaptiveResult) result, null);
        }
        return null;
    }

    public static Object failAuthModal(AuthenticationModalFragment fragment,
                                        ICompletionCallback<AdaptiveResult> cb,
                                        Object error) {
        // Closes the modal created for the second pass before reporting the cast error.
        fragment.closeModal();
        if (cb != null) {
            cb.onComplete(null, (AppSDKException)error);
        }
        return null;
    }

    public final void onSuggestIntentCreated(ICompletionCallback<AdaptiveResult> callback,
                                        SessionData sessionData,
                                        HashMap<String, String> inputParams,
                                        ActivityProxy proxy, Intent intent, Throwable exception) {
        if (exception != null) {
            // Intent creation failed; the error is passed on as is and no activity is started.
            callback.onComplete(null, exception);
            return;
        }
        // The input bundles this AdaptiveUI, the session and the non-null inputs for the activity;
        // its result is decoded by handleRegistrationResult.
        proxy.startActivityForResultAsync(intent,
                new SuggestRegistrationActivity.SuggestRegistrationInput(this,
                        sessionData, inputParams),
                (result, error) -> AdaptiveUI.handleRegistrationResult(callback, result, error));
    }

    public static void handleRegistrationResult(ICompletionCallback<AdaptiveResult> callback,
                                                 Object result, Throwable exception) {
        // A launch error is passed on as is, without wrapping.
        if (exception != null) {
            callback.onComplete(null, exception);
            return;
        }
        // The activity result is cast to SuggestRegistrationResult, so the activity must return
        // that type.
        SuggestRegistrationActivity.SuggestRegistrationResult registrationResult =
                (SuggestRegistrationActivity.SuggestRegistrationResult)result;
        AdaptiveResult adaptiveResult = registrationResult.result;
        // A non-null result wins; otherwise the activity's stored exception is delivered, and if
        // that is also null the callback receives null for both.
        if (adaptiveResult != null) {
            callback.onComplete(adaptiveResult, null);
        }
        else {
            callback.onComplete(null, registrationResult.exception);
        }
    }

    public static void invokeCallback(ICompletionCallback<AdaptiveResult> callback,
                                       AdaptiveResult result, Throwable exception) {
        // Runs on the main thread when reached through postInvokeCallback.
        callback.onComplete(result, exception);
    }
}
