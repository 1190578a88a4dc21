/*
 * Turns relying-party requests into base64url-encoded JSON messages for a FIDO server, and runs
 * server messages through a UAF or FIDO2 processor obtained from AppSDKFactory. initOperationAsync
 * builds the first client message in steps: device info, app info, init extensions, then protocol
 * discovery. finishWithEncodedMessage then encodes that message. processAsync decodes a server
 * message, or builds one locally from quick data. It validates the message and fills a FidoIn in
 * handleServerMessage and prepareFidoInput, then dispatchOperation routes it by operation ID to
 * push registration and the processor, to deletion, or to plain completion. Each step continues in
 * a callback and carries the caller's callback and an "operation started" flag. That flag decides
 * whether the shared static activeOperations counter and the oobAutoStartEnabled flag are restored
 * at the end.
 */
package com.dorrotro.android.client.appsdk;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.dorrotro.android.client.appsdk.jsonapi.App;
import com.dorrotro.android.client.appsdk.jsonapi.Device;
import com.dorrotro.android.client.appsdk.jsonapi.DiscoveryInfo;
import com.dorrotro.android.client.appsdk.jsonapi.Message;
import com.dorrotro.android.client.appsdk.jsonapi.Notify;
import com.dorrotro.android.client.appsdk.jsonapi.Protocol;
import com.dorrotro.android.client.appsdk.jsonapi.ProtocolMessage;
import com.dorrotro.android.client.appsdk.jsonapi.QuickAuthData;
import com.dorrotro.android.client.appsdk.jsonapi.QuickData;
import com.dorrotro.android.client.appsdk.jsonapi.Sdk;
import com.dorrotro.android.client.extension.ExtensionLoader;
import com.dorrotro.android.client.extension.ExtensionManager;
import com.dorrotro.android.client.extension.IExtensionList;
import com.dorrotro.android.client.extension.IExtensionProcessor;
import com.dorrotro.android.client.metrics.Tabulator;
import com.dorrotro.android.client.oobsdk.vision.ScanQRFragment;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.Charsets;
import com.dorrotro.android.client.utils.ExceptionEncoder;
import com.dorrotro.android.client.utils.ICompletionCallback;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.MobileServicesAvailabilityChecker;
import com.dorrotro.android.client.utils.UIConfigTags;
import com.dorrotro.android.client.utils.UiConfig;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import util.MethodListBuilder;

public class AppSDK2 {

    /**
     * Kinds of operation a caller can ask initOperationAsync to start. Only REG and AUTH outside a
     * policy check are counted in activeOperations. OOB_REG and OOB_AUTH require oobData whose
     * operation code matches. DELETE_REG skips init extensions and falls back to a UAF 1.0
     * protocol entry when discovery finds nothing.
     */
    public enum Operation {
        REG,
        AUTH,
        OOB_REG,
        OOB_AUTH,
        DELETE_REG,
        UPDATE_REG,
        TRANSACT,
        CHECK_REG,
        CHECK_AUTH,
        CHECK_TRANSACT,
        UNKNOWN;
    }

    public static class ResponseData {
        @Expose
        public ResultType status;
        @Expose
        public String message;
        @Expose
        public JsonObject additionalData;
        @Expose
        public boolean isPlatformAuthenticator;
        @Expose
        public boolean isSharedPasskey;
        @Expose
        public boolean isHybrid;
        /**
         * Assigned only when processFidoOutput sees a successful processor result.
         */
        @Expose
        public Device device;

        public AppSDKException.SubSystem subSystem;

        /**
         * Recorded in processAsync from the incoming message's protocol name before any processor
         * is created, so failure responses carry it as well.
         */
        public ProtocolType protocolFamily;

        /**
         * Builds a display name for a new registration. For a platform authenticator, a
         * "dorrotro.AuthenticatorInfo" extension whose data JSON has a "title" wins and returns
         * device.info plus a space and the title, skipping the config check below. Otherwise the
         * text comes from UiConfig: a hybrid or shared passkey name, a local passkey name, or, for
         * non-platform authenticators, a security key name. device must already be set, as
         * processFidoOutput does on success.
         */
        public String generateRegName(JsonObject extensions, Context context) {
            String nameSuffix;
            if (isPlatformAuthenticator) {
                nameSuffix = null;
                // Expects extensions shaped as {"exts":[{"id":...,"data":...}]}, and every entry
                // reached before the match must have an "id".
                if (extensions != null && extensions.has("exts")) {
                    JsonArray exts = extensions.getAsJsonArray("exts");
                    for (JsonElement ext : exts) {
                        JsonObject extObj = ext.getAsJsonObject();
                        if (extObj.get("id").getAsString().equals("dorrotro.AuthenticatorInfo")) {
                            String data = extObj.get("data").getAsString();
                            // The extension's data is itself a JSON string, parsed again, and must
                            // contain a "title" string.
                            nameSuffix = new Gson().fromJson(data, JsonObject.class).get("title").getAsString();
                            return device.info + " " + nameSuffix;
                        }
                    }
                }
                if (isSharedPasskey) {
                    if (isHybrid) {
                        nameSuffix = UiConfig.getText(context, UIConfigTags.LEVELS_FIDO_VIEW, "hybrid_key_name", R.string.nnl_hybrid_key_name );
                    } else {
                        nameSuffix = UiConfig.getText(context, UIConfigTags.LEVELS_FIDO_VIEW, "passkey_name_on_google_password_manager", R.string.nnl_passkey_name_on_google_password_manager );
                    }
                } else {
                    nameSuffix = UiConfig.getText(context, UIConfigTags.LEVELS_FIDO_VIEW, "passkey_name_on_local_android", R.string.nnl_passkey_name_on_local_android );
                }
            } else {
                nameSuffix = UiConfig.getText(context, UIConfigTags.LEVELS_FIDO_VIEW, "security_key_name", R.string.nnl_security_key_name );
            }
            // The config must hold a boolean under serverNamingEnabled; getAsBoolean is called on
            // it directly.
            Boolean serverNamingEnabled = AppSDKConfig.getInstance(context).get(AppSDKConfig.Key.serverNamingEnabled).getAsBoolean();
            if (serverNamingEnabled)
                return nameSuffix;
            // Without server naming, only the part after the first '|' is used: "srv|My key" gives
            // "My key", while "My key" with no bar is returned whole.
            String[] parts = nameSuffix.split("\\|");
            return parts.length > 1 ? parts[1] : nameSuffix;
        }
    }

    /**
     * Options from the relying party for one operation. prepareFidoInput copies them into the
     * FidoIn. The object also owns the activity proxy that the async steps share.
     */
    public static class RPData {
        /**
         * When set and processAsync receives no server message, an INIT_AUTH request is built
         * locally from it by buildInitRequest.
         */
        public QuickData quickData;
        public IExtensionList extensions;
        /**
         * When true, user name and display name are withheld from the FIDO input, and quick auth
         * data goes out as version 2 with a null challenge.
         */
        @Deprecated
        public boolean sharedPasskeyEnabled = false;
        /**
         * Also withholds user name and display name in prepareFidoInput.
         */
        public boolean userMediation = false;
        public String userDisplayName;
        public String userName;
        @Expose
        public Map<String, String> channelBindings;
        @Expose
        public boolean checkPolicy;
        @Expose
        public String oobData;
        @Expose
        public String origin;
        /**
         * When true, app info is computed for the calling app through the activity proxy instead
         * of for this app.
         */
        public boolean remote;
        /**
         * When true, UAF discovery info is attached to the protocol entry sent to the server.
         */
        public boolean sendDiscoveryInfo = false;
        public boolean preferImmediatelyAvailableCredentials = false;
        public boolean fallbackToOlderFido2APIs = true;

        /**
         * Used to create the activity proxy when present; otherwise the proxy is made from the
         * application context.
         */
        public Activity activity;

        /**
         * Field initializers such as qrSupported = true run before this body, so qrSupported ends
         * up false only when neither scanner class can be loaded. The channel binding map is also
         * created here, so every RPData starts with the same four keys.
         */
        public RPData() {
            try {
                // QR scanning needs either the HMS scanner or the bundled vision scanner
                Class.forName("com.dorrotro.android.client.appsdk.hmsscan.ScanQRFragment");
            } catch (ClassNotFoundException e) {
                try {
                    Class.forName(ScanQRFragment.class.getName());
                } catch (ClassNotFoundException e1) {
                    qrSupported = false;
                }
            }

            // HashMap accepts null values, so each key is present but unset until the caller fills
            // it.
            channelBindings = new HashMap<>();
            channelBindings.put("serverEndPoint", null);
            channelBindings.put("tlsServerCertificate", null);
            channelBindings.put("cid_pubkey", null);
            channelBindings.put("tlsUnique", null);
        }

        /**
         * True while no proxy created by getCallerActivityProxy is outstanding; finishActivity
         * acts only when this is false.
         */
        public boolean activityProxyReleased = true;
        public boolean qrSupported = true;

        public ActivityProxy activityProxy;

        /**
         * Creates the proxy lazily on first use and then returns the same one to every later step
         * until finishActivity clears it. A proxy passed to setCallerActivityProxy does not change
         * activityProxyReleased.
         */
        public ActivityProxy getCallerActivityProxy(Context context) {
            if (activityProxy == null) {
                activityProxyReleased = false;
                activityProxy = (activity != null) ? ActivityProxy.createFromActivity(activity) : ActivityProxy.createFromAppContext(context, false);
            }
            return activityProxy;
        }

        public RPData setCallerActivityProxy(ActivityProxy activityProxy) {
            this.activityProxy = activityProxy;
            return this;
        }

        public RPData setCheckPolicy(boolean checkPolicy) {
            this.checkPolicy = checkPolicy;
            return this;
        }

        public RPData setFallbackOlderFido(boolean fallback) {
            this.fallbackToOlderFido2APIs = fallback;
            return this;
        }

        public RPData setPreferImmediatelyAvailableCredential(boolean preferImmediatelyAvailableCredential) {
            this.preferImmediatelyAvailableCredentials = preferImmediatelyAvailableCredential;
            return this;
        }

        public RPData setRemote(boolean remote) {
            this.remote = remote;
            return this;
        }

        public RPData setUserMediation(boolean userMediation) {
            this.userMediation = userMediation;
            return this;
        }

        /**
         * Safe to call repeatedly: after the first call the flag is true and later calls return at
         * once. A later getCallerActivityProxy creates a new proxy, which happens when discovery
         * finishes the activity mid-flow and later steps ask again.
         */
        public void finishActivity() {
            if (activityProxyReleased) {
                return;
            }

            activityProxy.finishAsync();
            activityProxy = null;
            activityProxyReleased = true;
        }
    }

    /**
     * Count of REG and AUTH operations in progress across all instances, including server-driven
     * INIT_REG and INIT_AUTH. Each increment is paired with one decrement, in
     * finishWithEncodedMessage or finishOperation; a value above 1 is only logged.
     */
    public static final AtomicInteger activeOperations = new AtomicInteger(0);

    /**
     * Cleared by processAsync while a server-driven INIT_REG or INIT_AUTH is in progress and set
     * back by finishOperation.
     */
    public static boolean oobAutoStartEnabled = true;

    /**
     * Holds the application context, not the one passed in, so the instance does not keep a passed
     * activity alive.
     */
    public final Context context;

    /**
     * Which protocols buildMessage discovers. NEITHER skips discovery and sends an empty protocol
     * list.
     */
    public ProtocolType protocolType = ProtocolType.UAF;

    public AppSDK2(Context context, ProtocolType protocolType) {
        Tabulator tabulator = Tabulator.getInstance();
        this.context = context.getApplicationContext();
        this.protocolType = protocolType;
    }

    /**
     * Starts building the first client message for an operation. Preconditions are checked
     * synchronously. buildMessage then assembles the message asynchronously, and
     * finishWithEncodedMessage delivers it. The callback receives a ResponseData whose message is
     * the encoded JSON, or an error status.
     */
    public void initOperationAsync(Operation operation, RPData rpData, ICompletionCallback<ResponseData> callback) {
        ResponseData result = new ResponseData();
        boolean isOpStarted = false;

        try {
            Logger.i("AppSDK2", "Init called for operation: " + operation.name());

            // Track active initialized operations (reg and auth only)
            if (!rpData.checkPolicy &&
                    (operation.equals(Operation.REG) || operation.equals(Operation.AUTH))) {
                isOpStarted = true;
                int ops = activeOperations.incrementAndGet();
                if (ops > 1) {
                    Logger.w("AppSDK2", "Overlapping Init. Ongoing operations: " + ops);
                }
            }

            // Example: oobData "r|payload" parses to OOB_REG, so asking for OOB_AUTH with it
            // throws. IllegalArgumentException is not caught below and reaches the caller
            // directly, not through the callback.
            if (operation.equals(Operation.OOB_AUTH) || operation.equals(Operation.OOB_REG)) {
                if (rpData.oobData == null || rpData.oobData.isEmpty()) {
                    throw new IllegalArgumentException("OOB data not provided for OOB operation");
                }

                Operation oobOperation = parseOobOperation(rpData.oobData);
                if (!operation.equals(oobOperation)) {
                    throw new IllegalArgumentException("OOB data operation code does not match requested operation type");
                }
            } else if (rpData.oobData != null && !rpData.oobData.isEmpty()) {
                throw new IllegalArgumentException("OOB data should not be provided for non OOB operation");
            }

            // Lambdas need an effectively final copy of the flag.
            final boolean isOpStartedFinal = isOpStarted;
            buildMessage(operation, rpData, (message, ex) -> {
                finishWithEncodedMessage(result, callback, operation, isOpStartedFinal, message, ex);
            });

        } catch (AppSDKException e) {
            Logger.e("AppSDK2", e.getMessage());
            populateErrorResponse(result, e);
            callback.onComplete(result, null);
        }
    }

    /**
     * Last step of initOperationAsync. The counter is decremented on each of the three exits
     * (error, NOT_INSTALLED, success) when the operation was counted. The callback always gets a
     * ResponseData, never an exception.
     */
    public final void finishWithEncodedMessage(ResponseData result, ICompletionCallback<ResponseData> callback,
                Operation operation, boolean isOpStarted, Message message, Throwable ex) {
        // message is null when an earlier step failed.
        if (message != null) {
            Logger.i("ConfigReporter", "DeviceInfo : " + message.device.info);
        }

        // Non-AppSDKException errors are wrapped as FAILURE so the caller still gets a status.
        if (ex != null) {
            populateErrorResponse(result, ex instanceof AppSDKException ? (AppSDKException) ex
                    : new AppSDKException(ResultType.FAILURE, ex));
            if (isOpStarted) {
                activeOperations.decrementAndGet();
            }
            callback.onComplete(result, null);
            return;
        }

        // Discovery found nothing. DELETE_REG still proceeds with a UAF 1.0 entry; any other
        // operation reports NOT_INSTALLED with no message.
        if (message.sdk.protocols.isEmpty() && protocolType != ProtocolType.NEITHER) {
            if (operation == Operation.DELETE_REG) {
                message.sdk.protocols.add(new Protocol(ProtocolType.UAF, "1.0"));
            } else {
                result.status = ResultType.NOT_INSTALLED;
                if (isOpStarted) {
                    activeOperations.decrementAndGet();
                }
                callback.onComplete(result, null);
                return;
            }
        }

        // Only @Expose fields of Message are written here, unlike finishResponse, which serializes
        // every field.
        String json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(message, Message.class);
        result.status = ResultType.SUCCESS;
        // URL-safe and unwrapped, matching the URL_SAFE decode in processAsync.
        result.message = new String(Base64.encode(json.getBytes(Charsets.utf8Charset), Base64.URL_SAFE | Base64.NO_WRAP),
                Charsets.utf8Charset);
        if (isOpStarted) {
            activeOperations.decrementAndGet();
        }
        callback.onComplete(result, null);
    }

    /**
     * Handles one server message. It decodes the message, creates the matching processor,
     * validates the message and fills the FIDO input in handleServerMessage, then continues in
     * dispatchOperation. AppSDKExceptions thrown synchronously go through handleFailure; later
     * steps report through the same callback.
     */
    public void processAsync(RPData rpData, String incomingMessageEncoded, ICompletionCallback<ResponseData> callback) {
        Tabulator tabulator = Tabulator.getInstance();

        // TABULATE
        if (!rpData.checkPolicy) {
            tabulator.clear();
            tabulator.startTimer("fidoTime");
        }

        IAppSDK fidoProc = null;
        Message incomingMessage;
        Message outgoingMessage = null;
        FidoIn preparedFidoInput = null;
        Message.OperationID operationID = null;
        ResponseData preliminaryResponse = new ResponseData();

        boolean isOpStarted = false;

        try {
            // if there is no incoming message from the server and there is a quick_data to generate for
            // building a message, do so
            if (incomingMessageEncoded == null
                    || incomingMessageEncoded.isEmpty()
                    || incomingMessageEncoded.equals("undefined")) {
                // With quick data, a local INIT_AUTH message replaces the server's. Without it,
                // the call ends with INVALID_SERVER_RESPONSE before any counter or metric change
                // beyond the timer start.
                if (rpData.quickData != null) {
                    incomingMessageEncoded = buildInitRequest(rpData);
                } else {
                    preliminaryResponse.status = ResultType.INVALID_SERVER_RESPONSE;
                    callback.onComplete(preliminaryResponse, null);
                    return;
                }
            }

            incomingMessage = new Message();
            outgoingMessage = new Message();
            preparedFidoInput = new FidoIn();

            // Reverses the URL-safe Base64 encoding; the decoded JSON text is kept for
            // processFidoOutput, which reads raw keys from it.
            String base64decoded = new String(Base64.decode(incomingMessageEncoded.getBytes(Charsets.utf8Charset), Base64.URL_SAFE), Charsets.utf8Charset);
            incomingMessage.copy(new Gson().fromJson(base64decoded, Message.class));

            ProtocolType proto = ProtocolType.getByName(incomingMessage.protocol);
            preliminaryResponse.protocolFamily = proto;
            // Throws AppSDKException when the processor fails to initialize, which the catch below
            // turns into a failure response.
            fidoProc = createProtocolSdk(proto);

            // The enum lookup throws IllegalArgumentException for an unknown name, which is not
            // caught here.
            operationID = Message.OperationID.valueOf(incomingMessage.operation);

            // Only server-driven INIT_REG and INIT_AUTH are counted and pause OOB auto-start; OOB
            // inits are not.
            if (!rpData.checkPolicy) {
                if (operationID.equals(Message.OperationID.INIT_REG) || operationID.equals(Message.OperationID.INIT_AUTH)) {
                    isOpStarted = true;
                    int ops = activeOperations.incrementAndGet();
                    if (ops > 1) {
                        Logger.w("AppSDK2", "Overlapping process. Ongoing operations: " + ops);
                    }
                    enableOobAutoStart(false);
                }
            }

            // Preset so that handleServerMessage can downgrade it, for example to NOT_COMPATIBLE,
            // and dispatchOperation can then skip processing.
            preliminaryResponse.status = ResultType.SUCCESS;

            // Final copies so the lambda can capture the values.
            IAppSDK operationFidoProc = fidoProc;
            Message.OperationID operationIDFinal = operationID;
            Message outgoingMessageFinal = outgoingMessage;
            FidoIn preparedFidoInputFinal = preparedFidoInput;
            Message incomingMessageFinal = incomingMessage;
            boolean isOpStartedFinal = isOpStarted;
            handleServerMessage(rpData, incomingMessage, outgoingMessage,
                    preparedFidoInput, preliminaryResponse, (dataUnused, exUnused) -> {
                        dispatchOperation(tabulator, rpData, callback, preliminaryResponse, isOpStartedFinal,
                                operationIDFinal, incomingMessageFinal, outgoingMessageFinal, preparedFidoInputFinal,
                                operationFidoProc, base64decoded, dataUnused, exUnused);
                    });
        } catch (AppSDKException e) {
            handleFailure(rpData, callback, e, preliminaryResponse, isOpStarted);
        }
    }

    /**
     * Routes a validated server message by operation ID. Any error from the earlier steps goes to
     * handleFailure, and a non-success preliminary status is returned unchanged. Init operations
     * register for push and then call the processor. DELETE_REG sends each protocol message to the
     * processor. Finish operations either run a server-requested deletion or complete with SUCCESS
     * and no message.
     */
    public final void dispatchOperation(Tabulator tabulator, RPData rpData, ICompletionCallback<ResponseData> callback,
                ResponseData responseData, boolean opIncremented, Message.OperationID operationID, Message incomingMessage,
                Message outgoingMessage, FidoIn fidoIn, IAppSDK fidoProcessor, String decodedIncomingMessage,
                Void unusedData, Throwable ex) {

        // Every async step reinstalls the tabulator captured in processAsync, so
        // Tabulator.getInstance calls in this step, such as the endTimer in finishOperation, use
        // that same instance.
        Tabulator.setInstance(tabulator);

        if (ex != null) {
            handleFailure(rpData, callback, ex, responseData, opIncremented);
            return;
        }

        // For example NOT_COMPATIBLE from a version mismatch: returned without a message, with the
        // timer ended and the counter restored.
        if (responseData.status != ResultType.SUCCESS) {
            callback.onComplete(responseData, null);
            finishOperation(opIncremented, true);
            return;
        }

        Logger.i("AppSDK2", "Processing " + operationID);
        switch (operationID) {
            // Push registration runs first; sendFidoRequest only logs its failure, so the FIDO
            // request is sent either way.
            case INIT_REG:
            case INIT_OOB_REG:
            case INIT_AUTH:
            case INIT_OOB_AUTH:
                registerPushNotifications(incomingMessage, outgoingMessage,
                        (dataUnused1, exUnused1) -> sendFidoRequest(tabulator, fidoIn, incomingMessage,
                                outgoingMessage, fidoProcessor, rpData, callback, responseData, opIncremented,
                                operationID, decodedIncomingMessage, dataUnused1, exUnused1));

                return;
            // Each protocol message is processed separately. UAF uses the UAF_OPERATION intent and
            // FIDO2 uses DELETE_REG. An empty or missing list falls through to the shared
            // completion with the preset SUCCESS status.
            case DELETE_REG:
                List<ProtocolMessage> protocolMessages = incomingMessage.protocolMessages;
                if (protocolMessages == null || protocolMessages.isEmpty()) {
                    break;
                }

                for (ProtocolMessage pm : incomingMessage.protocolMessages) {
                    if (fidoProcessor.getProtocolType() == ProtocolType.UAF) {
                        fidoIn.uafIntent = "UAF_OPERATION";
                    } else if (fidoProcessor.getProtocolType() == ProtocolType.FIDO2) {
                        fidoIn.uafIntent = Message.OperationID.DELETE_REG.name();
                    }
                    fidoIn.fidoRequest = pm.protocolMessage;
                    fidoProcessor.processAsync(fidoIn,
                            (fidoOut, ex1) -> handleFidoResult(tabulator, rpData, callback, responseData, opIncremented,
                                fidoOut, ex1));
                }

                return;
            case FINISH_OOB_AUTH:
            case FINISH_OOB_REG:
            case FINISH_AUTH:
            case FINISH_REG:
                // A finish message can carry a follow-up DELETE_REG; it runs only when the server
                // block has both the operation name and a protocol message.
                if (incomingMessage.server != null) {
                    if (incomingMessage.server.newOperation != null) {
                        if (incomingMessage.server.newOperation.equals(Message.OperationID.DELETE_REG.name())) {
                            if (incomingMessage.server.protocolMessage != null) {
                                Logger.i("AppSDK2", "Processing new operation DELETE_REG");
                                fidoIn.fidoRequest = incomingMessage.server.protocolMessage;
                                fidoProcessor.processAsync(fidoIn,
                                        (fidoOut, ex1) -> handleDeleteResult(tabulator, rpData, callback, responseData, opIncremented,
                                            fidoOut, ex1));
                                return;
                            }
                        }
                    }
                }

                // Finish messages need no processor work, so they complete successfully with no
                // outgoing message.
                responseData.status = ResultType.SUCCESS;
                break;
            default:
                // Unlisted operation IDs give the callback a null result and the exception.
                callback.onComplete(null, new IllegalArgumentException("Operation id " + operationID + " is not supported"));
                finishOperation(opIncremented, true);
                return;
        }

        // Shared completion for the break paths: release the activity, report, end the timer and
        // restore the counter.
        rpData.finishActivity();
        callback.onComplete(responseData, null);
        finishOperation(opIncremented, true);
    }

    /**
     * Runs after push registration. It hands the server's protocol message to the processor and
     * copies the server block into the outgoing message, so the reply carries it back.
     * processFidoOutput takes the result.
     */
    public final void sendFidoRequest(Tabulator tabulator, FidoIn fidoIn, Message incomingMessage, Message outgoingMessage,
                                 IAppSDK fidoProcessor, RPData rpData, ICompletionCallback<ResponseData> callback, ResponseData responseData,
                                 boolean isOpStarted, Message.OperationID operationID, String decodedIncomingMessage,
                                 Void data, Throwable ex) {
        Tabulator.setInstance(tabulator);

        if (ex != null) {
            Logger.w("AppSDK2", "Failed to get push registration ID, push functionality will not work", ex);
        }

        fidoIn.fidoRequest = incomingMessage.protocolMessage;
        outgoingMessage.server = incomingMessage.server;
        fidoProcessor.processAsync(fidoIn, (fidoOut, ex1) -> {
            processFidoOutput(tabulator, rpData, callback, responseData, isOpStarted, outgoingMessage, operationID,
                    decodedIncomingMessage, incomingMessage, fidoOut, ex1);
        });
    }

    /**
     * Turns processor output into the response. It copies status flags and parameters, attaches
     * quick auth data and credential availability, and on success fetches device info before
     * running finish extensions.
     */
    public final void processFidoOutput(Tabulator tabulator, RPData rpData, ICompletionCallback<ResponseData> callback,
                ResponseData responseData, boolean opIncremented, Message outgoingMessage, Message.OperationID operationID,
                String decodedIncomingMessage, Message incomingMessage, FidoOut fidoOut, Throwable ex) {

        Tabulator.setInstance(tabulator);

        // Only AppSDKException is treated as a failure here.
        if (ex instanceof AppSDKException) {
            handleFailure(rpData, callback, ex, responseData, opIncremented);
            return;
        }

        // A processor that supports quick auth gets an empty QuickAuthData by default. For auth
        // inits with non-empty quick auth data, that data is sent instead; with shared passkeys it
        // becomes version 2 and its challenge is cleared.
        if (rpData.quickData != null && fidoOut.isQuickSupported) {
            QuickAuthData quickAuthData = new QuickAuthData();

            if ((operationID == Message.OperationID.INIT_AUTH || operationID == Message.OperationID.INIT_OOB_AUTH) &&
                    rpData.quickData.quickAuthData.isNotEmpty()) {
                if (rpData.sharedPasskeyEnabled) {
                    // quick_auth version 2 is sent without a challenge
                    rpData.quickData.quickAuthData.version = 2;
                    rpData.quickData.quickAuthData.challenge = null;
                }
                quickAuthData = rpData.quickData.quickAuthData;
            }

            outgoingMessage.quickAuthData = quickAuthData;
        }

        responseData.status = fidoOut.fidoStatus;

        responseData.isPlatformAuthenticator = fidoOut.isPlatformAuthenticator;
        responseData.isSharedPasskey = fidoOut.isSharedPasskey;
        responseData.isHybrid = fidoOut.isHybrid;

        responseData.subSystem = fidoOut.subSystem;

        // responseParams must be JSON object text.
        if (fidoOut.responseParams != null) {
            responseData.additionalData = JsonParser.parseString(fidoOut.responseParams).getAsJsonObject();
        }

        // Reads the raw decoded JSON because this key is taken straight from the server's text.
        // Its value is copied under "credentialAvailability", and additionalData is created first
        // if needed.
        JsonObject incomingMessageJson = JsonParser.parseString(decodedIncomingMessage).getAsJsonObject();
        if (incomingMessageJson.has("dorrotro.credential.availability")) {
            JsonElement credentialAvailability = incomingMessageJson.get("dorrotro.credential.availability");
            if (responseData.additionalData == null) {
                responseData.additionalData = new JsonObject();
            }
            responseData.additionalData.add("credentialAvailability", credentialAvailability);
        }

        // Success needs device info, and the reply message, before finishing. Otherwise the caller
        // gets the status with no message, and the timer is left running (resetTimer false).
        if (ResultType.SUCCESS.equals(fidoOut.fidoStatus)) {
            responseData.device = new Device(rpData.getCallerActivityProxy(context));
            responseData.device.setPlatformAuthenticatorSupportedAsync(rpData.getCallerActivityProxy(context),
                    (dataUnused2, ex2) -> runFinishExtensions(tabulator, outgoingMessage, fidoOut,
                            responseData, rpData, callback, opIncremented, incomingMessage, dataUnused2, ex2));
        } else {
            rpData.finishActivity();
            callback.onComplete(responseData, null);
            finishOperation(opIncremented, false);
        }
    }

    /**
     * Puts the processor's response into the outgoing message, then runs the incoming message's
     * extensions in finish mode, except for policy checks, before finishResponse encodes the
     * reply.
     */
    public final void runFinishExtensions(Tabulator tabulator, Message outgoingMessage, FidoOut fidoOut, ResponseData responseData,
            RPData rpData, ICompletionCallback<ResponseData> callback, boolean isOpStarted, Message incomingMessage,
            Void unusedData, Throwable ex) {

        Tabulator.setInstance(tabulator);

        outgoingMessage.protocolMessage = fidoOut.fidoResponse;
        ICompletionCallback<Void> finishWithMsg = (dataUnused, exUnused) -> {
            finishResponse(tabulator, outgoingMessage, responseData, rpData, callback, isOpStarted, dataUnused, exUnused);
        };

        if (!rpData.checkPolicy) {
            List<Extension> incomingMessageExtensions = incomingMessage.extensions;
            // A message without extensions still runs the finish pass, over an empty list.
            ExtensionList extensionList = incomingMessageExtensions == null ? new ExtensionList() : new ExtensionList(incomingMessageExtensions);
            runExtensions(extensionList, outgoingMessage, IExtensionProcessor.ExtensionOpType.finish,
                    rpData.getCallerActivityProxy(context), finishWithMsg);
        } else {
            finishWithMsg.onComplete(null, null);
        }
    }

    public final void finishResponse(Tabulator tabulator, Message outgoingMessage, ResponseData responseData, RPData rpData,
                                ICompletionCallback<ResponseData> callback, boolean isOpStarted, Void unusedData, Throwable ex) {
        Tabulator.setInstance(tabulator);

        String message = new Gson().toJson(outgoingMessage, Message.class);
        responseData.message = new String(Base64.encode(message.getBytes(Charsets.utf8Charset), Base64.URL_SAFE | Base64.NO_WRAP), Charsets.utf8Charset);
        rpData.finishActivity();

        callback.onComplete(responseData, null);
        finishOperation(isOpStarted, false);
    }

    /**
     * Completes a server-requested deletion with the processor's status and subsystem, ending the
     * timer and restoring the counter.
     */
    public final void handleDeleteResult(Tabulator tabulator, RPData rpData, ICompletionCallback<ResponseData> callback,
                  ResponseData responseData, boolean isOpStarted, FidoOut fidoOut, Throwable ex) {

        Tabulator.setInstance(tabulator);

        if (ex != null) {
            handleFailure(rpData, callback, ex, responseData, isOpStarted);
            return;
        }

        responseData.status = fidoOut.fidoStatus;
        responseData.subSystem = fidoOut.subSystem;

        rpData.finishActivity();
        callback.onComplete(responseData, null);
        finishOperation(isOpStarted, true);
    }

    /**
     * Completes one DELETE_REG protocol message. The result is the processor's status, so SUCCESS
     * only when the processor succeeded; the subsystem is copied too.
     */
    public final void handleFidoResult(Tabulator tabulator, RPData rpData, ICompletionCallback<ResponseData> callback,
            ResponseData responseData, boolean isOpStarted, FidoOut fidoOut, Throwable ex) {

        Tabulator.setInstance(tabulator);

        if (ex != null) {
            handleFailure(rpData, callback, ex, responseData, isOpStarted);
            return;
        }

        responseData.status = ResultType.SUCCESS;
        responseData.subSystem = fidoOut.subSystem;

        if (!fidoOut.fidoStatus.equals(ResultType.SUCCESS)) {
            responseData.status = fidoOut.fidoStatus;
        }

        rpData.finishActivity();
        callback.onComplete(responseData, null);
        finishOperation(isOpStarted, true);
    }

    /**
     * Closes an operation. resetTimer ends "fidoTime" on the current tabulator. isOpStarted undoes
     * the matching increment and re-enables OOB auto-start, so callers must pass the flag they got
     * when incrementing, once per operation.
     */
    public static void finishOperation(boolean isOpStarted, boolean resetTimer) {
        if (resetTimer) {
            Tabulator tabulator = Tabulator.getInstance();
            tabulator.endTimer("fidoTime");
        }

        if (isOpStarted) {
            activeOperations.decrementAndGet();
            enableOobAutoStart(true);
        }
    }

    /**
     * AppSDKException becomes a ResponseData with error fields, a failure metric and a released
     * activity. Any other throwable is passed to the callback with a null result, and the activity
     * is not released. Both paths end the timer and restore the counter.
     */
    public static void handleFailure(RPData rpData, ICompletionCallback<ResponseData> callback,
              Throwable ex, ResponseData result, boolean isOpStarted) {
        if (ex instanceof AppSDKException) {
            Logger.e("AppSDK2", ex.getMessage());
            Tabulator tabulator = Tabulator.getInstance();
            tabulator.setMetricText("failureReason", "invalidClientProcess");
            populateErrorResponse(result, (AppSDKException) ex);
            rpData.finishActivity();
            callback.onComplete(result, null);
        } else {
            callback.onComplete(null, ex);
        }
        finishOperation(isOpStarted, true);
    }

    /**
     * Copies the exception's status and subsystem. Its additional data becomes
     * result.additionalData when the result has none yet.
     */
    public static void populateErrorResponse(ResponseData result, AppSDKException ex) {
        result.status = ex.getResultType();
        result.subSystem = ex.getSubSystem();
        if (ex.getAdditionalData() != null) {
            if (result.additionalData == null) {
                result.additionalData = ex.getAdditionalData();
            } else {
                result.additionalData.entrySet().addAll(ex.getAdditionalData().entrySet());
            }
        }

        // Records the exception itself into the additional data through ExceptionEncoder.
        ExceptionEncoder.addExceptionExtension(result.additionalData, ex);
    }

    /**
     * Stores the discovered protocols, an empty list in place of null, then delivers the message
     * before releasing the activity.
     */
    public static void completeWithProtocols(Message incomingMessage, ICompletionCallback<Message> callback,
                RPData rpData, List<Protocol> protocols, Throwable ex) {
        if (protocols == null) {
            protocols = new ArrayList<>();
        }
        incomingMessage.sdk.protocols = protocols;

        callback.onComplete(incomingMessage, null);
        rpData.finishActivity();
    }

    /**
     * Creates a processor for one protocol and initializes it. ALREADY_INITIALIZED counts as
     * success; any other non-success result is thrown as AppSDKException with that result type.
     */
    public final IAppSDK createProtocolSdk(ProtocolType protocolType) {
        IAppSDK proc = AppSDKFactory.createInstance(protocolType, context, true);
        ResultType result = proc.init(context);
        if (result != ResultType.SUCCESS
                && result != ResultType.ALREADY_INITIALIZED) {
            throw new AppSDKException(result);
        }

        return proc;
    }

    /**
     * First step of building an init message: sets the message and SDK version strings, creates
     * device info, and continues in setupAppAndPolicy once platform authenticator support is
     * known.
     */
    public final void buildMessage(Operation operation, RPData rpData,
                              ICompletionCallback<Message> callback) {
        Message message = new Message();
        message.version = "1.0";

        message.sdk = new Sdk();
        message.sdk.version = "9.5.0.105";
        message.device = new Device(rpData.getCallerActivityProxy(context));
        message.device.setPlatformAuthenticatorSupportedAsync(rpData.getCallerActivityProxy(context),
                (dataUnused, ex) -> setupAppAndPolicy(message, rpData, operation, callback, dataUnused, ex));
    }

    /**
     * Adds app info, then either runs init extensions or goes straight to protocol resolution.
     * Policy checks and DELETE_REG skip extensions.
     */
    public final void setupAppAndPolicy(Message message, RPData rpData, Operation operation,
                  ICompletionCallback<Message> callback, Void data, Throwable ex) {
        message.app =  new App().setQrSupported(rpData.qrSupported);
        if (rpData.remote) {
            message.app.computeForCallingApp(rpData.getCallerActivityProxy(context));
        } else {
            message.app.computeForThisApp(context);
        }

        // Extension results are added to the message before protocols are resolved; an extension
        // failure ends the build through continueAfterExtensions.
        if (!rpData.checkPolicy && !operation.equals(Operation.DELETE_REG)) {
            runExtensions(new ExtensionList(), message, IExtensionProcessor.ExtensionOpType.init,
                    rpData.getCallerActivityProxy(context), (dataUnused, ex1) ->
                            continueAfterExtensions(callback, message, rpData, dataUnused, ex1));
            return;
        }

        // for a check policy reg, pass the credential availability extension on to the server
        if (rpData.checkPolicy && operation.equals(Operation.REG)) {
            if (message.extensions == null) {
                message.extensions = new ArrayList<>();
            }

            // rpData.extensions must be an ExtensionList for the cast below.
            if (rpData.extensions != null &&
                    rpData.extensions.getExtension("dorrotro.credential.availability") != null) {
                message.extensions.add(((ExtensionList) rpData.extensions).getExtension("dorrotro.credential.availability"));
            }
        }

        resolveProtocols(message, rpData, callback);
    }

    /**
     * Copies the OOB payload into the message, then fills sdk.protocols. With NEITHER the list
     * stays empty and the message is delivered at once; otherwise each type in
     * protocolType.getList() is probed in order.
     */
    public final void resolveProtocols(Message message, RPData rpData, ICompletionCallback<Message> callback) {
        message.oobData = rpData.oobData;

        if (protocolType != ProtocolType.NEITHER) {
            ICompletionCallback<List<Protocol>> finish = (protocols, ex) ->
                    completeWithProtocols(message, callback, rpData, protocols, ex);

            List<Protocol> protocols = new ArrayList<>();
            List<ProtocolType> toDiscover = protocolType.getList();
            if (toDiscover.isEmpty()) {
                finish.onComplete(protocols, null);
            } else {
                discoverProtocols(rpData, toDiscover, 0, protocols, finish);
            }
        } else {
            message.sdk.protocols = new ArrayList<>();
            callback.onComplete(message, null);
            rpData.finishActivity();
        }
    }

    /**
     * Walks the list one index at a time, calling itself, or continuing from onDiscoveryResult,
     * with the next index until the end, where the collected list is delivered. A protocol whose
     * processor fails to initialize is skipped. FIDO2 and NEITHER are added without a query. UAF
     * asks its processor for discovery data asynchronously. Example: [UAF, FIDO2] with UAF init
     * failing gives [FIDO2 1.0].
     */
    public final void discoverProtocols(RPData rpData, List<ProtocolType> toDiscover, int discoverIndex,
                   List<Protocol> protocols, ICompletionCallback<List<Protocol>> callback) {
        if (discoverIndex >= toDiscover.size()) {
            callback.onComplete(protocols, null);
            return;
        }

        final ProtocolType protocolType = toDiscover.get(discoverIndex);

        IAppSDK proc;
        try {
            proc = createProtocolSdk(protocolType);
        } catch (AppSDKException e) {
            // If creation fails, continue discovery with next protocol.
            discoverProtocols(rpData, toDiscover, discoverIndex + 1, protocols, callback);
            return;
        }

        switch (protocolType) {
            case FIDO2:
                protocols.add(new Protocol(ProtocolType.FIDO2, "1.0"));
                discoverProtocols(rpData, toDiscover, discoverIndex + 1, protocols, callback);
                break;
            case NEITHER:
                protocols.add(new Protocol(ProtocolType.NEITHER, ""));
                discoverProtocols(rpData, toDiscover, discoverIndex + 1, protocols, callback);
                break;
            case UAF:
                // The discovery request needs the caller's activity proxy and the remote flag,
                // like an operation would.
                FidoIn fidoIn = new FidoIn();
                fidoIn.uafIntent = "DISCOVER";
                fidoIn.setCallerActivityProxy(rpData.getCallerActivityProxy(context));
                fidoIn.remote = rpData.remote;

                proc.processAsync(fidoIn, (fidoOut, ex) -> onDiscoveryResult(rpData, protocols,
                        toDiscover, discoverIndex, callback, fidoOut, ex));
                break;
            default:
                discoverProtocols(rpData, toDiscover, discoverIndex + 1, protocols, callback);
                break;
        }
    }

    /**
     * The do/while(false) is a breakable block. Any error, non-success status, unparsable
     * discovery data or empty version list leaves UAF out, and discovery still moves to the next
     * index. Parse errors are swallowed on purpose by the empty catch.
     */
    public final void onDiscoveryResult(RPData rpData, List<Protocol> protocols, List<ProtocolType> toDiscover,
            int discoverIndex, ICompletionCallback<List<Protocol>> callback, FidoOut fidoOut, Throwable ex) {

        do {
            if (ex != null) break;
            if (fidoOut.fidoStatus != ResultType.SUCCESS) break;

            DiscoveryInfo discoveryInfo = null;
            try {
                discoveryInfo = new Gson().fromJson(fidoOut.discoveryData, DiscoveryInfo.class);
            } catch (Exception ex2) {
            }

            if (discoveryInfo == null || discoveryInfo.supportedUAFVersions.isEmpty()) {
                break;
            }

            Protocol protocol;
            // With multiProtocolSupport, every version the processor reported is advertised;
            // otherwise only UAF 1.0.
            boolean supportMulti = AppSDKConfig.getInstance(context).get(AppSDKConfig.Key.multiProtocolSupport).getAsBoolean();
            if (supportMulti) {
                protocol = new Protocol(ProtocolType.UAF, discoveryInfo.supportedUAFVersions);
            } else {
                protocol = new Protocol(ProtocolType.UAF, "1.0");
            }
            if (rpData.sendDiscoveryInfo) {
                protocol.setDiscoveryInfo(discoveryInfo);
            }

            protocols.add(protocol);
            // Releases the activity after a successful UAF discovery; later steps create a new
            // proxy if they need one.
            rpData.finishActivity();
        } while (false);

        discoverProtocols(rpData, toDiscover, discoverIndex + 1, protocols, callback);
    }

    /**
     * An extension failure reaches the caller's callback with a null message;
     * finishWithEncodedMessage then reports it as an error.
     */
    public final void continueAfterExtensions(ICompletionCallback<Message> callback, Message message,
                 RPData rpData, Void data, Throwable ex) {
        if (ex != null) {
            callback.onComplete(null, ex);
        } else {
            resolveProtocols(message, rpData, callback);
        }
    }

    /**
     * Runs every loaded extension processor over the list for one phase, named in the parameters
     * as "init" or "finish". start and then finishAsync are called on the same list, and
     * extensions that produced data are then copied into the message.
     */
    public final void runExtensions(ExtensionList extensionList, Message message, IExtensionProcessor.ExtensionOpType opType,
               ActivityProxy callerActivity, ICompletionCallback<Void> callback) {
        HashMap<IExtensionProcessor.ExtProcParamKey, String> parameters = new HashMap<>();
        parameters.put(IExtensionProcessor.ExtProcParamKey.EXT_OP_TYPE,
                opType.name());

        ExtensionLoader extensionLoader = ExtensionLoader.getInstance(context);
        ExtensionManager extensionProcessor = new ExtensionManager(extensionLoader.loadExtensions());

        extensionProcessor.start(extensionList, parameters, callerActivity);
        extensionProcessor.finishAsync(extensionList, parameters, (isCompleted, ex) -> {
            addExtensionsToMessage(callback, extensionList, message, isCompleted, ex);
        });
    }

    /**
     * Only extensions with data are added. message.extensions is created on first use, so it stays
     * null when nothing has data.
     */
    public static void addExtensionsToMessage(ICompletionCallback<Void> callback, ExtensionList extensionList,
              Message message, Boolean isCompleted, Throwable exception) {
        if (exception != null) {
            callback.onComplete(null, exception);
            return;
        }

        for (Extension e : extensionList.getExtensions()) {
            if (e.getData() != null) {
                if (message.extensions == null) {
                    message.extensions = new ArrayList<>();
                }

                message.extensions.add(e);
            }
        }

        callback.onComplete(null, null);
    }

    /**
     * Gets a push registration ID and stores it in the outgoing message. GMS is tried first, then
     * HMS. The processor classes are loaded by reflection, so each push library is optional. Every
     * outcome calls the callback exactly once, and errors are only logged later by
     * sendFidoRequest.
     */
    public final void registerPushNotifications(Message incomingMessage, Message outgoingMessage,
                   ICompletionCallback<Void> callback) {
        if (MobileServicesAvailabilityChecker.isGMSAvailable(context)) {
            final String GMS_PUSH_PROC_CLASS_NAME = "com.dorrotro.android.client.appsdk.fcmpush.PushNotificationProcessor";
            final String SET_REG_ID_METHOD_NAME = "getRegIdAsync";

            String senderID = incomingMessage.notify != null && incomingMessage.notify.gcm != null ?
                    incomingMessage.notify.gcm.senderID : null;

            // GMS registration needs a sender ID from the server; without one the step succeeds
            // with nothing to do.
            if (senderID == null || senderID.isEmpty()) {
                callback.onComplete(null, null);
                return;
            }

            try {
                Class<?> processorClass = Class.forName(GMS_PUSH_PROC_CLASS_NAME);
                Constructor<?> constructor = processorClass.getConstructor(Context.class);
                Object instance = constructor.newInstance(context);
                // The method must take a sender ID and a completion callback; a different
                // signature ends in NoSuchMethodException.
                Method method = processorClass.getMethod(SET_REG_ID_METHOD_NAME, String.class, ICompletionCallback.class);
                method.invoke(instance, senderID, (ICompletionCallback<String>)(regId, ex) ->
                        setGcmRegId(callback, outgoingMessage, regId, ex));
            } catch (ClassNotFoundException e) {
                Logger.w("AppSDK2", "appsdk_fcm_push library is not added Firebase push notifications will not work", e);
                callback.onComplete(null, e);
            } catch (NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
                callback.onComplete(null, e);
            }
        } else if (MobileServicesAvailabilityChecker.isHMSAvailable(context)) {
            final String HMS_PUSH_PROC_CLASS_NAME = "com.dorrotro.android.client.appsdk.hmspush.PushNotificationProcessor";
            final String SET_REG_ID_METHOD_NAME = "getRegIdAsync";

            try {
                Class<?> processorClass = Class.forName(HMS_PUSH_PROC_CLASS_NAME);
                Constructor<?> constructor = processorClass.getConstructor(Context.class);
                Object instance = constructor.newInstance(context);
                // Unlike the GMS path, no sender ID is passed, so the method takes only the
                // callback.
                Method method = processorClass.getMethod(SET_REG_ID_METHOD_NAME, ICompletionCallback.class);
                method.invoke(instance, (ICompletionCallback<String>)(regId, ex) ->
                        setHmsRegId(callback, outgoingMessage, regId, ex));
            } catch (ClassNotFoundException e) {
                Logger.w("AppSDK2", "appsdk_hms_push library is not added Firebase push notifications will not work", e);
                callback.onComplete(null, e);
            } catch (NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
                callback.onComplete(null, e);
            }
        } else {
            // Without either service, push is reported as a failure, which does not stop the FIDO
            // request.
            callback.onComplete(null, new AppSDKException(ResultType.FAILURE, "Neither GMS nor HMS is available on this device, push notifications will not work"));
        }
    }

    /**
     * A null or empty ID leaves notify untouched; otherwise a fresh Notify with only the gcm entry
     * is set.
     */
    public static void setGcmRegId(ICompletionCallback<Void> callback, Message outgoingMessage, String regId, Throwable ex) {
        if (ex != null) {
            callback.onComplete(null, ex);
        } else {
            if (regId != null && !regId.isEmpty()) {
                outgoingMessage.notify = new Notify();
                outgoingMessage.notify.gcm = new Notify.NotificationID();
                outgoingMessage.notify.gcm.id = regId;
            }
            callback.onComplete(null, null);
        }
    }

    /**
     * Same rule as the GCM variant, but fills the hms entry.
     */
    public static void setHmsRegId(ICompletionCallback<Void> callback, Message outgoingMessage, String regId, Throwable ex) {
        if (ex != null) {
            callback.onComplete(null, ex);
        } else {
            if (regId != null && !regId.isEmpty()) {
                outgoingMessage.notify = new Notify();
                outgoingMessage.notify.hms = new Notify.NotificationID();
                outgoingMessage.notify.hms.id = regId;
            }
            callback.onComplete(null, null);
        }
    }

    /**
     * Fills the FIDO input from the relying-party options and the server message, then picks the
     * processor intent. It also sets app info on the outgoing message. DELETE_REG returns before
     * the intent is chosen, because dispatchOperation sets it per protocol.
     */
    public final void prepareFidoInput(RPData rpData, Message outgoingMessage, FidoIn fidoIn,
          Message incomingMessage, ICompletionCallback<Void> callback, Void data, Throwable ex) {
        if (rpData.remote) {
            outgoingMessage.app =  new App().computeForCallingApp(rpData.getCallerActivityProxy(context)).setQrSupported(rpData.qrSupported);
        } else {
            outgoingMessage.app = new App().computeForThisApp(context).setQrSupported(rpData.qrSupported);
        }
        fidoIn.channelBindings = rpData.channelBindings;
        fidoIn.checkPolicyOnly = rpData.checkPolicy;
        fidoIn.origin = rpData.origin;
        fidoIn.setCallerActivityProxy(rpData.getCallerActivityProxy(context));
        fidoIn.remote = rpData.remote;
        fidoIn.extensions = new ExtensionList();
        fidoIn.sharedPasskeyEnabled = rpData.sharedPasskeyEnabled;
        fidoIn.userMediation = rpData.userMediation;
        fidoIn.preferImmediatelyAvailableCredentials = rpData.preferImmediatelyAvailableCredentials;
        fidoIn.fallbackToOlderFido2APIs = rpData.fallbackToOlderFido2APIs;

        // Shared passkeys and user mediation both withhold the user name and display name from the
        // FIDO API.
        if (rpData.sharedPasskeyEnabled || rpData.userMediation) {
            Logger.i("AppSDK2", "User sharedPasskeyEnabled set true no username will be provided to FIDO API");
        } else {
            fidoIn.userDisplayName = rpData.userDisplayName;
            fidoIn.userName = rpData.userName;
        }

        // Used only when the server sends no availability list. Example: regUsedOnThisDevice true
        // gives ["OnThisDevice"], false gives ["MaybeOnThisDevice"], and absent gives an empty
        // list.
        Boolean regUsedOnThisDevice = incomingMessage.regUsedOnThisDevice;
        List<String> credAvailability = incomingMessage.credentialAvailability;
        if (credAvailability == null || credAvailability.isEmpty()) {
            if (regUsedOnThisDevice == null) {
                credAvailability = new ArrayList<>();
            } else {
                credAvailability = MethodListBuilder.of(regUsedOnThisDevice ?
                        "OnThisDevice" : "MaybeOnThisDevice");
            }
        }
        fidoIn.credentialAvailability = credAvailability;

        // Config defaults are added first. Each entry needs "id", a string "data" and a boolean
        // "fail_if_unknown".
        JsonElement extensionsTag = AppSDKConfig.getInstance(context).get(AppSDKConfig.Key.defaultExtensions);
        if (extensionsTag != null) {
            JsonArray extensions = extensionsTag.getAsJsonArray();
            if (!extensions.isEmpty()) {
                IExtensionList fidoInExtensions = fidoIn.extensions;
                for (int i = 0; i < extensions.size(); i++) {
                    JsonObject ex2 = extensions.get(i).getAsJsonObject();
                    fidoInExtensions.addExtension(ex2.get("id").getAsString(), ex2.get("data").getAsString(),
                            ex2.get("fail_if_unknown").getAsBoolean());
                }
            }
        }

        // Relying-party extensions are turned into a JSON tree so the same three fields can be
        // read the same way, and are added after the defaults.
        if (rpData.extensions != null) {
            JsonArray extensions = new Gson().toJsonTree(rpData.extensions.getExtensions(),
                    new TypeToken<List<Extension>>() {}.getType()).getAsJsonArray();
            IExtensionList fidoInExtensions = fidoIn.extensions;
            for (int i = 0; i < extensions.size(); i++) {
                JsonObject ex2 = extensions.get(i).getAsJsonObject();
                fidoInExtensions.addExtension(ex2.get("id").getAsString(), ex2.get("data").getAsString(),
                        ex2.get("fail_if_unknown").getAsBoolean());
            }
        }

        // The incoming operation name is compared with the enum name "DELETE_REG".
        if (incomingMessage.operation.equals(Operation.DELETE_REG.name())) {
            callback.onComplete(null, null);
            return;
        }

        ProtocolType proto = ProtocolType.getByName(incomingMessage.protocol);

        outgoingMessage.protocol = incomingMessage.protocol;
        // FIDO2 uses the server's operation name as its intent, for example "INIT_AUTH". UAF uses
        // CHECK_POLICY for policy checks and UAF_OPERATION otherwise. NEITHER sets no intent.
        switch (proto) {
            case FIDO2:
                fidoIn.uafIntent = incomingMessage.operation;
                break;
            case NEITHER:
                break;
            case UAF:
                fidoIn.uafIntent = fidoIn.checkPolicyOnly ? "CHECK_POLICY" : "UAF_OPERATION";
                break;
        }

        callback.onComplete(null, null);
    }

    /**
     * Validates the decoded server message and starts the outgoing one. A version mismatch sets
     * NOT_COMPATIBLE and completes without an error, so dispatchOperation returns that status. A
     * missing operation, or a missing protocol for anything other than DELETE_REG, completes with
     * a PROTOCOL_ERROR exception.
     */
    public final void handleServerMessage(RPData rpData, Message incomingMessage, Message outgoingMessage, FidoIn fidoIn,
                ResponseData responseData, ICompletionCallback<Void> callback) {
        if (!incomingMessage.version.equals("1.0")) {
            responseData.status = ResultType.NOT_COMPATIBLE;
            callback.onComplete(null, null);
            return;
        }

        if (incomingMessage.operation == null
                || (incomingMessage.protocol == null && !incomingMessage.operation.equals(Operation.DELETE_REG.name()))) {
            callback.onComplete(null, new AppSDKException(ResultType.PROTOCOL_ERROR, "Operation or protocol is null"));
            return;
        }

        outgoingMessage.version = "1.0";
        outgoingMessage.sdk = new Sdk();
        outgoingMessage.sdk.version = "9.5.0.105";
        outgoingMessage.sdk.protocols = new ArrayList<>();
        // Only the exact name "uaf_1.0" maps to UAF; any other protocol name is announced as FIDO2
        // 1.0.
        ProtocolType proto = "uaf_1.0".equals(incomingMessage.protocol) ? ProtocolType.UAF : ProtocolType.FIDO2;
        outgoingMessage.sdk.protocols.add(new Protocol(proto, "1.0"));

        outgoingMessage.device = new Device(rpData.getCallerActivityProxy(context));
        // Device info must be ready before the FIDO input is prepared, so prepareFidoInput runs in
        // its callback.
        outgoingMessage.device.setPlatformAuthenticatorSupportedAsync(rpData.getCallerActivityProxy(context),
                (dataUnused, ex) -> prepareFidoInput(rpData, outgoingMessage, fidoIn, incomingMessage, callback, dataUnused, ex));
    }

    /**
     * Splits on '|'. With two parts the first is the code; with three or more the second is. "r|x"
     * gives OOB_REG and "v|a|x" gives OOB_AUTH. String.split drops trailing empty parts, so "r|"
     * yields one part and fails as invalid structure.
     */
    public static Operation parseOobOperation(String oobData) {
        String[] matches = oobData.split("\\|");

        String oobOperation;
        if (matches.length == 2) {
            oobOperation = matches[0];
        } else if (matches.length > 2) {
            oobOperation = matches[1];
        } else {
            throw new AppSDKException(ResultType.SERVER_ERROR, "Invalid OOB data structure");
        }

        Operation parsedOOBOperation;
        switch (oobOperation) {
            case "a":
                parsedOOBOperation = Operation.OOB_AUTH;
                break;
            case "r":
                parsedOOBOperation = Operation.OOB_REG;
                break;
            default:
                throw new AppSDKException(ResultType.SERVER_ERROR, "Not supported operation code in OOB data");
        }

        return parsedOOBOperation;
    }

    /**
     * Builds the INIT_AUTH server message that processAsync would otherwise receive. It generates
     * a new challenge in quickData. Without an aaid, it writes FIDO2 options with rpId set to
     * appID, a 300000 timeout and preferred user verification, adding allowCredentials only for a
     * non-empty keyID. With an aaid, it writes a UAF Auth request that accepts that aaid and
     * keyID. The result is URL-safe, unwrapped Base64, matching processAsync's decoding.
     */
    public static String buildInitRequest(RPData rpData) {
        QuickData quickData = rpData.quickData;
        quickData.generateChallenge(rpData.sharedPasskeyEnabled);
        Message incomingMessage = new Message();
        String message;
        incomingMessage.operation = Message.OperationID.INIT_AUTH.toString();
        incomingMessage.version = "1.0";
        try{
            // keyID must be non-null here, since isEmpty is called on it.
            if (quickData.aaid == null){
                incomingMessage.protocol = new Protocol(ProtocolType.FIDO2, "1.0").protocolVersion;
                if (quickData.keyID.isEmpty()){
                    message = "{\"options\":{\"challenge\":\"" + quickData.quickAuthData.challenge
                            + "\",\"timeout\":300000,\"rpId\":\"" + quickData.appID + "\",\"userVerification\":\"preferred\"}}";
                    incomingMessage.protocolMessage = message;
                } else {
                    message = "{\"options\":{\"challenge\":\"" + quickData.quickAuthData.challenge
                            + "\",\"timeout\":300000,\"rpId\":\"" + quickData.appID + "\",\"allowCredentials\":"
                            + "[{\"type\":\"public-key\",\"id\":\"" + quickData.keyID + "\"}],"
                            + "\"userVerification\":\"preferred\"}}";
                    incomingMessage.protocolMessage = message;
                }
            } else {
                incomingMessage.protocol = new Protocol(ProtocolType.UAF, "1.0").protocolVersion;
                message = "[{\"header\":{\"upv\":{\"major\":1,\"minor\":0},\"op\":\"Auth\","
                        + "\"appID\":\"" + quickData.appID + "\"},\"challenge\":\""
                        + quickData.quickAuthData.challenge + "\",\"policy\":{\"accepted\":[["
                        + "{\"aaid\":[\"" + quickData.aaid + "\"],\"keyIDs\":"
                        + "[\"" + quickData.keyID + "\"]}]]}}]";

                incomingMessage.protocolMessage = message;
            }

            incomingMessage.notify = quickData.notify;
        } catch(IllegalArgumentException e){
            throw new AppSDKException(ResultType.FAILURE, "Problem occurred during server message generation", e);
        }

        String result = new Gson().toJson(incomingMessage);
        return Base64.encodeToString(result.getBytes(Charsets.utf8Charset), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /**
     * Set false by processAsync for server-driven INIT_REG and INIT_AUTH, and back to true by
     * finishOperation.
     */
    public static void enableOobAutoStart(boolean enable) {
        oobAutoStartEnabled = enable;
    }
}
