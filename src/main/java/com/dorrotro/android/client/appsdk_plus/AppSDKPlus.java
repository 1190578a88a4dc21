/*
 * Runs FIDO registration and QR-code (out-of-band) flows by pairing a local ClientAPI with REST
 * calls to the configured registration or authentication server. Registration is a chain of
 * callbacks: initOperation, an INIT_REG request, local processing of the server's message under
 * the RequestLock, then a FINISH_REG request whose answer may be processed locally once more
 * before completeRegistration. A policy check runs the same chain but stops before FINISH_REG.
 * Every registration step either hands control to the next or ends in WrappedCallback.onComplete,
 * and each caught AppSDKException first goes to reportFailure with the correlation id made at the
 * start. QR flows send one START_OOB request and turn a valid answer into a QRCodeSession.
 */
package com.dorrotro.android.client.appsdk_plus;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorrotro.android.client.appsdk.AppSDK2;
import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.ErrorInfoHelper;
import com.dorrotro.android.client.appsdk.ExtensionList;
import com.dorrotro.android.client.appsdk.OperationType;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.appsdk.UserContext;
import com.dorrotro.android.client.appsdk.jsonapi.QuickData;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.AppUtils;
import com.dorrotro.android.client.utils.CorrelationIdHelper;
import com.dorrotro.android.client.utils.ICompletionCallback;
import com.dorrotro.android.client.utils.Logger;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

@SuppressWarnings("ALL")
public class AppSDKPlus extends IAppSDKPlus {
    /**
     * Parsed from the "qrType" extra by exact constant name in startOobFlow; any other text makes
     * valueOf throw, which ends that flow with INVALID_QR.
     */
    public enum QRType {
        APP_RP_SPECIFIC,
        APP_ANY_RP,
        UNIVERSAL_RP_SPECIFIC,
        UNIVERSAL_ANY_RP
    }

    /**
     * Local protocol engine built for the configured protocol type; registration calls
     * initOperation once, then processOperation for each message the server sends back.
     */
    public final ClientAPI clientApi;

    public AppSDKPlus(AppSdkPlusConfig config, Context context) {
        super(config, context);
        clientApi = new ClientAPI(mContext, config.protocolType);
    }

    // ------ static methods ------

    public static AppSDK2.RPData createRpData(ActivityProxy activityProxy, boolean checkPolicy, boolean remote, HashMap<String, String> extras) {
        // checkPolicy true turns the registration chain into a dry run that returns after local
        // processing, without sending FINISH_REG.
        AppSDK2.RPData rpData = new AppSDK2.RPData()
                .setCallerActivityProxy(activityProxy)
                .setCheckPolicy(checkPolicy)
                .setRemote(remote);

        initRpDataWithExtras(rpData, extras);
        return rpData;
    }

    /**
     * Every extra is a string, so boolean options match exact lowercase text: "True" or "yes"
     * counts as not "true". A null map leaves rpData untouched.
     */
    public static void initRpDataWithExtras(AppSDK2.RPData rpData, HashMap<String, String> extras) {
        if (extras == null) {
            return;
        }
        if (extras.containsKey("userDisplayName")) {
            rpData.userDisplayName = extras.get("userDisplayName");
        }
        if (extras.containsKey("userName")) {
            rpData.userName = extras.get("userName");
        }
        // A present key with any value other than "true" sets false rather than keeping the
        // default.
        if (extras.containsKey("qrSupported")) {
            rpData.qrSupported = "true".equals(extras.get("qrSupported"));
        }
        if (extras.containsKey("extensions")) {
            // The value must be JSON array text; an object or malformed JSON makes Gson throw,
            // which the public async methods turn into a FAILURE result.
            rpData.extensions = new ExtensionList(JsonParser.parseString(extras.get("extensions")).getAsJsonArray());
        }
        // "quickAuthEnable" set to "true" wins: an empty QuickData is created and any
        // "quickAuthData" is ignored. A non-null quickData later lets completeRegistration build
        // quick data from the server's answer.
        if ("true".equals(extras.get("quickAuthEnable"))) {
            rpData.quickData = new QuickData();

        } else if (extras.containsKey("quickAuthData")) {
            rpData.quickData = QuickData.fromJson(extras.get("quickAuthData"));
        }
        // Only the exact value "conditional" turns this on; any other value leaves the default.
        if ("conditional".equals(extras.get("userMediation"))) {
            rpData.setUserMediation(true);
        }
        if ("true".equals(extras.get("preferImmediatelyAvailableCredentials"))) {
            rpData.setPreferImmediatelyAvailableCredential(true);
        }
        // Only "false" changes this option; an absent key or "true" keeps whatever RPData starts
        // with.
        if ("false".equals(extras.get("fallbackToOlderFido2APIs"))) {
            rpData.setFallbackOlderFido(false);
        }
    }

    public static String getActiveUser() {
        return UserContext.getActiveUser();
    }

    public static void setActiveUser(String username) {
        UserContext.setActiveUser(username);
    }

    // ------ public methods ------ Client API

    @Override
    public void checkRegPossibleAsync(ActivityProxy activityProxy, SessionData sessionData, HashMap<String, String> extras, ICompletionCallback<AuthenticationData> callback) {
        // Policy check: the chain stops after local processing and completes with either null or
        // an AuthenticationData carrying only additionalInfo. Anything thrown synchronously, such
        // as a bad "extensions" value, is wrapped as FAILURE.
        try {
            AppSDK2.RPData rpData = createRpData(activityProxy, true, mAppSdkPlusConfig.remote, extras);
            startRegistrationFlow(sessionData, rpData, extras, callback);
        } catch (Throwable t) {
            callback.onComplete(null, new AppSDKException(ResultType.FAILURE, t));
        }
    }

    @Override
    public void registerAsync(ActivityProxy activityProxy, SessionData sessionData, HashMap<String, String> extras, ICompletionCallback<AuthenticationData> callback) {
        try {
            // Full registration with checkPolicy false, so the chain continues through FINISH_REG
            // and holds the request lock.
            AppSDK2.RPData rpData = createRpData(activityProxy, false, mAppSdkPlusConfig.remote, extras);
            startRegistrationFlow(sessionData, rpData, extras, callback);
        } catch (Throwable t) {
            callback.onComplete(null, new AppSDKException(ResultType.FAILURE, t));
        }
    }

    @Override
    public void getQRCodeForRegAsync(SessionData sessionData, HashMap<String, String> extras, ICompletionCallback<QRCodeSession> callback) {
        try {
            // OOB_REG selects the START_OOB_REG operation, the registration server URL and REG
            // listener reports.
            startOobFlow(sessionData, AppSDK2.Operation.OOB_REG, extras, callback);
        } catch (Throwable t) {
            callback.onComplete(null, new AppSDKException(ResultType.FAILURE, t));
        }
    }

    @Override
    public void getQRCodeForAuthAsync(SessionData sessionData, HashMap<String, String> extras, ICompletionCallback<QRCodeSession> callback) {
        try {
            startOobFlow(sessionData, AppSDK2.Operation.OOB_AUTH, extras, callback);
        } catch (Throwable t) {
            callback.onComplete(null, new AppSDKException(ResultType.FAILURE, t));
        }
    }

    // ---- helpers ----

    public final void startRegistrationFlow(final SessionData sessionData, final AppSDK2.RPData rpData, final HashMap<String, String> extras, final ICompletionCallback<AuthenticationData> callback) {
        // initRegOperation
        final WrappedCallback wrappedCallback = new WrappedCallback();
        // Every later step completes through this wrapper, never the caller's callback directly,
        // so a held request lock is passed on or freed before the caller hears the result.
        WrappedCallback.setDelegate(wrappedCallback, callback);
        final AuthenticationData authData = new AuthenticationData();

        // Made once and threaded through every step, so INIT_REG and FINISH_REG failures report
        // the same id.
        final String correlationId = CorrelationIdHelper.generateCorrelationId(extras);

        try {
            clientApi.initOperation(AppSDK2.Operation.REG, rpData,
                    (authRequest, exception) -> sendInitRegRequest(rpData, correlationId, extras, wrappedCallback, sessionData, authData, authRequest, exception));
        } catch (AppSDKException e) {
            reportFailure(rpData, null, OperationType.INIT_REG, e, correlationId, extras);
            wrappedCallback.onComplete(null, e);
        }
    }

    /**
     * t is the error from initOperation; only AppSDKException errors are sent to the listener, but
     * every error reaches the callback.
     */
    public final void sendInitRegRequest(final AppSDK2.RPData rpData, final String correlationId, final HashMap<String, String> extras, final WrappedCallback callback, final SessionData sessionData, final AuthenticationData authData, final String authRequest, final Throwable t) {
        try {
            if (t != null) {
                if (t instanceof AppSDKException) {
                    reportFailure(rpData, null, OperationType.INIT_REG, (AppSDKException) t, correlationId, extras);
                }
                callback.onComplete(null, t);
                return;

            } else {
                // The INIT_REG body carries the user's display name, the correlation id and the
                // request produced locally by initOperation.
                JsonObject restRequest = new RestRequest()
                        .setOperation(OperationType.INIT_REG)
                        .setDisplayName(rpData.userDisplayName)
                        .setCorrelationId(correlationId)
                        .setRequest(authRequest)
                        .toJSON();

                // The same params instance goes to the response handler, which reads its channel
                // bindings after the request is sent.
                RestParams params = new RestParams()
                        .setServerUrl(mAppSdkPlusConfig.regServerURL)
                        .setSessionData(sessionData)
                        .setSessionKeys(mSessionKeys)
                        .setExtras(extras);

                mRestClient.sendRequest(restRequest, params,
                        (response, exception) -> handleInitRegResponse(rpData, correlationId, extras, callback, params, sessionData, authData, response, exception));
            }
        } catch (AppSDKException e) {
            reportFailure(rpData, null, OperationType.INIT_REG, e, correlationId, extras);
            callback.onComplete(null, e);
        }
    }

    public final void handleInitRegResponse(final AppSDK2.RPData rpData, final String correlationId, final HashMap<String, String> extras, final WrappedCallback callback, final RestParams restParams, final SessionData sessionData, final AuthenticationData authData, JsonObject jsonResponse, Throwable t) {
        if (t != null) {
            if (t instanceof AppSDKException) {
                reportFailure(rpData, null, OperationType.INIT_REG, (AppSDKException) t, correlationId, extras);
            }
            callback.onComplete(null, t);
            return;
        }

        RestResponse restResponse = null;
        try {
            restResponse = RestResponse.fromJSON(jsonResponse);
            final String statusCode = restResponse.statusCode;
            final String initResponseMsg = restResponse.message;
            // A success result with no message is treated as a failure too; the server's status
            // code and extra error info are copied onto the exception for the listener and caller.
            if (!(restResponse.getResultType() == ResultType.SUCCESS) || initResponseMsg == null) {
                AppSDKException e = new AppSDKException(restResponse.getResultType());
                ErrorInfoHelper.setServerStatusCode(e, statusCode);
                ErrorInfoHelper.setAdditionalErrorInfo(e, restResponse.additionalErrorInfo);
                throw e;
            }
            // Channel bindings must be in rpData before processOperation handles the server
            // message.
            rpData.channelBindings = restParams.getChannelBindings();

            callback.lockHeld = !rpData.checkPolicy; // only a real registration holds the request lock, a policy check does not
            // The wrapper is passed along with the task; once lockHeld is true, every later path
            // must end in callback.onComplete so the lock is passed on or freed.
            RequestLock.getInstance().runExclusive(callback, () -> sendAuthenticateRequest(initResponseMsg, rpData, callback, extras, sessionData, correlationId, authData, initResponseMsg));
        } catch (AppSDKException e) {
            reportFailure(rpData, restResponse, OperationType.INIT_REG, e, correlationId, extras);
            callback.onComplete(null, e);
        }
    }

    public final void sendAuthenticateRequest(String initResponse, final AppSDK2.RPData rpData, final WrappedCallback callback, final HashMap<String, String> extras, final SessionData sessionData, final String correlationId, final AuthenticationData authData, final String initResponseMsg) {
        // initResponse and initResponseMsg are the same string; the second is carried forward so
        // completeRegistration can build quick data from it.
        clientApi.processOperation(initResponse, rpData,
                (authResponse, exception) -> sendFinishRegRequest(callback, rpData, extras, sessionData, correlationId, authData, initResponseMsg, authResponse, exception));
    }

    public final void sendFinishRegRequest(final WrappedCallback callback, final AppSDK2.RPData rpData, final HashMap<String, String> extras, final SessionData sessionData, final String correlationId, final AuthenticationData authData, final String initResponseMsg, final AppSDK2.ResponseData authResponse, Throwable t) {
        try {
            if (t != null) {
                // Errors from local processing go straight to the caller without a listener
                // report.
                callback.onComplete(null, t);
                return;

            } else {
                final String response = authResponse.message;

                // A policy check ends here; (null, null) means the check passed but the
                // authenticator gave no additional data.
                if (rpData.checkPolicy) {
                    // check policy - do not run finish reg request
                    if (authResponse.additionalData != null) {
                        AuthenticationData data = new AuthenticationData();
                        data.additionalInfo = authResponse.additionalData;
                        callback.onComplete(data, null);
                    } else {
                        callback.onComplete(null, null);
                    }
                    return;
                }

                // An explicit "registrationName" extra, even one mapped to null, replaces the name
                // generated from the authenticator's additional data.
                String registrationName = extras != null && extras.containsKey("registrationName")
                        ? extras.get("registrationName")
                        : authResponse.generateRegName(authResponse.additionalData, mContext);

                JsonObject restRequest = new RestRequest()
                        .setOperation(OperationType.FINISH_REG)
                        .setAuthenticatorName(registrationName)
                        .setRequest(response)
                        .toJSON();

                // A fresh params object is used; completeRegistration later takes the session data
                // and channel bindings from it.
                RestParams params = new RestParams()
                        .setServerUrl(mAppSdkPlusConfig.regServerURL)
                        .setSessionData(sessionData)
                        .setSessionKeys(mSessionKeys)
                        .setExtras(extras);

                mRestClient.sendRequest(restRequest, params,
                        (response1, exception) -> handleFinishRegResponse(rpData, correlationId, extras, callback, params, authData, initResponseMsg, authResponse, response1, exception));
            }
        } catch (AppSDKException e) {
            reportFailure(rpData, null, OperationType.FINISH_REG, e, correlationId, extras);
            callback.onComplete(null, e);
        }
    }

    public final void handleFinishRegResponse(final AppSDK2.RPData rpData, final String correlationId, final HashMap<String, String> extras, final WrappedCallback callback, final RestParams restParams, final AuthenticationData authData, final String initResponseMsg, final AppSDK2.ResponseData authResponse, JsonObject jsonResponse, Throwable t) {
        if (t != null) {
            if (t instanceof AppSDKException) {
                reportFailure(rpData, null, OperationType.FINISH_REG, (AppSDKException) t, correlationId, extras);
            }
            callback.onComplete(null, t);
            return;
        }

        RestResponse restResponse = null;
        try {
            restResponse = RestResponse.fromJSON(jsonResponse);
            // No message means the server needs no further local processing, so registration
            // completes with clientMessage null and no quick data is built.
            if (restResponse.message == null) {
                completeRegistration(rpData, authResponse, authData, restParams, restResponse, callback, null, initResponseMsg, correlationId, extras);
                return;
            }

            // Bindings are replaced only when this request produced some; otherwise those from
            // INIT_REG stay in rpData.
            if (restParams.getChannelBindings() != null) {
                rpData.channelBindings = restParams.getChannelBindings();
            }
            final RestResponse finalRestResponse = restResponse;
            final String finalMessage = restResponse.message;
            // The server's finish message is processed locally; the message itself is then passed
            // on as clientMessage for quick data.
            clientApi.processOperation(restResponse.message, rpData, (data, exception) -> continueRegistration(finalRestResponse, rpData, finalMessage, authData, initResponseMsg, restParams, authResponse, correlationId, extras, callback, data, exception));
        } catch (AppSDKException e) {
            reportFailure(rpData, restResponse, OperationType.FINISH_REG, e, correlationId, extras);
            callback.onComplete(null, e);
        }
    }

    public final void continueRegistration(final RestResponse finalRestResponse, final AppSDK2.RPData rpData, final String finalMessage, final AuthenticationData authData, final String initResponseMsg, final RestParams restParams, final AppSDK2.ResponseData authResponse, final String correlationId, final HashMap<String, String> extras, final WrappedCallback callback, AppSDK2.ResponseData data1, Throwable exception) {
        // finalMessage, the server's finish message, becomes clientMessage, and authResponse from
        // the first processing supplies the protocol and authenticator details.
        completeRegistration(rpData, authResponse, authData, restParams, finalRestResponse, callback, finalMessage, initResponseMsg, correlationId, extras);
    }

    public final void completeRegistration(final AppSDK2.RPData rpData, final AppSDK2.ResponseData authResponse, final AuthenticationData authData, final RestParams restParams, final RestResponse restResponse, final ICompletionCallback<AuthenticationData> callback, final String clientMessage, final String initResponseMsg, final String correlationId, final HashMap<String, String> extras) {
        try {
            String statusCode = restResponse.statusCode;
            ResultType stat = restResponse.getResultType();
            // Any non-success result fails the registration, even though the server answered the
            // request.
            if (stat != ResultType.SUCCESS) {
                AppSDKException e = new AppSDKException(stat);
                // Status "4402" also carries the app's facet id, computed for UAF or FIDO2; any
                // other protocol type, such as BOTH, leaves it null.
                if ("4402".equals(statusCode)) {
                    String facetId = null;
                    switch (mAppSdkPlusConfig.protocolType) {
                        case UAF: facetId = AppUtils.computeUafFacetId(mContext, null); break;
                        case FIDO2: facetId = AppUtils.computeFido2FacetID(mContext, null); break;
                        default: break;
                    }
                    ErrorInfoHelper.setFacetId(e, facetId);
                }
                ErrorInfoHelper.setServerStatusCode(e, statusCode);
                ErrorInfoHelper.setAdditionalErrorInfo(e, restResponse.additionalErrorInfo);
                throw e;
            }
            // Quick data is built only when quick authentication was requested through extras and
            // the server sent a finish message.
            if (rpData.quickData != null && clientMessage != null) {
                // create quick data object if client message and Quick Authentication is enabled.
                authData.quickData = QuickData.fromServer(initResponseMsg, clientMessage, mContext);
            }
            authData.sessionData = restParams.getSessionData();
            authData.additionalInfo = restResponse.additionalInfo;
            authData.isPlatformAuthenticator = authResponse.isPlatformAuthenticator;

            IOperationResultListener.OperationData operationData = new IOperationResultListener.OperationData();
            final String protocol = operationData.protocolFamily = authResponse.protocolFamily.protocolName();
            operationData.additionalInfo = authData.additionalInfo;
            operationData.quickData = authData.quickData;
            // The boolean is mapped to the WebAuthn attachment strings: true gives "platform",
            // false gives "cross-platform".
            operationData.authenticatorAttachment = authData.isPlatformAuthenticator ? "platform" : "cross-platform";

            // Writes into the caller's extras map so the listener sees a default key name; a key
            // already given is kept.
            if ("web".equals(protocol) && authData.quickData != null && !extras.containsKey("quickAuthDataKeyName")) {
                extras.put("quickAuthDataKeyName", "dataFido2");
            }

            // The shared listener hears of the success before the caller's callback runs.
            OperationResultListener.getInstance(mContext).onComplete(OperationResultListener.ListenerOperationType.REG, operationData, extras);
            callback.onComplete(authData, null);
        } catch (AppSDKException e) {
            reportFailure(rpData, restResponse, OperationType.FINISH_REG, e, correlationId, extras);
            callback.onComplete(null, e);
        }
    }

    /**
     * Starts a QR-code session: builds an out-of-band start request from extras, sends it, and
     * hands the answer to handleQrCodeResponse; failures raised before sending are reported to the
     * listener and caller here.
     */
    @SuppressWarnings("unchecked")
    public final void startOobFlow(final SessionData sessionData, final AppSDK2.Operation appSdkOp, final HashMap<String, String> extras, final ICompletionCallback<QRCodeSession> callback) {
        final String correlationId = CorrelationIdHelper.generateCorrelationId(extras);
        // Set only by handleQrCodeResponse once a response is parsed; the catch below reads it to
        // attach server error details when it is present.
        AtomicReference<RestResponse> atomicResponse = new AtomicReference<>();
        OperationType operationType;
        String serverUrl;
        OperationResultListener.ListenerOperationType listenerOperationType;

        // Any operation other than OOB_REG is handled as out-of-band authentication against the
        // authentication server URL.
        if (appSdkOp.equals(AppSDK2.Operation.OOB_REG)) {
            operationType = OperationType.START_OOB_REG;
            serverUrl = mAppSdkPlusConfig.regServerURL;
            listenerOperationType = OperationResultListener.ListenerOperationType.REG;
        } else {
            operationType = OperationType.START_OOB_AUTH;
            serverUrl = mAppSdkPlusConfig.authServerURL;
            listenerOperationType = OperationResultListener.ListenerOperationType.AUTH;
        }

        try {
            QRType qrType = null;
            String qrWebUrl = null;
            try {
                if (extras != null) {
                    if (extras.containsKey("qrType")) {
                        qrType = QRType.valueOf(extras.get("qrType"));
                    }
                    if (extras.containsKey("qrWebUrl")) {
                        qrWebUrl = extras.get("qrWebUrl");
                    }
                }
                RestRequest restRequest = new RestRequest().setOperation(operationType)
                        .setOobMode(true, qrType, qrWebUrl, true)
                        .setCorrelationId(correlationId);

                if (extras != null && extras.containsKey("oobRefId")) {
                    restRequest.setOobRefId(extras.get("oobRefId"));
                }

                // Notification text applies only to authentication; a missing key sends null.
                if (extras != null && operationType == OperationType.START_OOB_AUTH) {
                    restRequest.setAuthNotificationText(extras.get("authNotificationText"));
                }

                final RestParams params = new RestParams().setServerUrl(serverUrl)
                        .setSessionData(sessionData)
                        .setSessionKeys(mSessionKeys);

                final OperationType finalOperationType = operationType;
                final OperationResultListener.ListenerOperationType finalOperationResultListener = listenerOperationType;
                mRestClient.sendRequest(restRequest.toJSON(), params, (jsonObject, throwable) -> handleQrCodeResponse(finalOperationResultListener, correlationId, finalOperationType, extras, callback, atomicResponse, sessionData, appSdkOp, serverUrl, jsonObject, throwable));
                // Results arrive later through handleQrCodeResponse, so the method returns without
                // calling the callback.
                return;

            } catch (IllegalArgumentException ex) {
                // Raised here mainly by QRType.valueOf for an unknown "qrType" value; it is
                // reported as INVALID_QR.
                AppSDKException e = new AppSDKException(ResultType.INVALID_QR, "Failed to create bitmap", ex);
                if (atomicResponse.get() != null) {
                    ErrorInfoHelper.setAdditionalErrorInfo(e, atomicResponse.get().additionalErrorInfo);
                    ErrorInfoHelper.setServerStatusCode(e, atomicResponse.get().statusCode);
                }
                throw e;
            }
        } catch (AppSDKException e) {
            // QR failures are tagged NON_FIDO, unlike registration failures, which reportFailure
            // tags APPSDK_ENGINE.
            OperationResultListener.getInstance(mContext).onFailure(listenerOperationType, e.update(getCorrelationId(null, correlationId), operationType.name(), AppSDKException.SubSystem.NON_FIDO), extras);
            callback.onComplete(null, e);
        }
    }

    /**
     * Maps the server's answer to a QRCodeSession or a failure, reporting each outcome to the
     * shared listener before calling back.
     */
    public final void handleQrCodeResponse(OperationResultListener.ListenerOperationType listenerOperationType, String correlationId, OperationType operationType, HashMap<String, String> extras, ICompletionCallback<QRCodeSession> callback, AtomicReference<RestResponse> atomicResponse, SessionData sessionData, AppSDK2.Operation appSdkOp, String serverUrl, JsonObject jsonResponse, Throwable throwable) {
        if (throwable != null) {
            AppSDKException e = null;
            RestResponse restResponse = null;
            // IllegalArgumentException becomes INVALID_QR with server details when a body came
            // back; AppSDKException is used as is; any other throwable reaches the callback
            // without a listener report.
            if (throwable instanceof IllegalArgumentException) {
                e = new AppSDKException(ResultType.INVALID_QR, "Failed to create bitmap", throwable);
                if (jsonResponse != null) {
                    restResponse = RestResponse.fromJSON(jsonResponse);
                    ErrorInfoHelper.setAdditionalErrorInfo(e, restResponse.additionalErrorInfo);
                    ErrorInfoHelper.setServerStatusCode(e, restResponse.statusCode);
                }
            } else if (throwable instanceof AppSDKException) {
                e = (AppSDKException) throwable;
            }

            if (e != null) {
                OperationResultListener.getInstance(mContext).onFailure(listenerOperationType, e.update(getCorrelationId(restResponse, correlationId), operationType.name(), AppSDKException.SubSystem.NON_FIDO), extras);
            }

            // The callback receives the original throwable, not the INVALID_QR wrapper built
            // above.
            callback.onComplete(null, throwable);
        } else {
            try {
                RestResponse restResponse = RestResponse.fromJSON(jsonResponse);
                // Stored so error handling can read the server's status code and extra error info.
                atomicResponse.set(restResponse);
                // Any non-success result becomes a generic SERVER_ERROR; the server's own status
                // code is not copied here.
                if (restResponse.getResultType() != ResultType.SUCCESS) {
                    throw new AppSDKException(ResultType.SERVER_ERROR);
                }

                RestResponse.ModeResult modeResult = restResponse.modeResult;
                // A usable answer needs a QR image plus at least one of rawData or a status
                // handle; for example rawData null, a handle present and an image present is
                // accepted.
                if ((modeResult.rawData == null && restResponse.oobStatusHandle == null)
                        || modeResult.qrCode.qrImage == null) {
                    Logger.e("AppSDKPlus", "Server Error");
                    throw new AppSDKException(ResultType.SERVER_ERROR);
                }
                IOperationResultListener.OperationData operationData = new IOperationResultListener.OperationData();
                if (restResponse.userName != null) {
                    operationData.username = restResponse.userName;
                }
                OperationResultListener.getInstance(mContext).onComplete(listenerOperationType, operationData, extras);
                // The session is given this instance, the REST client, the status handle and the
                // server URL, so it can continue the out-of-band flow.
                QRCodeSession qrCodeSession = new QRCodeSession(this, sessionData, restResponse.modeResult, appSdkOp, restResponse.oobStatusHandle, serverUrl, mRestClient, extras);
                callback.onComplete(qrCodeSession, null);
            } catch (AppSDKException e) {
                OperationResultListener.getInstance(mContext).onFailure(listenerOperationType, e.update(getCorrelationId(null, correlationId), operationType.name(), AppSDKException.SubSystem.NON_FIDO), extras);
                callback.onComplete(null, e);
            }
        }
    }

    /**
     * Reports registration failures as REG with subsystem APPSDK_ENGINE, passing the server
     * response, when there is one, to getCorrelationId. A NO_MATCH during a policy check is not
     * reported, since it is a possible answer of the check.
     */
    public final void reportFailure(AppSDK2.RPData rpData, RestResponse restResponse, OperationType operation, AppSDKException e, String correlationId, HashMap<String, String> extras) {
        if (rpData.checkPolicy && e.getResultType() == ResultType.NO_MATCH) {
            return;
        }
        OperationResultListener.getInstance(mContext).onFailure(OperationResultListener.ListenerOperationType.REG, e.update(getCorrelationId(restResponse, correlationId), operation.name(), AppSDKException.SubSystem.APPSDK_ENGINE), extras);
    }

    /**
     * Sits between the registration chain and the caller's callback so the request lock is handled
     * on every completion.
     */
    public static class WrappedCallback implements ICompletionCallback<AuthenticationData> {
        public ICompletionCallback delegate;
        /**
         * Set in handleInitRegResponse before runExclusive; it stays false for failures before
         * that point, so those completions leave the lock alone.
         */
        public boolean lockHeld = false;

        public static void setDelegate(WrappedCallback wrappedCallback, ICompletionCallback callback) {
            wrappedCallback.delegate = callback;
        }

        @Override
        public void onComplete(AuthenticationData authData, Throwable exception) {
            if (lockHeld) {
                // hand the lock to the next waiting request, or release it when none is waiting
                RequestLock lock = RequestLock.getInstance();
                RequestLock.PendingCallback next = null;
                synchronized (lock) {
                    if (lock.pendingCallbacks.isEmpty()) {
                        // When a waiting request is handed the lock, busy stays true, so
                        // ownership passes to it without ever being free in between.
                        lock.busy = false;
                    } else {
                        next = (RequestLock.PendingCallback) lock.pendingCallbacks.poll();
                    }
                }
                // The next request runs outside the synchronized block, so it does not execute
                // while holding the lock's monitor.
                if (next != null) {
                    next.exec();
                }
            }
            // The caller's callback runs only after the lock has been passed on or freed.
            delegate.onComplete(authData, exception);
        }
    }
}
