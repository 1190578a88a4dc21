/*
 * Connects an adaptive authentication method to an app-supplied credential source reached through
 * IExternalAuthLiveData. The init calls take the first available method and read any earlier error
 * info or verification data from its JSON data. They then ask the app for a credential. The app
 * answers later through processCredential, which stores the credential in the method data and
 * completes the pending callback with OP_UPDATE, or through onError, which completes it with
 * OP_CANCEL and an exception. setLiveData must be called before any init or update call, because
 * every one of them goes through liveData.
 */
package com.dorrotro.android.client.appsdk.adaptive;

import com.google.gson.JsonObject;
import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.appsdk_plus.SessionData;
import com.dorrotro.android.client.utils.ICompletionCallback;

import java.util.HashMap;
import java.util.List;

public class ExternalAuthMethodUI extends MethodUI {

    /**
     * Key in a method's data whose string value is handed to the app as user verification data
     * when no error info is present.
     */
    public static final String USER_VERIFICATION_KEY = "userVerificationData";
    public static final String ERROR_MESSAGE_KEY = "errorMessage";

    public final String EXTERNAL_METHOD_TYPE;
    public final String EXTERNAL_METHOD_NAME;
    /**
     * Only the "userName" entry is read, and it is cast to String before being given to the app.
     */
    public final HashMap userParams;
    public final SessionData sessionData;

    /**
     * Set by either init call and overwritten with the credential by processCredential; while it
     * is null, processCredential cancels instead of storing anything.
     */
    public AdaptiveMethod currentMethod;
    public IExternalAuthLiveData liveData;
    /**
     * Pending completion for the async flow, set by getInitDataAsync and by the FAILED branch of
     * getUpdateDataAsync. onError and both processCredential overloads clear it after completing
     * it, so it fires at most once.
     */
    public ICompletionCallback callback = null;
    /**
     * Receives the same credential data as currentMethod in the async path, so the caller's target
     * method carries the result.
     */
    public AdaptiveMethod targetMethod = null;

    public ExternalAuthMethodUI(String methodTypeName, String onGetCredentialFuncName, HashMap<String, String> userParams, SessionData sessionData)
    {
        this.EXTERNAL_METHOD_TYPE = methodTypeName;
        this.EXTERNAL_METHOD_NAME = onGetCredentialFuncName;
        this.userParams = userParams;
        this.sessionData = sessionData;
    }

    @Override
    public SessionData getSessionData() { return this.sessionData; }

    @Override
    @Deprecated
    public void finish(AdaptiveMethod method) {
        //Callers will call this method when finishing; it reports the method as cancelled.
        onUICompleted(method, IMethodUI.OperationState.OP_CANCEL);
    }


    @Override
    public void getInitDataAsync(List<AdaptiveMethod> availableMethods, AdaptiveMethod targetMethod, IMethodUI.OperationType operationType, ICompletionCallback<IMethodUI.OperationState> callback)
    {
        // Only the first entry is used; an empty list throws IndexOutOfBoundsException here.
        this.currentMethod = availableMethods.get(0);

        String userVerificationData = null;
        JsonObject additionalErrorInfo = null;

        //Use already existing data.
        if (currentMethod.data != null) {
            // Error info takes precedence: data holding both "additionalErrorInfo" and
            // "userVerificationData" passes only the error info and leaves verification data null.
            if (currentMethod.data.has("additionalErrorInfo")) {
                additionalErrorInfo = currentMethod.data.get("additionalErrorInfo").getAsJsonObject();
            } else if (currentMethod.data.has(USER_VERIFICATION_KEY)) {
                userVerificationData = currentMethod.data.get(USER_VERIFICATION_KEY).getAsString();
            }
        }
        // Stored before the app is asked, so a processCredential or onError call that arrives
        // during or after the request finds the callback.
        this.callback = callback;
        this.targetMethod = targetMethod;

        // handleCredentialResult reacts only to a failed request; a successful answer arrives
        // separately through processCredential.
        liveData.onGetCredentialAsync((String)userParams.get("userName"), userVerificationData, additionalErrorInfo, this::handleCredentialResult);
    }

    @Override
    public void getInitDataUI(List<AdaptiveMethod> availableMethods)
    {
        this.currentMethod = availableMethods.get(0);
        String userVerificationData = null;
        JsonObject additionalErrorInfo = null;
        //Use already existing data.
        if (currentMethod.data != null) {
            if (currentMethod.data.has("additionalErrorInfo")) {
                additionalErrorInfo = currentMethod.data.get("additionalErrorInfo").getAsJsonObject();
            } else if (currentMethod.data.has(USER_VERIFICATION_KEY)) {
                userVerificationData = currentMethod.data.get(USER_VERIFICATION_KEY).getAsString();
            }
        }

        // The synchronous variant stores no callback, so a later processCredential(JsonObject)
        // reports through onUICompleted instead.
        liveData.onGetCredential((String)userParams.get("userName"), userVerificationData, additionalErrorInfo);
    }

    @Override
    public void getUpdateDataAsync(final AdaptiveMethod method, final ICompletionCallback<IMethodUI.OperationState> callback)
    {
        switch (method.state)
        {
            // A failure asks the app again with the error info and no verification data; the
            // stored callback is completed later by processCredential or onError, not in this
            // branch.
            case "FAILED":
                // notify the app and provide the additional error info
                this.callback = callback;
                JsonObject additionalErrorInfo = null;
                if (method.data.has("additionalErrorInfo")) {
                    additionalErrorInfo = method.data.get("additionalErrorInfo").getAsJsonObject();
                }
                liveData.onGetCredential((String)userParams.get("userName"), null, additionalErrorInfo);
                break;
            // Every state other than FAILED completes at once: PENDING as OP_UPDATE, SUCCEEDED as
            // OP_SUCCESS, and any unlisted state as OP_INIT.
            case "PENDING":
                callback.onComplete(IMethodUI.OperationState.OP_UPDATE, null);
                break;
            case "SUCCEEDED":
                callback.onComplete(IMethodUI.OperationState.OP_SUCCESS, null);
                break;
            default:
                callback.onComplete(IMethodUI.OperationState.OP_INIT, null);
                break;
        }
    }

    @Override
    public void getUpdateDataUI(AdaptiveMethod method)
    {
        switch (method.state)
        {
            // Mirrors the async FAILED branch but stores no callback.
            case "FAILED":
                // notify the app and provide the additional error info
                JsonObject additionalErrorInfo = null;
                if (method.data.has("additionalErrorInfo")) {
                    additionalErrorInfo = method.data.get("additionalErrorInfo").getAsJsonObject();
                }
                liveData.onGetCredential((String)userParams.get("userName"), null, additionalErrorInfo);
                break;
            case "PENDING":
                // The UI variant reports through onUICompleted instead of a callback, using the
                // same state mapping as getUpdateDataAsync.
                onUICompleted(method, IMethodUI.OperationState.OP_UPDATE);
                break;
            case "SUCCEEDED":
                onUICompleted(method, IMethodUI.OperationState.OP_SUCCESS);
                break;
            default:
                onUICompleted(method, IMethodUI.OperationState.OP_INIT);
                break;

        }
    }

    /**
     * Builds {"additionalErrorInfo":{"outcome":"ExternalAuthFailed","errorMessage":message}}. With
     * no pending callback the failure is thrown to the caller; otherwise it goes to the callback
     * as OP_CANCEL, and the callback is cleared.
     */
    public void onError(String message) {
        JsonObject errorData = new JsonObject();
        JsonObject errorInfo = new JsonObject();
        errorInfo.addProperty("outcome", "ExternalAuthFailed");
        errorInfo.addProperty(ERROR_MESSAGE_KEY, message);
        errorData.add("additionalErrorInfo", errorInfo);
        if (callback == null) {
            throw new AppSDKException(ResultType.FAILURE).setSubSystem(AppSDKException.SubSystem.NON_FIDO).setAdditionalData(errorData);
        } else {
            callback.onComplete(IMethodUI.OperationState.OP_CANCEL, new AppSDKException(ResultType.FAILURE).setSubSystem(AppSDKException.SubSystem.NON_FIDO).setAdditionalData(errorData));
            // Clear out the callback.
            callback = null;
        }
    }

    /**
     * A null error means the request reached the app, so there is nothing to report yet.
     */
    public final void handleCredentialResult(Void result, Throwable error) {
        if (error != null) {
            onError(error.getMessage());
        }
    }

    /**
     * Stores the credential as a string property; with no pending callback, only
     * currentMethod.data changes and no completion is reported.
     */
    public void processCredential(String credentialData) {
        if (currentMethod == null) {
            onUICompleted(null, IMethodUI.OperationState.OP_CANCEL);
        } else {
            JsonObject data = new JsonObject();
            data.addProperty("credential", credentialData);

            currentMethod.data = data;
            if (callback != null) {
                // The same data object is set on both the current and the target method before the
                // single OP_UPDATE completion.
                targetMethod.data = data;
                callback.onComplete(IMethodUI.OperationState.OP_UPDATE, null);
                callback = null;
            }
        }
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public ExternalAuthMethodUI setLiveData(IExternalAuthLiveData liveDataIn) {
        liveData = liveDataIn;
        return this;
    }

    /**
     * Nests the credential object under "credential"; unlike the String overload, the no-callback
     * case still reports OP_UPDATE through onUICompleted.
     */
    public void processCredential(JsonObject credentialData) {
        if (currentMethod == null) {
            onUICompleted(null, IMethodUI.OperationState.OP_CANCEL);
        } else {
            JsonObject data = new JsonObject();
            data.add("credential", credentialData);

            currentMethod.data = data;
            if (callback != null) {
                targetMethod.data = data;
                callback.onComplete(IMethodUI.OperationState.OP_UPDATE, null);
                callback = null;
            } else {
                onUICompleted(currentMethod, IMethodUI.OperationState.OP_UPDATE);
            }
        }
    }


}
