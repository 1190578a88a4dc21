/*
 * Turns a scanned out-of-band QR message into a complete server round trip and reports the
 * outcome. The message is parsed into an OobData, the SDK starts the operation, an INIT request
 * goes to the server, the server's reply runs through the SDK, and then a FINISH request (or a
 * CANCEL if the SDK did not succeed) is sent. Each step is asynchronous and passes its state to
 * the next through lambda parameters, while a shared "networkTime" timer on the Tabulator is
 * started before network legs and ended on the exit paths. setRestClient must be called before
 * processMessage, because all three server requests go through restClient.
 */
package com.dorrotro.android.client.oobsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Base64;
import android.webkit.URLUtil;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.dorrotro.android.client.appsdk.AppSDK2;
import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.ExtensionList;
import com.dorrotro.android.client.appsdk.OperationType;
import com.dorrotro.android.client.appsdk.ProtocolType;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.appsdk.jsonapi.Message;
import com.dorrotro.android.client.appsdk_plus.AppSDKPlus;
import com.dorrotro.android.client.appsdk_plus.AuthenticationData;
import com.dorrotro.android.client.appsdk_plus.IAppSDKPlus;
import com.dorrotro.android.client.appsdk_plus.IOperationResultListener;
import com.dorrotro.android.client.appsdk_plus.IRestClientAsync;
import com.dorrotro.android.client.appsdk_plus.OperationResultListener;
import com.dorrotro.android.client.appsdk_plus.RestParams;
import com.dorrotro.android.client.appsdk_plus.RestRequest;
import com.dorrotro.android.client.appsdk_plus.RestResponse;
import com.dorrotro.android.client.metrics.Tabulator;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.Charsets;
import com.dorrotro.android.client.utils.ICompletionCallback;
import com.dorrotro.android.client.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * Entry point is processMessage, and the other public methods are steps in its callback chain.
 * Fields are per instance, while the SDK and listeners are reached through OobReceiver.instance()
 * and OperationResultListener.getInstance.
 */
@SuppressLint("MissingPermission")
public class OOBRequestProcessor {
    private static final String TAG = "OOBRequestProcessor";
    /**
     * Used directly by sendInitRequest, sendFinishRequest and sendCancelRequest with no null
     * check, so it must be set through setRestClient first.
     */
    public IRestClientAsync restClient;

    /**
     * When non-null, replaces the server URL parsed from a registration QR message; authUrl does
     * the same for authentication messages.
     */
    public String regUrl=null;
    public String authUrl=null;

    /**
     * Carries the parsed QR fields through the whole chain; oobRefId may be overwritten later by
     * values in server responses.
     */
    public static class OobData
    {
        /**
         * Stays UNKNOWN only if parsing fails; notifyCompletion then reports the failure under
         * REG, since only OOB_AUTH maps to AUTH.
         */
        public AppSDK2.Operation operation = AppSDK2.Operation.UNKNOWN;
        public String serverUrl;
        public String oobData;
        public String oobRefId;
    }

    /**
     * Final reporting step: on error it first tells the OperationResultListener about the failure
     * (AUTH for OOB_AUTH, REG otherwise), then calls the caller's listener with the result type.
     */
    public static void notifyCompletion(
            ActivityProxy act,
            OobData oobData,
            OobReceiver.ICompletionListener listener,
            HashMap<String, String> extras,
            AppSDKException error)
    {
        try
        {
            Logger.i(TAG, "refID: " + oobData.oobRefId);

            // With no error the reported result is SUCCESS; otherwise the exception's own result
            // type is used.
            ResultType result  = ResultType.SUCCESS;

            if (error != null)
            {
                result = error.getResultType();
                OperationResultListener.getInstance(act.getApplicationContext()).onFailure(AppSDK2.Operation.OOB_AUTH
                                .equals(oobData.operation)?OperationResultListener.ListenerOperationType
                                .AUTH:OperationResultListener.ListenerOperationType.REG,
                        error,
                        extras);
            }


            if (listener != null)
                listener.onComplete(act, result, oobData.oobRefId, oobData.operation);
            else
            {
                Logger.w(TAG, "OobSDKListener is not initialized");
            }
        }
        finally
        {
            // In finally so the activity proxy is finished even if a listener call throws.
            act.finishAsync();
        }
    }

    /**
     * The server's cancel response body is ignored; only the transport error, if any, is passed
     * on.
     */
    public static void onCancelResponse(ICompletionCallback<Void> completionCallback, JsonObject response, Throwable error)
    {
        completionCallback.onComplete(null, error);
    }

    /**
     * Runs a server message through the SDK. A null rpData gets a fresh one, and the raw result is
     * filtered by normalizeStatus before it reaches the callback.
     */
    public static void processRequest(ActivityProxy act, CommandMode mode, String data, AppSDK2.RPData rpData, ICompletionCallback<AppSDK2.ResponseData> callback)
    {
        if (rpData == null)
            rpData = new AppSDK2.RPData();

        rpData.setCallerActivityProxy(act);
        // The map is replaced on every call, so bindings already in a supplied rpData are
        // discarded; the four known keys are present with null values.
        rpData.channelBindings = new HashMap<>();
        rpData.channelBindings.put("serverEndPoint", null);
        rpData.channelBindings.put("tlsServerCertificate", null);
        rpData.channelBindings.put("cid_pubkey", null);
        rpData.channelBindings.put("tlsUnique", null);

        OobReceiver.instance().getAppSDK2().processAsync(rpData, data, (responseData, error) -> {
            normalizeStatus(mode, callback, responseData, error);
        });
    }

    /**
     * Keeps a fixed set of statuses as they are and collapses the rest to FAILURE, e.g.
     * SERVER_ERROR becomes FAILURE. The callback always receives a null error, so the outcome is
     * carried only in resData.status.
     */
    public static void normalizeStatus(CommandMode mode, ICompletionCallback<AppSDK2.ResponseData> completionCallback, AppSDK2.ResponseData resData, Throwable error)
    {
        switch (resData.status)
        {
            case SUCCESS:
                // SUCCESS deliberately falls through to the break below: in WITH_RESPONSE mode, a
                // success with no message is downgraded to FAILURE.
                if (mode == CommandMode.WITH_RESPONSE && resData.message == null)
                    resData.status = ResultType.FAILURE;
            case CANCELED:
            case SYSTEM_CANCELED:
            case NO_MATCH:
            case USER_NOT_ENROLLED:
            case USER_LOCKOUT:
            case AUTHENTICATOR_UNAVAILABLE:
            case USER_NOT_RESPONSIVE:
            case KEY_DISAPPEARED_PERMANENTLY:
                break;
            default:
                resData.status = ResultType.FAILURE;
        }
        completionCallback.onComplete(resData, null);
    }

    /**
     * Asks the SDK to start the operation with the whole QR text as oobData; the SDK's message
     * becomes the body of the INIT request.
     */
    public static void startOperation(ActivityProxy proxy, AppSDK2.Operation operation, String objectId, boolean isRemote, ICompletionCallback<String> completionCallback)
    {
        AppSDK2.RPData rpData = new AppSDK2.RPData();
        rpData.remote = isRemote;
        rpData.oobData = objectId;
        rpData.setCallerActivityProxy(proxy);

        OobReceiver.instance().getAppSDK2().initOperationAsync(operation, rpData, (responseData, error) -> {
            completeWithResponse(completionCallback, responseData, error);
        });
    }

    /**
     * Any non-success status becomes a plain FAILURE exception, so the SDK's specific status is
     * not passed on; on success the SDK message string is forwarded.
     */
    public static void completeWithResponse(ICompletionCallback<String> completionCallback, AppSDK2.ResponseData responseData, Throwable error)
    {
        if (responseData.status != ResultType.SUCCESS)
            completionCallback.onComplete(null, new AppSDKException(ResultType.FAILURE));
        else
            completionCallback.onComplete(responseData.message, null);
    }

    /**
     * Starts the INIT leg for a parsed message. The exceptions caught below map to result types,
     * and AppSDKException is tagged with the correlation id and operation name.
     */
    public final void initOob(ActivityProxy proxy, OobData oobData, HashMap<String, String> extras, ICompletionCallback<AuthenticationData> completionCallback)
    {
        // Builds the enum name from the operation, e.g. OOB_AUTH gives INIT_OOB_AUTH. It runs
        // before the try, so a missing constant is not caught here.
        OperationType operation = OperationType.valueOf("INIT_" + oobData.operation.toString());

        // A one-element array so later callbacks can store the server's correlation id where the
        // catch block below can read it.
        String reqId[] = new String[1];

        try
        {
            Tabulator tabulator = Tabulator.getInstance();

            // Only the presence of the "remote" key matters; its value is not read.
            boolean isRemote = extras != null && extras.containsKey("remote");

            // Network time is measured only for authentication.
            if (oobData.operation == AppSDK2.Operation.OOB_AUTH)
                tabulator.startTimer("networkTime");

            final OperationType op = operation;
            startOperation(proxy, oobData.operation, oobData.oobData, isRemote, (s, th) -> {
                sendInitRequest(completionCallback, extras, op, oobData, tabulator, reqId, isRemote, proxy, s, th);
            });
        }
        catch (IllegalArgumentException ex)
        {
            completionCallback.onComplete(null, new AppSDKException(ResultType.FAILURE, "Failed due to illegal arguments", ex));
            Tabulator.getInstance().endTimer("networkTime");
        }
        catch (JsonParseException ex)
        {
            completionCallback.onComplete(null, new AppSDKException(ResultType.SERVER_ERROR, "Failed to parse the JSON", ex));
            Tabulator.getInstance().endTimer("networkTime");
        }
        catch (AppSDKException e)
        {
            completionCallback.onComplete(null, e.update(reqId[0], operation.name(), AppSDKException.SubSystem.NON_FIDO));
            Tabulator.getInstance().endTimer("networkTime");
        }
    }

    /**
     * Second step of INIT: stops on an SDK error, otherwise posts the SDK message to the server.
     * The "options" extra, if present, must parse as a JSON object and is attached as options
     * data.
     */
    public final void sendInitRequest(ICompletionCallback<AuthenticationData> completionCallback, HashMap<String, String> extras, OperationType op, OobData oobData, Tabulator tabulator, String[] reqId, boolean isRemote, ActivityProxy proxy, String s, Throwable th)
    {
        if (th != null)
        {
            completionCallback.onComplete(null, th);
            Tabulator.getInstance().endTimer("networkTime");
            return;
        }

        RestRequest restRequest = new RestRequest();

        if (extras != null)
        {
            String options = extras.get("options");

            if (options != null)
            {
                JsonObject optionsJson = JsonParser.parseString(options).getAsJsonObject();
                restRequest.setOptionsData(optionsJson);
            }
        }

        // oobRefId is null for two-part QR messages, which carry no reference id.
        JsonObject request = restRequest
                .setOperation(op)
                .setRequest(s)
                .setOobRefId(oobData.oobRefId)
                .toJSON();

        RestParams restParams = new RestParams()
                .setServerUrl(oobData.serverUrl)
                .setExtras(extras);

        restClient.sendRequest(request, restParams, (response, cause) ->
                onInitNetworkResponse(tabulator, completionCallback, reqId, oobData, isRemote, extras, proxy, op, response, cause));
    }

    /**
     * Entry point. oobData is created before the try so that, if parsing throws, notifyCompletion
     * still gets an object (UNKNOWN operation, null refId). The current Tabulator instance is
     * captured so later callbacks can restore it.
     */
    public void processMessage(ActivityProxy act, String message, OobReceiver.ICompletionListener actionListener, HashMap<String, String> extras)
    {
        OobData oobData = new OobData();
        try
        {
            oobData = parseQrMessage(message);
            Tabulator tabulator = Tabulator.getInstance();
            final OobData finalOobData = oobData;
            initOob(act, oobData, extras, (authData, th) -> onProcessResult(tabulator, act, finalOobData, actionListener, extras, authData, th));
        }
        catch (AppSDKException e)
        {
            notifyCompletion(act, oobData, actionListener, extras, e);
        }
    }

    /**
     * Restores the captured Tabulator, then reports the result. An error keeps its result type if
     * it is an AppSDKException and becomes FAILURE otherwise, and is wrapped in a new exception.
     */
    public final void onProcessResult(Tabulator old, ActivityProxy act, OobData oobData, OobReceiver.ICompletionListener actionListener, HashMap<String, String> extras, AuthenticationData authenticationData, Throwable th)
    {
        Tabulator.setInstance(old);
        if (th != null)
        {
            ResultType resultType = (th instanceof AppSDKException) ? ((AppSDKException) th).getResultType() : ResultType.FAILURE;
            Logger.e(TAG, "OOB proccess failed", th);
            notifyCompletion(act, oobData, actionListener, extras, new AppSDKException(resultType, "OOB proccess failed", th));
        }
        else
            notifyCompletion(act, oobData, actionListener, extras, null);
    }

    /**
     * Accepts "op|data" or "serverUrl|op|x|refId" (four or more parts), optionally wrapped in a
     * URL parameter. The op letter "a" means authentication and "r" means registration, and any
     * other letter throws SERVER_ERROR. The full, decoded text is kept as oobData for the SDK.
     */
    public final OobData parseQrMessage(String message)
    {
        if((message==null) || message.isEmpty())
            throw new AppSDKException(ResultType.INVALID_QR,"There is no QR message");

        if(URLUtil.isValidUrl(message) && !message.contains("|"))
        {
            if(!message.contains("nnl-oobdata="))
                throw new AppSDKException(ResultType.INVALID_QR,"Invalid Encoding");
            try {
                // Only the text between the first and second occurrence of the marker is kept and
                // decoded.
                message = URLDecoder.decode(message.split("nnl-oobdata=", -1)[1],"UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new AppSDKException(ResultType.INVALID_QR,"Invalid Encoding",e);
            }
        }

        OobData oobData = new OobData();
        oobData.oobData = message;

        // split drops trailing empty strings, so "a|" yields one part and is rejected below as an
        // invalid format.
        String[] parts = message.split("\\|");

        if(parts.length == 2){
            switch (parts[0]) {
                case "a":
                    oobData.operation = AppSDK2.Operation.OOB_AUTH;
                    break;
                case "r":
                    oobData.operation = AppSDK2.Operation.OOB_REG;
                    break;
                default:
                    throw new AppSDKException(ResultType.SERVER_ERROR);
            }
        }
        else if (parts.length > 2){
            oobData.serverUrl = parts[0];

          switch (parts[1])
          {
              case "a":
                  oobData.operation = AppSDK2.Operation.OOB_AUTH;
                  break;
              case "r":
                  oobData.operation =AppSDK2.Operation.OOB_REG;
                  break;
              default:
                  throw new AppSDKException(ResultType.SERVER_ERROR);
          }
          if(parts.length > 3)
              oobData.oobRefId = parts[3];
        }
        else
        {
           // A single-part message gets a different error text when it begins with "FIDO:/".
           String errorMsg = message.startsWith("FIDO:/") ? "Unsupported fido QR format" : "Invalid QR message format";
           throw new AppSDKException(ResultType.INVALID_QR, errorMsg);
        }


        // Applied after parsing, so a configured URL wins over the URL in the QR message.
        if (oobData.operation == AppSDK2.Operation.OOB_REG && this.regUrl != null)
            oobData.serverUrl = this.regUrl;
        if (oobData.operation == AppSDK2.Operation.OOB_AUTH && this.authUrl != null)
            oobData.serverUrl = this.authUrl;

        return oobData;
    }

    /**
     * Handles the INIT reply: it restores the Tabulator, records the correlation id, and stops on
     * errors, on cancel code 4450 and when there is no message. Otherwise it either sends a
     * cancel-style finish or runs the server message through the SDK.
     */
    public final void onInitNetworkResponse(Tabulator old, ICompletionCallback<AuthenticationData> completionCallback, String[] reqId, OobData oobData, boolean isRemote, HashMap<String, String> extras, ActivityProxy proxy, OperationType operation, JsonObject response, Throwable throwable)
    {
        Tabulator.setInstance(old);

        if (throwable != null)
        {
            // Transport failures that are not already AppSDKExceptions are reported as
            // CONNECTION_ERROR.
            if (!(throwable instanceof AppSDKException))
                throwable = new AppSDKException(ResultType.CONNECTION_ERROR, "OOB network request failed", throwable);
            completionCallback.onComplete(null, throwable);
            Tabulator.getInstance().endTimer("networkTime");
            return;
        }

        RestResponse restResponse = RestResponse.fromJSON(response.toString());

        reqId[0] = IAppSDKPlus.getCorrelationId(restResponse, null);

        if (oobData.operation == AppSDK2.Operation.OOB_AUTH && restResponse.serverProcessingTime != null)
        {
            // The metric excludes server time, e.g. 900 ms elapsed minus 300 ms of server
            // processing records 600.
            long networkTime = Tabulator.getInstance().endTimer("networkTime");
            Tabulator.getInstance().updateMetric("networkTime", networkTime - restResponse.serverProcessingTime);
        }

        // This status code from the server is reported to the caller as CANCELED.
        if ("4450".equals(restResponse.statusCode))
        {
            completionCallback.onComplete(null, new AppSDKException(ResultType.CANCELED));
            Tabulator.getInstance().endTimer("networkTime");
            return;
        }

        if (restResponse.message == null)
        {
            completionCallback.onComplete(null, new AppSDKException(restResponse.getResultType()));
            Tabulator.getInstance().endTimer("networkTime");
            return;
        }

        // The message is URL-safe Base64 of a JSON object; an oobRefId inside it replaces the one
        // from the QR message.
        JsonObject msg = JsonParser.parseString(new String(Base64.decode(restResponse.message.getBytes(Charsets.utf8Charset), Base64.URL_SAFE), Charsets.utf8Charset)).getAsJsonObject();
        if(msg.has("oobRefId"))
            oobData.oobRefId = msg.get("oobRefId").getAsString();

        // next, authenticate over returned data
        AppSDK2.RPData rpData = new AppSDK2.RPData();
        rpData.remote = isRemote;
        AppSDKPlus.initRpDataWithExtras(rpData, extras);
        // Only when OobReceiver has no URLs configured is the server's domain sent to the SDK as
        // an extension.
        if (!OobReceiver.instance().areUrlsSet())
        {
            String serverUrl = oobData.serverUrl;
            String domain = null;
            try {
                URI host = new URI(serverUrl);
                // Keeps the last two host labels, e.g. "api.example.com" gives "example.com"; a
                // single-label host such as "localhost" adds no extension.
                String[] parts = host.getHost().split("[.]");
                if (parts.length > 1)
                    domain = parts[parts.length - 2]  +  "." + parts[parts.length - 1];

            } catch (URISyntaxException e) {
                Logger.e(TAG, "unable to get domain for URL :" + serverUrl, e);
            }

            if (rpData.extensions == null)
                rpData.extensions = new ExtensionList();

            if (domain != null)
                rpData.extensions.addExtension("dorrotro.oobdomain", new String(Base64.encode(domain.getBytes(Charsets.utf8Charset), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), Charsets.utf8Charset), false);
        }

        // remove consumes the flag, so it is no longer in the extras passed on to later requests.
        if (extras != null && "true".equals(extras.remove("cancelPendingAuth")))
        {
            // Builds a CANCELED result so sendFinishRequest takes its cancel path and notifies the
            // server instead of authenticating.
            AppSDK2.ResponseData responseData = new AppSDK2.ResponseData();
            responseData.status = ResultType.CANCELED;
            responseData.subSystem = AppSDKException.SubSystem.NON_FIDO;

            sendFinishRequest(responseData, oobData, restResponse, extras, proxy, operation, (authData, error) -> finishWithResult(old, completionCallback, authData, error));
            return;
        }

        // WITH_RESPONSE makes a success with no SDK message count as FAILURE; the SDK result then
        // goes to the FINISH step.
        processRequest(proxy, CommandMode.WITH_RESPONSE, restResponse.message, rpData, (resData, thr) ->
                onResponseReceived(old, oobData, restResponse, extras, proxy, operation, completionCallback, resData, thr));
    }


    /**
     * Forwards the SDK result to the FINISH step; thr is not checked, because normalizeStatus
     * always passes a null error.
     */
    public final void onResponseReceived(Tabulator old, OobData oobData, RestResponse restResponse, HashMap<String, String> extras, ActivityProxy proxy, OperationType operation, ICompletionCallback<AuthenticationData> completionCallback, AppSDK2.ResponseData resData, Throwable thr)
    {
        Tabulator.setInstance(old);

        // next, close authentication
        sendFinishRequest(resData, oobData, restResponse, extras, proxy, operation, (authData, error) -> finishAuthentication(old, completionCallback, authData, error));
    }

    /**
     * Restores the captured Tabulator, passes the result or error to the caller, and ends the
     * network timer in both cases.
     */
    public static void finishAuthentication(Tabulator old, ICompletionCallback<AuthenticationData> completionCallback, AuthenticationData authData, Throwable error)
    {
        Tabulator.setInstance(old);
        if (error != null)
        {
            completionCallback.onComplete(null, error);
            Tabulator.getInstance().endTimer("networkTime");
            return;
        }

        completionCallback.onComplete(authData, null);
        Tabulator.getInstance().endTimer("networkTime");
    }

    /**
     * Same behaviour as finishAuthentication; used for the cancel-pending path.
     */
    public static void finishWithResult(Tabulator old, ICompletionCallback<AuthenticationData> completionCallback, AuthenticationData authData, Throwable throwable)
    {
        Tabulator.setInstance(old);
        if (throwable != null)
        {
            completionCallback.onComplete(null, throwable);
            Tabulator.getInstance().endTimer("networkTime");
            return;
        }

        completionCallback.onComplete(authData, null);
        Tabulator.getInstance().endTimer("networkTime");
    }

    /**
     * FINISH leg. A non-success SDK result sends a CANCEL to the server and then reports the SDK
     * status; a success posts the SDK response with a registration name. The catch blocks report
     * whichever operation name was current when the exception was thrown.
     */
    public final void sendFinishRequest(AppSDK2.ResponseData resData, OobData oobData, RestResponse restResponse, HashMap<String, String> extras, ActivityProxy proxy, OperationType operation, ICompletionCallback<AuthenticationData> completionCallback)
    {
        // The correlation id comes from the INIT response and is used if this step fails before a
        // new response arrives.
        String[] reqId = new String[] { IAppSDKPlus.getCorrelationId(restResponse, null) };

        try
        {
            Tabulator tabulator = Tabulator.getInstance();
            OperationResultListener.ListenerOperationType listenerOpararion = oobData.operation.equals(AppSDK2.Operation.OOB_AUTH) ? OperationResultListener
                    .ListenerOperationType.AUTH : OperationResultListener.ListenerOperationType.REG;

            Context applicationContext = proxy.getApplicationContext();

            if (resData.status != ResultType.SUCCESS)
            {
                // The cancel request's own outcome is ignored; completeFailedResponse reports the
                // SDK's status.
                sendCancelRequest(oobData, restResponse.message, extras, (w, th) -> completeFailedResponse(tabulator, completionCallback, resData, w, th));
                return;
            }

            if (oobData.operation == AppSDK2.Operation.OOB_AUTH)
                Tabulator.getInstance().startTimer("networkTime");

            String regName;

            // A caller-supplied registration name takes precedence over one generated from the
            // SDK's additional data.
            if (extras != null && extras.containsKey("registrationName"))
                regName = extras.get("registrationName");
            else
                regName = resData.generateRegName(resData.additionalData, applicationContext);

            // E.g. OOB_REG gives FINISH_OOB_REG, replacing the INIT value that was passed in.
            operation = OperationType.valueOf("FINISH_" + oobData.operation.toString());

            RestRequest restRequest = new RestRequest();

            if (extras != null)
            {
                String optionsDataStr = extras.get("options");

                if (optionsDataStr != null)
                {
                    JsonObject optionsData = JsonParser.parseString(optionsDataStr).getAsJsonObject();
                    restRequest.setOptionsData(optionsData);
                }
            }

            JsonObject request = restRequest
                    .setOperation(operation)
                    .setRequest(resData.message)
                    .setOobRefId(oobData.oobRefId)
                    .setAuthenticatorName(regName)
                    .toJSON();

            RestParams restParams = new RestParams()
                    .setServerUrl(oobData.serverUrl)
                    .setExtras(extras);

            restClient.sendRequest(request, restParams, (response, cause) ->
                    onNetworkResponse(tabulator, completionCallback, reqId, oobData, proxy, resData, applicationContext, listenerOpararion, extras, response, cause));
        }
        catch (IllegalArgumentException ex)
        {
            completionCallback.onComplete(null, new AppSDKException(ResultType.FAILURE, "Failed due to illegal arguments", ex));
            Tabulator.getInstance().endTimer("networkTime");
        }
        catch (JsonParseException ex)
        {
            completionCallback.onComplete(null, new AppSDKException(ResultType.SERVER_ERROR, "Failed to parse the JSON", ex));
            Tabulator.getInstance().endTimer("networkTime");
        }
        catch (AppSDKException e)
        {
            completionCallback.onComplete(null, e.update(reqId[0], operation.name(), AppSDKException.SubSystem.NON_FIDO));
            Tabulator.getInstance().endTimer("networkTime");
        }
    }

    /**
     * Reports the SDK's status and subsystem as the error, e.g. a user cancel arrives as CANCELED
     * with the NON_FIDO subsystem on the cancel-pending path.
     */
    public static void completeFailedResponse(Tabulator old, ICompletionCallback<AuthenticationData> completionCallback, AppSDK2.ResponseData resData, Void w, Throwable th)
    {
        Tabulator.setInstance(old);
        completionCallback.onComplete(null, new AppSDKException(resData.status).setSubSystem(resData.subSystem));
        Tabulator.getInstance().endTimer("networkTime");
    }

    /**
     * Handles the FINISH reply: it restores the Tabulator, stops on a transport error, and ends
     * the timer on the normal path. Any message from the server is fed back to the SDK before the
     * final result is built.
     */
    public final void onNetworkResponse(Tabulator old, ICompletionCallback<AuthenticationData> completionCallback, String[] reqId, OobData oobData, ActivityProxy proxy, AppSDK2.ResponseData responseData, Context applicationContext, OperationResultListener.ListenerOperationType op, HashMap<String, String> extras, JsonObject response, Throwable cause)
    {
        Tabulator.setInstance(old);
        if (cause != null)
        {
            completionCallback.onComplete(null, cause);
            Tabulator.getInstance().endTimer("networkTime");
            return;
        }

        RestResponse restResponse = RestResponse.fromJSON(response.toString());
        reqId[0] = IAppSDKPlus.getCorrelationId(restResponse, null);

        // Ended for both operations here, but the adjusted metric is recorded only for
        // authentication.
        long networkTime = Tabulator.getInstance().endTimer("networkTime");

        if (oobData.operation == AppSDK2.Operation.OOB_AUTH && restResponse.serverProcessingTime != null)
            Tabulator.getInstance().updateMetric("networkTime", networkTime - restResponse.serverProcessingTime);

        if (restResponse.message != null)
        {
            // WITHOUT_RESPONSE accepts a success with no SDK message; a fresh RPData is created
            // because null is passed.
            processRequest(proxy, CommandMode.WITHOUT_RESPONSE, restResponse.message, null, (messageResult, error) ->
                    onRegistrationDataSent(responseData, oobData, restResponse, applicationContext, op, extras, completionCallback, messageResult, error));
        }
        else
        {
           handleOobResponse(responseData, oobData,restResponse,applicationContext,op,extras,completionCallback);
        }
    }

    /**
     * Continues to handleOobResponse whatever the SDK reported for the server's message;
     * messageResult and error are not read.
     */
    public final void onRegistrationDataSent(AppSDK2.ResponseData responseData, OobData oobData, RestResponse restResponse, Context applicationContext, OperationResultListener.ListenerOperationType op, HashMap<String, String> extras, ICompletionCallback<AuthenticationData> completionCallback, AppSDK2.ResponseData messageResult, Throwable error)
    {
        handleOobResponse(responseData, oobData, restResponse, applicationContext, op, extras, completionCallback);
    }

    /**
     * Builds the AuthenticationData for the caller and reports success to OperationResultListener
     * before completing. A non-success server result type stops with an exception.
     */
    public static void handleOobResponse(AppSDK2.ResponseData responseData, OobData oobData, RestResponse restResponse, Context applicationContext, OperationResultListener.ListenerOperationType op, HashMap<String, String> extras, ICompletionCallback<AuthenticationData> completionCallback) {
        // A reference id in additionalInfo replaces any earlier one.
        if (restResponse.additionalInfo != null && restResponse.additionalInfo.has("oobRefId"))
            oobData.oobRefId = restResponse.additionalInfo.get("oobRefId").getAsString();

        ResultType resultType = restResponse.getResultType();

        if (resultType != ResultType.SUCCESS)
        {
            completionCallback.onComplete(null, new AppSDKException(resultType));
            Tabulator.getInstance().endTimer("networkTime");
            return;
        }

        AuthenticationData authData = new AuthenticationData();
        authData.additionalInfo = restResponse.additionalInfo;
        if (restResponse.message != null)
        {
            // The username, if present in the server's decoded message, is the only profile field
            // filled in.
            JsonObject adata = JsonParser.parseString(new String(Base64.decode(restResponse.message.getBytes(Charsets.utf8Charset), Base64.URL_SAFE), Charsets.utf8Charset)).getAsJsonObject();
            if (adata.has("userName"))
            {
                authData.profileData = new HashMap<>();
                authData.profileData.put("userName", adata.get("userName").getAsString());
            }
        }
        authData.oobRefId = oobData.oobRefId;
        authData.operation = oobData.operation;

        IOperationResultListener.OperationData opData = new IOperationResultListener.OperationData();

        // The SDK's own response message is decoded to read its "protocol" field, which must be
        // present.
        JsonObject payload = JsonParser.parseString(new String(Base64.decode(responseData.message.getBytes(Charsets.utf8Charset), Base64.URL_SAFE), Charsets.utf8Charset)).getAsJsonObject();

        opData.protocolFamily = ProtocolType.getByName(payload.get("protocol").getAsString()).protocolName();
        opData.additionalInfo = authData.additionalInfo;
        opData.quickData = authData.quickData;

        if (authData.profileData != null)
            opData.username = authData.profileData.get("userName");

        // Reports "platform" or "cross-platform" based on the SDK response.
        opData.authenticatorAttachment = responseData.isPlatformAuthenticator ? "platform" : "cross-platform";

        OperationResultListener.getInstance(applicationContext).onComplete(op, opData, extras);

        completionCallback.onComplete(authData, null);
        Tabulator.getInstance().endTimer("networkTime");
    }

    /**
     * Tells the server to cancel the pending operation using the nnlData from the server's
     * original message; with no nnlData it completes at once with no network call.
     */
    public final void sendCancelRequest(OobData oobData, String message, HashMap<String, String> extras, ICompletionCallback<Void> completionCallback)
    {
        Message msg = new Gson().fromJson(new String(Base64.decode(message.getBytes(Charsets.utf8Charset), Base64.URL_SAFE), Charsets.utf8Charset), Message.class);

        String nnlData = msg.server.nnlData;

        if (nnlData == null || nnlData.isEmpty())
        {
            completionCallback.onComplete(null, null);
            return;
        }

        RestRequest restRequest = new RestRequest();
        if (extras != null)
        {
            String optionsDataStr = extras.get("options");

            if (optionsDataStr != null)
            {
                JsonObject optionsData = JsonParser.parseString(optionsDataStr).getAsJsonObject();
                restRequest.setOptionsData(optionsData);
            }
        }

        // E.g. OOB_AUTH gives CANCEL_OOB_AUTH.
        JsonObject request = restRequest
                .setOperation(OperationType.valueOf("CANCEL_" + oobData.operation.toString()))
                .setNnlData(nnlData)
                .setOobRefId(oobData.oobRefId)
                .toJSON();


        RestParams restParams = new RestParams()
                .setServerUrl(oobData.serverUrl)
                .setExtras(extras);

        restClient.sendRequest(request, restParams, (response, th) -> onCancelResponse(completionCallback, response, th));
    }


    /**
     * Controls normalizeStatus: WITH_RESPONSE treats a success without a message as FAILURE.
     */
    public enum CommandMode
    {
        WITH_RESPONSE,
        WITHOUT_RESPONSE
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public OOBRequestProcessor setRestClient(IRestClientAsync restClient) {
        this.restClient = restClient;
        return this;
    }

    /**
     * Passing null for either value leaves the URL from the QR message in place for that
     * operation.
     */
    public void setURLs(String regUrl, String authUrl) {
        this.regUrl = regUrl;
        this.authUrl = authUrl;
    }

}
