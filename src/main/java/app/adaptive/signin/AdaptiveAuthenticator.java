/*
 * Checks, through a chain of asynchronous callbacks, whether any adaptive authentication sequence
 * for a user can be completed. checkPossibleAsync loads the sequences, and onSequencesLoaded
 * copies them into a list. tryAuthSequence then tries them one at a time: processMethodsFrom walks
 * one sequence's methods, and onFidoResult resumes that walk after each FIDO step.
 * onSequenceResult either reports success or moves on to the next sequence. Position is carried
 * only in index parameters, so the only shared state is config. The activity proxy is finished on
 * every outcome except a FIDO step that throws synchronously from the SDK.
 */
package app.adaptive.signin;

import android.content.Context;

import com.google.gson.Gson;
import com.dorrotro.android.client.appsdk.AppSDK2;
import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.appsdk.adaptive.AdaptiveCore;
import com.dorrotro.android.client.appsdk.adaptive.AdaptiveMethod;
import com.dorrotro.android.client.appsdk.adaptive.AdaptiveResponse;
import com.dorrotro.android.client.appsdk_plus.AppSDKPlus;
import com.dorrotro.android.client.appsdk_plus.AppSdkPlusConfig;
import com.dorrotro.android.client.appsdk_plus.SessionData;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.ICompletionCallback;
import com.dorrotro.android.client.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdaptiveAuthenticator {
    /**
     * Used both to build AdaptiveCore and to choose the protocol type for each FIDO step.
     */
    public final AppSdkPlusConfig config;

    public AdaptiveAuthenticator(AppSdkPlusConfig config) {
        this.config = config;
    }

    /**
     * Entry point: starts adaptive authentication for the username and fetches its candidate
     * sequences asynchronously. All results arrive in onSequencesLoaded, which receives the
     * caller's callback.
     */
    public void checkPossibleAsync(ActivityProxy activityProxy, String username, SessionData sessionData, HashMap<String, String> sessionParams, ICompletionCallback<Void> callback) {
        Context context = activityProxy.getApplicationContext();
        AdaptiveCore adaptiveCore = new AdaptiveCore(context, config);
        adaptiveCore.startAuthenticate(sessionData, username).getSequencesAsync(sessionParams, activityProxy,
                (adaptiveResponse, throwable) -> onSequencesLoaded(callback, activityProxy, sessionParams, adaptiveResponse, throwable));
    }

    // Walks the methods of one sequence in order; only FIDO methods are processed, the rest are skipped.
    public final void processMethodsFrom(Context context, ActivityProxy callerProxy, HashMap<String, String> sessionParams, List<AdaptiveMethod> adaptiveMethods, int startIndex, ICompletionCallback callback) {
        // An index past the end means every method was either processed or skipped, so the
        // sequence succeeds. For example, a two-method list reaches index 2 and reports true; an
        // empty list reports true at once.
        if (startIndex >= adaptiveMethods.size()) {
            callback.onComplete(true, null);
            return;
        }
        AdaptiveMethod adaptiveMethod = adaptiveMethods.get(startIndex);
        String methodType = adaptiveMethod.type;
        
        // True means move straight on to the next method. FIDO sets this to false because its
        // continuation comes later from onFidoResult, or because the sequence has already failed.
        boolean processed = true;
        
        if (methodType.equals("FIDO Auth")) {
            Gson gson = new Gson();
            
            processed = false;
            // The method data is converted to a JSON tree, and its "message" string member is the
            // payload handed to the FIDO SDK.
            String message = gson.toJsonTree(adaptiveMethod.data).getAsJsonObject().get("message").getAsString();
            try {
                AppSDK2 appSdk = new AppSDK2(context, config.protocolType);
                // Runs locally with policy checking on, using the caller's activity for any UI.
                AppSDK2.RPData rpData = new AppSDK2.RPData()
                        .setCallerActivityProxy(callerProxy)
                        .setCheckPolicy(true)
                        .setRemote(false);
                // Copies the session parameters into the request as extras.
                AppSDKPlus.initRpDataWithExtras(rpData, sessionParams);
                // startIndex is passed along so that onFidoResult can continue with the method
                // after this one.
                appSdk.processAsync(rpData, message, (responseData, throwable) -> onFidoResult(
                        callback, context, callerProxy, sessionParams, adaptiveMethods, startIndex, responseData, throwable));
                
            } catch (AppSDKException e) {
                // A synchronous SDK error fails only this sequence: false with no throwable.
                // tryAuthSequence then moves on to the next sequence.
                Logger.e("AdaptiveAuthenticate", e.getMessage(), e);
                callback.onComplete(false, null);
            }
        }
        // Each skipped method adds one recursive call.
        if (processed) {
            processMethodsFrom(context, callerProxy, sessionParams, adaptiveMethods, startIndex + 1, callback);
        }   
    }

    /**
     * Tries the sequence at startIndex. When no sequences remain, it reports NO_MATCH and finishes
     * the activity proxy.
     */
    public final void tryAuthSequence(ActivityProxy callerProxy, HashMap<String, String> sessionParams, ArrayList<AdaptiveResponse.AuthMethods> sequences, int startIndex, ICompletionCallback callback) {
        if (startIndex >= sequences.size()) {
            callback.onComplete(null, new AppSDKException(ResultType.NO_MATCH));
            callerProxy.finishAsync();
            return;
        }
        AdaptiveResponse.AuthMethods authMethods = sequences.get(startIndex);
        List<AdaptiveMethod> adaptiveMethods = authMethods.methods;
        // Captures startIndex so that onSequenceResult knows which sequence to advance past.
        ICompletionCallback<Boolean> sequenceCallback = (result, throwable) -> onSequenceResult(callback, callerProxy, sessionParams, sequences, startIndex, result, throwable);
        processMethodsFrom(callerProxy.getApplicationContext(), callerProxy, sessionParams, adaptiveMethods, 0, sequenceCallback);
    }


    /**
     * A thrown error fails the sequence and passes the throwable on. A SUCCESS status continues
     * with methodIndex + 1. A null response or any other status fails it with no error.
     */
    public final void onFidoResult(ICompletionCallback callback, Context context, ActivityProxy callerProxy, HashMap<String, String> sessionParams, List<AdaptiveMethod> adaptiveMethods, int methodIndex, AppSDK2.ResponseData responseData, Throwable throwable) {
        if (null != throwable) {
            Logger.e("AdaptiveAuthenticate", throwable.getMessage(), throwable);
            callback.onComplete(false, throwable);
            return;
        }
        
        if (null != responseData && responseData.status == ResultType.SUCCESS) {
            processMethodsFrom(context, callerProxy, sessionParams, adaptiveMethods, methodIndex + 1, callback);
            return;
        }
        callback.onComplete(false, null);
    }    
    
    /**
     * A load error is forwarded with the activity proxy finished. An empty sequence map reports
     * null result and null error, the same callback a successful sequence gives.
     */
    public final void onSequencesLoaded(ICompletionCallback callback, ActivityProxy activityProxy, 
                                HashMap<String, String> sessionParams,
                                AdaptiveResponse response, Throwable throwable) {
        if (throwable != null) {
            callback.onComplete(null, throwable);
            activityProxy.finishAsync();
            return;
        }
    
        if (response.authSequences.isEmpty()) {
            callback.onComplete(null, null);
            activityProxy.finishAsync();
            return;
        }
    
        // Sequences are tried in the iteration order of the map's values().
        ArrayList<AdaptiveResponse.AuthMethods> sequences = new ArrayList<>(response.authSequences.values());
        tryAuthSequence(activityProxy, sessionParams, sequences, 0, callback);
    }    
    
    public final void onSequenceResult(ICompletionCallback callback, ActivityProxy activityProxy,
                                HashMap<String, String> sessionParams,
                                ArrayList<AdaptiveResponse.AuthMethods> sequences, int currentIndex,
                                Boolean result, Throwable throwable) {
        // Boolean.TRUE.equals also treats a null result as failure.
        if (Boolean.TRUE.equals(result)) {
            callback.onComplete(null, null);
            activityProxy.finishAsync();
            return;
        }
        // Any other result, including a failure that carries a throwable, moves on to the next
        // sequence. That throwable is not passed on.
        tryAuthSequence(activityProxy, sessionParams, sequences, currentIndex + 1, callback);
    }    
    
}
