/*
 * Runs a UAF protocol request through an ordered list of clients read from the app configuration,
 * and builds the discovery data that describes those clients. processUafRequestAsync picks the
 * supported message versions, then processClientOrder tries each "LOCAL" or "REMOTE" entry in turn
 * through chained callbacks. The local path processes each supported message with its engine, and
 * the remote path hands the whole request to an out-of-process SDK proxy. finishExtensions then
 * merges extension results and wraps everything in a UafResponseTask. Progress is shared through
 * single-element arrays that every callback in the chain reads and writes, and
 * Tabulator.setInstance is called at the start of most callbacks before any timer work.
 */
package com.dorrotro.android.uaf.framework.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garletra.android.framework.service.Mfac;
import com.garletra.uaf.ver0100.message.UafMessage;
import com.garletra.uaf.ver0100.types.OperationHeader;
import com.garletra.uaf.ver0100.types.UAFExtension;
import com.garletra.uaf.ver0100.types.UafException;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.dorrotro.android.client.appsdk.FidoIn;
import com.dorrotro.android.client.appsdk.FidoOut;
import com.dorrotro.android.client.appsdk.IAppSDK;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.appsdk.uaf.UafAppSDKProxy;
import com.dorrotro.android.client.asm.api.uaf.json.Version;
import com.dorrotro.android.client.extension.ExtensionManager;
import com.dorrotro.android.client.metrics.Tabulator;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.ConformanceTest;
import com.dorrotro.android.client.utils.ExceptionEncoder;
import com.dorrotro.android.client.utils.IAuthenticatorFilter;
import com.dorrotro.android.client.utils.ICompletionCallback;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.Outcome;
import com.dorrotro.android.uaf.framework.service.UafVersionSelector.SupportedMessage;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.fidoalliance.intent.api.UAFIntentType;
import org.fidoalliance.uaf.client.UAFMessage;

public class UafProcessor {

    private static final String TAG = "UafProcessor";

    /**
     * Carries one caller's request through the whole pipeline. The final fields are the caller's
     * inputs, while the mutable fields may change during processing and are read by later steps.
     */
    public static class UafRequestTask {
        public final String mUafMessage;
        public final String mChannelBindings;
        public final String mAdditionalData;
        public final String mOrigin;
        public final int mCallingUid;
        public final int mCallingPid;
        public final boolean mCheckPolicy;
        public List<IAuthenticatorFilter> mAuthenticatorFilters;
        /**
         * Read by onAllProcessed: when true, a CANCELED outcome from local processing resets the
         * supported message map and starts local processing again instead of reporting the cancel.
         */
        public boolean mRetryOnCancel = false;
        public boolean mShowWhenLocked = false;
        /**
         * Filled from the remote client's responseParams in onRemoteSdkResult or through
         * addAdditionalData. buildResponseTask serializes it into the response's additionalData,
         * but only on success.
         */
        public JsonObject resultAdditionalData;
        public final ActivityProxy mActivityProxy;
        public final Context mContext;
        public final String mCallerPkgName;
        public final boolean mIsLocal;

        /**
         * Creates the JSON object on first use, so it stays null until something is added. Adding
         * the same key twice keeps only the later value.
         */
        public void addAdditionalData(String key, JsonElement data) {
            if (resultAdditionalData == null) {
                resultAdditionalData = new JsonObject();
            }
            resultAdditionalData.add(key, data);
        }

        public UafRequestTask(@NonNull String uafMessage, @NonNull String channelBindings,
                String origin, String callerPkgName, int callingPid, int callingUid,
                Context context, String additionalData, boolean checkPolicy,
                ActivityProxy activityProxy, boolean isLocal) {
            mUafMessage = uafMessage;
            mChannelBindings = channelBindings;
            mAdditionalData = additionalData;
            mOrigin = origin;
            mCallingPid = callingPid;
            mCallingUid = callingUid;
            mCheckPolicy = checkPolicy;
            mActivityProxy = activityProxy;
            mContext = context;
            mCallerPkgName = callerPkgName;
            mIsLocal = isLocal;
        }

        @Override
        @NonNull
        public String toString() {
            // Identifies the caller and the policy-check flag only; the request body is left out.
            return (mCheckPolicy ? "CHECK_POLICY " : "") + "from " + mCallerPkgName + ", PID=" + mCallingPid + ", UID=" + mCallingUid;
        }
    }

    /**
     * The response is null only when buildResponseTask gets neither a response nor an error.
     * returnCode is SUCCESS or the outcome taken from the exception.
     */
    public static class UafResponseTask {
        @Nullable
        public final UAFMessage uafResponseMessage;
        public final Outcome returnCode;

        public UafResponseTask(@Nullable UAFMessage response, @NonNull Outcome returnCode) {
            uafResponseMessage = response;
            this.returnCode = returnCode;
        }

        @Override
        @NonNull
        public String toString() {
            return "Status:" + returnCode;
        }
    }

    /**
     * Stops the timer that processUafRequestAsync started, then hands the result to the caller
     * with a null error. Any failure travels inside the result's returnCode.
     */
    public static void finishRequest(ICompletionCallback<UafResponseTask> callback,
                                     UafResponseTask result, Throwable e) {
        Tabulator.getInstance().endTimer(TAG + ":processUafRequestAsync");
        callback.onComplete(result, null);
    }

    /**
     * Turns an exception into a protocol-shaped reply so the caller still gets one response entry
     * per request entry. The reply holds only the echoed headers, and the exception is encoded
     * into additionalData.
     */
    public static void failRequest(UafRequestTask task,
                                   ICompletionCallback<UafResponseTask> callback,
                                   @NonNull UafException e) {
        Logger.w(TAG, "Error while processing Uaf request: " + e.getMessage());
        UAFMessage response = new UAFMessage();
        // Worked example: the request [{"header":{...},"body":...},{"body":...}] yields
        // [{"header":{...}}]. Entries without a header are dropped, and all other fields are left
        // out.
        JsonArray requests = (JsonArray) JsonParser.parseString(task.mUafMessage);
        JsonArray responses = new JsonArray();
        for (JsonElement _request : requests) {
            JsonObject request = _request.getAsJsonObject();
            JsonElement reqHeader = request.get("header");
            if (reqHeader == null) {
                continue;
            }
            JsonObject responseHeader = new JsonObject();
            responseHeader.add("header", reqHeader);
            responses.add(responseHeader);
        }
        response.uafProtocolMessage = responses.toString();
        response.additionalData = ExceptionEncoder.addExceptionExtension(
                e.getAdditionalData(), e).toString();
        // Unlike finishRequest, this completes the callback before stopping the timer.
        callback.onComplete(new UafResponseTask(response, e.error()), null);
        Tabulator.getInstance().endTimer(TAG + ":processUafRequestAsync");
    }

    /**
     * Asks the out-of-process client for its discovery data. An unavailable proxy or a failed init
     * is reported as null data with no error, so mergeRemoteDiscovery skips this client quietly.
     */
    public static void discoverRemoteAsync(@NonNull ActivityProxy activityProxy,
                                           @NonNull ICompletionCallback<DiscoveryData> callback) {
        IAppSDK appSdkProxy = null;

        try {
            appSdkProxy = new UafAppSDKProxy(IAppSDK.ClientLocation.REMOTE_CLIENT);
        } catch (ClassNotFoundException e) {
            Logger.e(TAG, "Error while getting discovery data (async)", e);
        }

        if (appSdkProxy == null) {
            callback.onComplete(null, null);
            return;
        }

        if (appSdkProxy.init(activityProxy.getApplicationContext()) != ResultType.SUCCESS) {
            callback.onComplete(null, null);
            return;
        }

        FidoIn fidoIn = new FidoIn();
        fidoIn.setCallerActivityProxy(activityProxy);
        fidoIn.uafIntent = UAFIntentType.DISCOVER.name();
        // The reply is decoded asynchronously by onDiscoveryResult.
        appSdkProxy.processAsync(fidoIn, (fidoOut, ex) -> onDiscoveryResult(callback, fidoOut, ex));
    }

    /**
     * Wraps either a serialized response array or an exception into a UafResponseTask. A non-null
     * responseMessage wins and clears e, so the outcome is SUCCESS. When both are null, the result
     * has a null message and a SUCCESS outcome.
     */
    public static UafResponseTask buildResponseTask(UafRequestTask task, String responseMessage, UafException e, OperationHeader.OperationType request) {

        UAFMessage responseUafMessage = null;

        if (responseMessage != null) {
            responseUafMessage = new UAFMessage();
            responseUafMessage.uafProtocolMessage = responseMessage;
            if (task.resultAdditionalData != null) {
                responseUafMessage.additionalData = task.resultAdditionalData.toString();
            } else {
                responseUafMessage.additionalData = null;
            }
            // Clearing e here keeps the error branch below from overwriting a real response and
            // makes the returned outcome SUCCESS.
            e = null;
        }
        // Same header-echo shape as failRequest: one {"header":...} entry per request entry that
        // has a header, plus the exception encoded in additionalData.
        if (e != null) {
            responseUafMessage = new UAFMessage();
            JsonArray requests = (JsonArray) JsonParser.parseString(task.mUafMessage);
            JsonArray responses = new JsonArray();
            for (JsonElement _request : requests) {
                JsonObject requestObject = _request.getAsJsonObject();
                JsonElement reqHeader = requestObject.get("header");
                if (reqHeader == null) {
                    continue;
                }
                JsonObject responseHeader = new JsonObject();
                responseHeader.add("header", reqHeader);
                responses.add(responseHeader);
            }
            responseUafMessage.uafProtocolMessage = responses.toString();
            responseUafMessage.additionalData = ExceptionEncoder.addExceptionExtension(
                    e.getAdditionalData(), e).toString();
        }
        // Conformance logging happens only when an operation type is known. The logged request id
        // from logUafRequest pairs the request with its response.
        if (request != null) {
            String uuid = ConformanceTest.logUafRequest(request.name(), task.mUafMessage);
            ConformanceTest.logResponse(uuid, new Gson().toJson(responseUafMessage));
        }
        return new UafResponseTask(responseUafMessage, e == null ? Outcome.SUCCESS : e.error());
    }

    /**
     * Builds discovery data for the in-process client: the versions known to the version selector,
     * then the authenticators that onAuthenticatorsLoaded turns into entries once
     * AuthenticatorManager delivers them.
     */
    public static void discoverLocalAsync(@NonNull ActivityProxy activityProxy,
                                          @NonNull ICompletionCallback<DiscoveryData> callback) {
        DiscoveryData discoveryData = new DiscoveryData();
        discoveryData.supportedUAFVersions.addAll(UafVersionSelector.FC_VERSION_SET.keySet());
        // Sorts in the reverse of Version's natural ordering before any authenticator data is
        // added.
        Collections.sort(discoveryData.supportedUAFVersions, Collections.reverseOrder());
        AuthenticatorManager.instance(activityProxy).getAuthenticatorsAsync((auths, ex) ->
                onAuthenticatorsLoaded(callback, discoveryData, auths, ex));
    }

    /**
     * A transport error is passed on. A missing reply, a non-SUCCESS status or absent discovery
     * data gives null data with no error. Otherwise the discovery JSON is decoded with Gson.
     */
    public static void onDiscoveryResult(ICompletionCallback<DiscoveryData> callback,
                                         FidoOut out, Throwable e) {
        if (e != null) {
            callback.onComplete(null, e);
        } else if (out == null || out.fidoStatus != ResultType.SUCCESS
                || out.discoveryData == null) {
            callback.onComplete(null, null);
        } else {
            DiscoveryData discoveryData = new Gson().fromJson(out.discoveryData,
                    DiscoveryData.class);
            callback.onComplete(discoveryData, null);
        }
    }

    /**
     * Converts each loaded authenticator into a discovery entry and completes with the filled
     * DiscoveryData. A load error completes with null data and the error.
     */
    public static void onAuthenticatorsLoaded(ICompletionCallback<DiscoveryData> callback,
                                              DiscoveryData discoveryData, List<Authenticator> auths,
                                              Throwable e) {
        if (e != null) {
            callback.onComplete(null, e);
            return;
        }
        for (Authenticator auth : auths) {
            DiscoveryData.Authenticator discoveredAuthnr = new DiscoveryData.Authenticator();
            Logger.i("ConfigReporter", "Authnr: " + auth.getId());
            List<Version> keyProtocols =
                    UafVersionSelector.AS_UPV_SET.get(auth.info.assertionScheme);
            discoveredAuthnr.supportedUAFVersions.addAll(keyProtocols);
            // The entry keeps only the versions that are both allowed for its assertion scheme and
            // reported by its ASM. Example: the scheme allows {1.0, 1.1} and the ASM reports
            // {1.0}, so the entry lists {1.0}. An empty result means the authenticator is left out
            // of the discovery data entirely.
            discoveredAuthnr.supportedUAFVersions.retainAll(auth.info.asmVersions);
            if (discoveredAuthnr.supportedUAFVersions.isEmpty()) continue;

            discoveredAuthnr.title = auth.info.title;
            // Missing or empty titles and descriptions are replaced with fixed placeholder text,
            // so every listed authenticator has both.
            if (discoveredAuthnr.title == null || discoveredAuthnr.title.isEmpty()) {
                discoveredAuthnr.title = "title";
            }

            discoveredAuthnr.aaid = auth.info.aaid;

            discoveredAuthnr.description = auth.info.description;
            if (discoveredAuthnr.description == null || discoveredAuthnr.description.isEmpty()) {
                discoveredAuthnr.description = "description";
            }

            discoveredAuthnr.assertionScheme = auth.info.assertionScheme;
            discoveredAuthnr.authenticationAlgorithm = auth.info.authenticationAlgorithm;
            discoveredAuthnr.attestationTypes = auth.info.attestationTypes;
            discoveredAuthnr.userVerification = auth.info.userVerification;
            discoveredAuthnr.keyProtection = auth.info.keyProtection;
            discoveredAuthnr.matcherProtection = auth.info.matcherProtection;
            discoveredAuthnr.attachmentHint = auth.info.attachmentHint;
            discoveredAuthnr.isSecondFactorOnly = auth.info.isSecondFactorOnly;
            discoveredAuthnr.tcDisplay = auth.info.tcDisplay;
            discoveredAuthnr.tcDisplayContentType = auth.info.tcDisplayContentType;
            discoveredAuthnr.supportedExtensionIDs = auth.info.supportedExtensionIDs;
            discoveredAuthnr.tcDisplayPNGCharacteristics = auth.info.tcDisplayPNGCharacteristics;
            discoveredAuthnr.icon = auth.info.icon;

            // PNG display characteristics are kept only when the content type is null or exactly
            // "image/png"; any other type clears them.
            if (discoveredAuthnr.tcDisplayContentType != null &&
                    !discoveredAuthnr.tcDisplayContentType.equals("image/png")) {
                discoveredAuthnr.tcDisplayPNGCharacteristics = null;
            }

            discoveryData.availableAuthenticators.add(discoveredAuthnr);
        }
        callback.onComplete(discoveryData, null);
    }

    /**
     * Converts the remote SDK reply into either the response string or a UafException for
     * processRemote's caller. On success the caller gets out.fidoResponse, and responseParams may
     * fill task.resultAdditionalData.
     */
    public final void onRemoteSdkResult(ICompletionCallback<String> callback, UafRequestTask task, Gson gson, FidoOut out, Throwable e) {
        String responses;
        UafException error = null;
        if (e != null) {
            // Non-UAF exceptions are replaced by a plain FAILURE so that callers can always read
            // error().
            if (!(e instanceof UafException)) {
                e = new UafException(Outcome.FAILURE);
            }
            callback.onComplete(null, e);
        } else if (out == null) {
            callback.onComplete(null, new UafException(Outcome.FAILURE));
        } else if (out.fidoStatus != ResultType.SUCCESS) {
            String responseParams = out.responseParams;
            if (responseParams != null) {
                try {
                    JsonObject extDetail = gson.fromJson(responseParams, JsonObject.class);
                    JsonArray exts = extDetail.getAsJsonArray("exts");
                    if (exts != null) {
                        Type listOfExt = new TypeToken<List<UAFExtension>>() {
                        }.getType();
                        List<UAFExtension> extList = gson.fromJson(gson.toJsonTree(exts), listOfExt);
                        error = new UafException(out.fidoStatus.getOutcome(), extList);
                        // The authenticators array may be absent, in which case getAsJsonArray
                        // returns null and that null is passed on.
                        if (task.mCheckPolicy) {
                            JsonArray auths = extDetail.getAsJsonArray("authenticators");
                            error.setAcceptedAuthenticators(auths);
                        }
                        callback.onComplete(null, error);
                        return;
                    }
                } catch (JsonSyntaxException | ClassCastException ex) {
                    // Unparseable details: report the plain outcome below
                }
            }
            // Reached when there are no params, no "exts", or unparseable params: only the status
            // outcome is reported.
            callback.onComplete(null, new UafException(out.fidoStatus.getOutcome()));
        } else {
            String responseParams = out.responseParams;
            if (responseParams != null) {
                try {
                    // This is later serialized into the response's additionalData by
                    // buildResponseTask.
                    task.resultAdditionalData = gson.fromJson(responseParams, JsonObject.class);
                } catch (JsonSyntaxException | ClassCastException ex) {
                    // Unparseable additional data is ignored
                }
            }
            responses = out.fidoResponse;
            callback.onComplete(responses, null);
        }
    }

    /**
     * Starts discovery with this client's vendor and the app's version, then fills authenticators
     * and UAF versions by walking the configured client order.
     */
    public void getDiscoveryDataAsync(@NonNull ActivityProxy activityProxy, @NonNull ICompletionCallback<DiscoveryData> discoveryCallback) {
        final DiscoveryData discoveryData = new DiscoveryData();
        discoveryData.clientVendor = "Example Vendor";

        short major = 1;
        short minor = 0;
        try {
            PackageManager man = activityProxy.getApplicationContext().getPackageManager();
            PackageInfo pkginfo = man.getPackageInfo(activityProxy.getApplicationContext().getPackageName(), 0);
            // Only the first two dot-separated parts count, so versionName "3.2.1" gives version
            // 3.2. A missing package or an unparseable version name falls back to 1.0.
            String[] ver = pkginfo.versionName.split("\\.");
            major = Short.parseShort(ver[0]);
            minor = Short.parseShort(ver[1]);
        } catch (PackageManager.NameNotFoundException | NumberFormatException
                | ArrayIndexOutOfBoundsException e) {
            Logger.e(TAG, "Failed on getting valid app version, default 1.0 will be used instead");
            major = 1;
            minor = 0;
        }
        // The version comes from the app package, not from the configuration. mergeRemoteDiscovery
        // may replace it when the order holds a single entry.
        discoveryData.clientVersion = new Version(major, minor);
        discoveryData.availableAuthenticators = new ArrayList<>();
        discoveryData.supportedUAFVersions = new ArrayList<>();

        // The clientOrder config entry must be a JSON array of client type names such as "LOCAL"
        // or "REMOTE"; matching ignores case.
        JsonArray clientOrder = Mfac.Instance().getConfig().get(AppSDKConfig.Key.clientOrder).getAsJsonArray();

        // The size argument is the full order length, which mergeRemoteDiscovery uses to tell
        // whether the remote client is the only one.
        collectDiscoveryData(activityProxy, clientOrder, 0, clientOrder.size(), discoveryData,
                discoveryCallback);
    }

    /**
     * Entry point for a UAF operation. It selects supported messages, runs the client order and
     * completes finalCallback exactly once with a UafResponseTask, either through
     * onClientOrderDone or through failRequest.
     */
    public void processUafRequestAsync(@NonNull UafRequestTask task,
                                       @NonNull ICompletionCallback<UafResponseTask>
                                               finalCallback) {
        final Tabulator tabulator = Tabulator.getInstance();
        tabulator.startTimer(TAG + ":processUafRequestAsync");
        try {
            UafVersionSelector versionSelector = new UafVersionSelector(task);

            final Map<Version, SupportedMessage> messageMap = versionSelector.getSupportedMessageMap();
            final JsonArray clientOrder = Mfac.Instance().getConfig().get(AppSDKConfig.Key.clientOrder).getAsJsonArray();
            // The operation type is read from the first entry of the supported message map.
            OperationHeader.OperationType operation =
                    ((UafMessage) messageMap.values().iterator().next().uafMessage).getOperationType();

            // Single-element arrays act as mutable holders shared by all callbacks in the chain:
            // whether extensions were started, the last successful response, and the error to
            // report.
            boolean[] extensionsProcessed = new boolean[]{false};
            String[] response = new String[]{null};
            // The initial PROTOCOL_ERROR stays in place if no client ever records a result, for
            // example when the client order is empty or contains only unknown types.
            // buildResponseTask then returns a header-echo error reply.
            UafException[] error = new UafException[]{new UafException(Outcome.PROTOCOL_ERROR)};

            processClientOrder(task, versionSelector, messageMap, operation, clientOrder, 0,
                    extensionsProcessed, response, error, (v, e) -> onClientOrderDone(task,
                            finalCallback, tabulator, operation, messageMap, extensionsProcessed,
                            response, error, v, e));
        } catch (UafException e) {
            // Only errors thrown synchronously while setting up are caught here; asynchronous
            // failures arrive through the callbacks.
            failRequest(task, finalCallback, e);
        }
    }


    /**
     * Walks the client order one index at a time. Each step's callback merges that client's data
     * and recurses with index + 1 until the end is reached.
     */
    public final void collectDiscoveryData(
            @NonNull ActivityProxy activityProxy,
            @NonNull JsonArray clientOrder,
            int index,
            int size,
            @NonNull DiscoveryData discoveryData,
            @NonNull ICompletionCallback<DiscoveryData> callback) {
        // Once every entry has been handled, repeated versions are removed, keeping the first
        // occurrence's position. Example: [1.1, 1.0, 1.1] becomes [1.1, 1.0].
        if (index >= clientOrder.size()) {
            ArrayList<Version> uniqueVersions = new ArrayList<>();
            for (Version version : discoveryData.supportedUAFVersions) {
                if (!uniqueVersions.contains(version)) {
                    uniqueVersions.add(version);
                }
            }
            discoveryData.supportedUAFVersions = uniqueVersions;
            callback.onComplete(discoveryData, null);
            return;
        }
        String clientType = clientOrder.get(index).getAsString().toUpperCase();
        switch(clientType) {
            case "LOCAL": {
                discoverLocalAsync(activityProxy, (localData, e) -> mergeLocalDiscovery(discoveryData, activityProxy, clientOrder, index, size, callback, localData, e));
                break;
            }
            case "REMOTE": {
                discoverRemoteAsync(activityProxy, (remoteData, e) -> mergeRemoteDiscovery(discoveryData, size, activityProxy, clientOrder, index, callback, remoteData, e));
                break;
            }
            default: {
                // Unsupported client type: skip it
                collectDiscoveryData(activityProxy, clientOrder, index + 1, size, discoveryData, callback);
                break;
            }
        }
    }

    /**
     * A null localData adds nothing; the error argument is not checked here. Discovery then moves
     * to the next entry.
     */
    public final void mergeLocalDiscovery(@NonNull DiscoveryData discoveryData, @NonNull ActivityProxy activityProxy, @NonNull JsonArray clientOrder, int index, int size, @NonNull ICompletionCallback<DiscoveryData> callback, DiscoveryData localData, Throwable e) {
        if (localData != null) {
            discoveryData.availableAuthenticators.addAll(localData.availableAuthenticators);
            discoveryData.supportedUAFVersions.addAll(localData.supportedUAFVersions);
        }
        collectDiscoveryData(activityProxy, clientOrder, index + 1, size, discoveryData, callback);
    }

    /**
     * Data from the remote client is merged only when it arrives without an error; otherwise the
     * entry is skipped and discovery continues.
     */
    public final void mergeRemoteDiscovery(@NonNull DiscoveryData discoveryData, int size, @NonNull ActivityProxy activityProxy, @NonNull JsonArray clientOrder, int index, @NonNull ICompletionCallback<DiscoveryData> callback, DiscoveryData remoteData, Throwable e) {
        if (e == null && remoteData != null) {
            discoveryData.availableAuthenticators.addAll(remoteData.availableAuthenticators);
            discoveryData.supportedUAFVersions.addAll(remoteData.supportedUAFVersions);
            // When the remote client is the only configured entry, its vendor and version replace
            // this client's values.
            if (size == 1) {
                discoveryData.clientVendor = remoteData.clientVendor;
                discoveryData.clientVersion = remoteData.clientVersion;
            }
        }
        collectDiscoveryData(activityProxy, clientOrder, index + 1, size, discoveryData, callback);
    }

    /**
     * Runs the client at clientIndex and decides, through the result callbacks, whether to move on
     * to the next one. callback fires once the chain stops or runs past the end of the order, and
     * the outcome is left in the response and error holders.
     */
    public final void processClientOrder(
            @NonNull UafRequestTask task,
            @NonNull UafVersionSelector versionSelector,
            @NonNull Map<Version, SupportedMessage> messageMap,
            @NonNull OperationHeader.OperationType operation,
            @NonNull JsonArray clientOrder,
            int clientIndex,
            @NonNull boolean[] extensionsProcessed,
            @NonNull String[] response,
            @NonNull UafException[] error,
            @NonNull ICompletionCallback<Void> callback
    ) {
        Tabulator tabulator = Tabulator.getInstance();

        if (clientIndex >= clientOrder.size()) {
            callback.onComplete(null, null);
            return;
        }


        input:
        {
            // For deregistration, retry starts true, so every client in the order is tried even
            // after a success. Other operations move on only after retryable failures.
            boolean retry = (operation == OperationHeader.OperationType.Dereg);
            String clientType = clientOrder.get(clientIndex).getAsString().toUpperCase();

            switch(clientType) {
                case "LOCAL": {
                    // The first LOCAL visit starts extension processing on the first supported
                    // message before local processing. The flag is set only if a manager came
                    // back, so a later LOCAL entry would start extensions again.
                    if (!extensionsProcessed[0]) {
                        SupportedMessage message = messageMap.values().iterator().next();
                        message.uafEngine.startExtensionProcessing(task, message.uafMessage,
                                (out, e) -> onExtensionsStarted(callback, message,
                                        extensionsProcessed, task, versionSelector, tabulator,
                                        retry, clientIndex, clientType, error, response, messageMap,
                                        operation, clientOrder, out, e));
                    } else {
                        getAvailableMessages(task, versionSelector,
                                (s, throwable) -> onLocalClientResult(
                                        tabulator, retry, clientIndex, clientType,
                                        error, response, task, versionSelector,
                                        messageMap, operation, clientOrder, extensionsProcessed,
                                        callback, s, throwable));
                        break input;
                    }
                    break;
                }
                case "REMOTE": {
                    // The remote client receives the whole request; its result is handled by
                    // onRemoteClientResult.
                    processRemote(task, versionSelector, (s, e) -> onRemoteClientResult(
                            tabulator, retry, clientIndex, error, response, task,
                            versionSelector, messageMap, operation, clientOrder,
                            extensionsProcessed, callback, s, e));
                    break input;
                }
                default: {
                    // Unknown client types are skipped without touching the shared holders.
                    processClientOrder(task, versionSelector, messageMap, operation, clientOrder,
                            clientIndex + 1, extensionsProcessed, response, error, callback);
                    break input;
                }
            }
        }
    }

    /**
     * Asks the version selector for the messages that can be handled locally, then processes them
     * in order, collecting their responses into one JSON array string.
     */
    public final void getAvailableMessages(
            UafRequestTask task,
            UafVersionSelector versionSelector,
            ICompletionCallback<String> finalCallback
    ) {
        final Tabulator tabulator = Tabulator.getInstance();
        final JsonArray resultMessages = new JsonArray();
        // A fresh result array is made on each call, so a retry after a cancel drops responses
        // from the canceled attempt.
        versionSelector.getAvailableMessagesAsync((messageList, error) ->
                onMessagesAvailable(tabulator, finalCallback, task,
                        resultMessages, versionSelector, messageList, error));
    }

    public final void onMessagesAvailable(
            Tabulator tabulator,
            ICompletionCallback<String> finalCallback,
            UafRequestTask task,
            JsonArray resultMessages,
            UafVersionSelector versionSelector,
            List<SupportedMessage> messageList,
            Throwable error1
    ) {
        // Restores the Tabulator instance captured when getAvailableMessages ran, before this
        // callback does anything else.
        Tabulator.setInstance(tabulator);
        if (error1 != null) {
            finalCallback.onComplete(null, error1);
        } else {
            processMessages(task, messageList, 0, resultMessages, (v, e1) -> onAllProcessed(
                    tabulator, task, versionSelector, finalCallback, resultMessages,
                    v, e1));
        }
    }

    /**
     * Final step of local processing. Success yields the collected responses as a JSON array
     * string, and errors are passed on, except CANCELED.
     */
    public final void onAllProcessed(
            Tabulator tabulator,
            UafRequestTask task,
            UafVersionSelector versionSelector,
            ICompletionCallback<String> finalCallback,
            JsonArray resultMessages,
            Void v, Throwable e1) {
        Tabulator.setInstance(tabulator);
        if (e1 != null) {
            if (e1 instanceof UafException &&
                    ((UafException) e1).error().equals(Outcome.CANCELED)) {
                // With mRetryOnCancel set, a cancel restarts local processing with a reset message
                // map, and this repeats for as long as each attempt is canceled. Without it, a new
                // CANCELED exception that carries no extensions is reported.
                if (task.mRetryOnCancel) {
                    versionSelector.resetSupportedMessageMap();
                    getAvailableMessages(task,
                            versionSelector, finalCallback);
                } else {
                    finalCallback.onComplete(null, new UafException(
                            Outcome.CANCELED, (List<UAFExtension>) null));
                }
            } else {
                finalCallback.onComplete(null, e1);
            }
        } else {
            finalCallback.onComplete(resultMessages.toString(), null);
        }
    }

    /**
     * Handles the local result that follows extension start-up. It records success or failure in
     * the shared holders, then either tries the next client or ends the chain.
     */
    public final void onLocalClientOutcome(
            Tabulator tabulator,
            boolean retry,
            int clientIndex,
            String clientType,
            UafException[] error,
            String[] response,
            UafRequestTask task,
            UafVersionSelector versionSelector,
            Map<Version, SupportedMessage> messageMap,
            OperationHeader.OperationType operation,
            JsonArray clientOrder,
            boolean[] extensionsProcessed,
            ICompletionCallback<Void> callback,
            String s,
            Throwable throwable) {
        Tabulator.setInstance(tabulator);
        if (throwable != null) {
            Logger.i(TAG, "LOCAL client processing failed.", throwable);
            UafException e;
            if (throwable instanceof UafException) {
                e = (UafException) throwable;
            } else {
                e = new UafException(Outcome.FAILURE);
            }
            // A local failure always replaces the recorded error; failures from other clients do
            // so only at index 0.
            if (clientIndex == 0 || "LOCAL".equalsIgnoreCase(clientType)) {
                error[0] = e;
            }
            // NO_MATCH, NOT_INSTALLED and NOT_COMPATIBLE let the next client try. Any other
            // failure ends the chain unless retry was already true for deregistration.
            retry |= (e.error().equals(Outcome.NO_MATCH) ||
                    e.error().equals(Outcome.NOT_INSTALLED) ||
                    e.error().equals(Outcome.NOT_COMPATIBLE));
        } else {
            // On success the response is kept and the error cleared. Under deregistration a later
            // failure can set the error again, but buildResponseTask still prefers the kept
            // response.
            response[0] = s;
            error[0] = null;
        }
        if (retry) {
            processClientOrder(task, versionSelector, messageMap, operation, clientOrder,
                    clientIndex + 1, extensionsProcessed, response, error, callback);
        } else {
            callback.onComplete(null, null);
        }
    }

    /**
     * Handles the local result when extensions were already started by an earlier LOCAL entry. The
     * shared holders and the choice of next step follow the same rules as onLocalClientOutcome.
     */
    public final void onLocalClientResult(
            Tabulator tabulator,
            boolean retry,
            int clientIndex,
            String clientType,
            UafException[] error,
            String[] response,
            UafRequestTask task,
            UafVersionSelector versionSelector,
            Map<Version, SupportedMessage> messageMap,
            OperationHeader.OperationType operation,
            JsonArray clientOrder,
            boolean[] extensionsProcessed,
            ICompletionCallback<Void> callback,
            String s,
            Throwable throwable) {
        Tabulator.setInstance(tabulator);
        if (throwable != null) {
            Logger.i(TAG, "LOCAL client processing failed.", throwable);
            UafException e;
            if (throwable instanceof UafException) {
                e = (UafException) throwable;
            } else {
                e = new UafException(Outcome.FAILURE);
            }
            if (clientIndex == 0 || "LOCAL".equalsIgnoreCase(clientType)) {
                error[0] = e;
            }
            retry |= (e.error().equals(Outcome.NO_MATCH) ||
                    e.error().equals(Outcome.NOT_INSTALLED) ||
                    e.error().equals(Outcome.NOT_COMPATIBLE));
        } else {
            response[0] = s;
            error[0] = null;
        }
        if (retry) {
            processClientOrder(task, versionSelector, messageMap, operation, clientOrder,
                    clientIndex + 1, extensionsProcessed, response, error, callback);
        } else {
            callback.onComplete(null, null);
        }
    }

    /**
     * Sends all supported messages to the out-of-process client in one request. A missing proxy
     * gives NOT_INSTALLED, a failed init gives the init outcome, and bad channel bindings give
     * PROTOCOL_ERROR.
     */
    public final void processRemote(UafRequestTask task, UafVersionSelector versionSelector, ICompletionCallback<String> callback) {
        IAppSDK appSdkProxy = null;
        try {
            appSdkProxy = new UafAppSDKProxy(IAppSDK.ClientLocation.REMOTE_CLIENT);
        } catch (ClassNotFoundException e) {
            Logger.e(TAG, "Error while processing Uaf request (async)", e);
        }
        if (appSdkProxy == null) {
            callback.onComplete(null, new UafException(Outcome.NOT_INSTALLED));
            return;
        }
        ResultType initResult = appSdkProxy.init(task.mContext);
        if (initResult != ResultType.SUCCESS) {
            callback.onComplete(null, new UafException(initResult.getOutcome()));
            return;
        }

        // Every version of the message goes into one JSON array, so the remote client receives all
        // of them together.
        final JsonArray resultMessages = new JsonArray();
        Map<Version, SupportedMessage> messageMap = versionSelector.getSupportedMessageMap();
        Gson gson = new Gson();
        for (SupportedMessage message : messageMap.values()) {
            resultMessages.add(gson.toJsonTree(message.uafMessage));
        }

        FidoIn fidoIn = new FidoIn();
        try {
            // The channel bindings must decode as a JSON object of string values.
            Type typeOf = new TypeToken<Map<String, String>>() { }.getType();
            fidoIn.channelBindings = gson.fromJson(task.mChannelBindings, typeOf);
        } catch (JsonSyntaxException e) {
            Logger.e(TAG, "Failed to parse channel bindings", e);
            callback.onComplete(null, new UafException(Outcome.PROTOCOL_ERROR));
            return;
        }
        fidoIn.checkPolicyOnly = task.mCheckPolicy;
        fidoIn.setCallerActivityProxy(task.mActivityProxy);
        fidoIn.fidoRequest = resultMessages.toString();
        // A policy check uses the CHECK_POLICY intent and sets checkPolicyOnly; every other
        // request is a normal UAF operation.
        fidoIn.uafIntent = task.mCheckPolicy ? UAFIntentType.CHECK_POLICY.name() :
                UAFIntentType.UAF_OPERATION.name();

        appSdkProxy.processAsync(fidoIn, (out, e) -> onRemoteSdkResult(callback, task, gson, out, e));
    }

    /**
     * Handles the remote client's result with the same shared holders and retry rule as the local
     * handlers.
     */
    public final void onRemoteClientResult(
            Tabulator tabulator,
            boolean retry,
            int clientIndex,
            UafException[] error,
            String[] response,
            UafRequestTask task,
            UafVersionSelector versionSelector,
            Map<Version, SupportedMessage> messageMap,
            OperationHeader.OperationType operation,
            JsonArray clientOrder,
            boolean[] extensionsProcessed,
            ICompletionCallback<Void> callback,
            String s,
            Throwable throwable
    ) {
        Tabulator.setInstance(tabulator);
        if (throwable != null) {
            Logger.i(TAG, "REMOTE client processing failed.", throwable);
            UafException e;
            if (throwable instanceof UafException) {
                e = (UafException) throwable;
            } else {
                e = new UafException(Outcome.FAILURE);
            }
            // A remote failure is recorded only when the remote client is first in the order, so a
            // later remote failure does not hide an earlier local error.
            if (clientIndex == 0) {
                error[0] = e;
            }
            retry |= (e.error().equals(Outcome.NO_MATCH) ||
                    e.error().equals(Outcome.NOT_INSTALLED) ||
                    e.error().equals(Outcome.NOT_COMPATIBLE));
        } else {
            response[0] = s;
            error[0] = null;
        }
        if (retry) {
            processClientOrder(task, versionSelector, messageMap, operation, clientOrder,
                    clientIndex + 1, extensionsProcessed, response, error, callback);
        } else {
            callback.onComplete(null, null);
        }
    }

    /**
     * Processes the messages one after another through callbacks, index i first. A message starts
     * only after the previous one has finished, and the first error stops the run.
     */
    public final void processMessages(
            UafRequestTask task,
            List<SupportedMessage> messages,
            int i, JsonArray responses,
            ICompletionCallback<Void> finalCallback
    ) {
        final Tabulator tabulator = Tabulator.getInstance();
        if (i >= messages.size()) {
            finalCallback.onComplete(null, null);
            return;
        }
        SupportedMessage message = messages.get(i);
        message.uafEngine.processAsync(task, message.uafMessage, message.authenticators,
                (response, e) ->
                        onMessageProcessed(tabulator, finalCallback, responses, task,
                        messages, i, response, e));
    }

    /**
     * Null responses add nothing to the array, so the result can hold fewer entries than there
     * were messages.
     */
    public final void onMessageProcessed(
            Tabulator tabulator,
            ICompletionCallback<Void> finalCallback,
            JsonArray responses,
            UafRequestTask task,
            List<SupportedMessage> messages,
            int i, JsonElement response,
            Throwable e) {
        Tabulator.setInstance(tabulator);
        if (e != null) {
            finalCallback.onComplete(null, e);
            return;
        }
        if (response != null) {
            responses.add(response);
        }
        processMessages(task, messages, i + 1, responses, finalCallback);
    }

    /**
     * Produces the final UafResponseTask. When extension processing was started and there is a
     * response, the response entry of the first version with an extension manager is completed
     * asynchronously before the reply is built. In every other case the response and error are
     * passed straight to buildResponseTask.
     */
    public final void finishExtensions(
            UafRequestTask task, OperationHeader.OperationType operation,
            Map<Version, SupportedMessage> messages,
            boolean extensionsProcessed,
            String response,
            UafException error,
            ICompletionCallback<UafResponseTask> callback
    ) {
        final Tabulator tabulator = Tabulator.getInstance();
        String resultResponse = response;
        UafException resultError = error;
        if (response != null) {
            if (extensionsProcessed) {
                try {
                    final JsonArray responses = new JsonArray();
                    try {
                        JsonObject pendingRequest = null;
                        SupportedMessage pendingMessage = null;
                        final JsonArray tail = new JsonArray();
                        final JsonArray requests = (JsonArray) JsonParser.parseString(response);
                        for (JsonElement _request : requests) {
                            JsonObject request = _request.getAsJsonObject();
                            JsonElement reqHeader = request.get("header");
                            // Each response entry needs an object header with a valid upv.
                            // Otherwise the whole reply becomes a PROTOCOL_ERROR.
                            if (reqHeader == null || !reqHeader.isJsonObject()) {
                                throw new UafException(Outcome.PROTOCOL_ERROR, "Invalid response header.");
                            }
                            Gson gson = new Gson();
                            Version upv = gson.fromJson(reqHeader.getAsJsonObject().get("upv"), Version.class);
                            if (upv == null || !upv.isValid()) {
                                throw new UafException(Outcome.PROTOCOL_ERROR, "Invalid UPV.");
                            }
                            SupportedMessage message = messages.get(upv);
                            // Entries are split around the first entry whose version has an
                            // extension manager. Example: for [A, B, C] with only B's version
                            // having one, responses holds [A], B is pending and tail holds [C].
                            if (pendingMessage != null) {
                                tail.add(request);
                            } else if (message == null || message.extensionManager == null) {
                                responses.add(request);
                            } else {
                                pendingRequest = request;
                                pendingMessage = message;
                            }
                        }
                        if (pendingMessage != null) {
                            // The extensions of the first message with an extension manager
                            // complete its response asynchronously. onExtensionFinished then
                            // completes the request with the entries before it, this one and the
                            // entries after it, in their original order.
                            pendingMessage.uafEngine.finishExtensionProcessingAsync(
                                    pendingRequest, pendingMessage.extensionManager,
                                    (out, e1) -> {
                                        // Continuing the example, responses becomes [A, B', C].
                                        // The last entry, C, is then removed and passed as out, so
                                        // onExtensionFinished appends it back and the order [A,
                                        // B', C] is kept.
                                        if (e1 == null) {
                                            responses.add(out);
                                            responses.addAll(tail);
                                            // onExtensionFinished appends the last entry itself.
                                            out = responses.remove(responses.size() - 1);
                                        }
                                        onExtensionFinished(tabulator, task, callback,
                                                responses, error, operation, out, e1);
                                    });
                            return;
                        }
                    } catch (JsonParseException e) {
                        Logger.e(TAG, "Failed to parse json", e);
                        // Parse errors are turned into a UafException so the catch below reports
                        // them as a protocol error.
                        throw new UafException(Outcome.PROTOCOL_ERROR);
                    }
                    resultResponse = responses.toString();
                } catch (UafException e) {
                    resultError = e;
                    Logger.w(TAG, "Error while injecting extension results: " + e.getMessage());
                    resultResponse = null;
                }
            }
        }

        // Reached when no entry needed extension completion. If the checks above failed, the reply
        // carries the error instead of the response.
        UafResponseTask responseTask = buildResponseTask(task, resultResponse, resultError, operation);

        Tabulator.getInstance().endTimer(TAG + ":processUafRequestAsync");
        callback.onComplete(responseTask, null);
    }

    /**
     * Completes the request after extension processing has finished one response entry. Any
     * failure there becomes a header-echo PROTOCOL_ERROR reply, whatever the cause.
     */
    public final void onExtensionFinished(
            Tabulator tabulator,
            UafRequestTask task,
            ICompletionCallback<UafResponseTask> callback,
            JsonArray responses,
            UafException error,
            OperationHeader.OperationType operation,
            JsonElement out,
            Throwable e1) {
        Tabulator.setInstance(tabulator);
        if (e1 != null) {
            failRequest(task, callback,
                    new UafException(Outcome.PROTOCOL_ERROR));
            return;
        }
        // Appends the last entry that finishExtensions held back, then builds the reply. Because
        // the response is non-null, the outcome is SUCCESS.
        responses.add(out);
        UafResponseTask responseTask =
                buildResponseTask(task, responses.toString(),
                        error, operation);
        Tabulator.getInstance()
                .endTimer(TAG + ":processUafRequestAsync");
        callback.onComplete(responseTask, null);
    }

    /**
     * Continues a LOCAL entry once extension processing has started. A start-up error ends the
     * client chain with that error, which onClientOrderDone turns into failRequest.
     */
    public final void onExtensionsStarted(
            ICompletionCallback<Void> callback,
            SupportedMessage message,
            boolean[] extensionsProcessed,
            UafRequestTask task,
            UafVersionSelector versionSelector,
            Tabulator tabulator,
            boolean retry,
            int clientIndex,
            String clientType,
            UafException[] error,
            String[] response,
            Map<Version, SupportedMessage> messageMap,
            OperationHeader.OperationType operation,
            JsonArray clientOrder,
            ExtensionManager out,
            Throwable e) {
        if (e != null) {
            callback.onComplete(null, e);
            return;
        }
        message.extensionManager = out;
        // The manager is stored on the message even when it is null. The flag is set only when one
        // exists, so finishExtensions only looks for entries to complete after a manager was
        // returned.
        if (out != null) {
            extensionsProcessed[0] = true;
        }
        getAvailableMessages(task, versionSelector,
                (s, throwable) -> onLocalClientOutcome(tabulator, retry, clientIndex,
                        clientType, error, response, task, versionSelector,
                        messageMap, operation, clientOrder,
                        extensionsProcessed, callback, s,
                        throwable));
    }

    /**
     * Runs when the client order chain stops. An error, which comes only from extension start-up,
     * fails the request. Otherwise the shared holders are passed to finishExtensions, and
     * finishRequest stops the timer and completes the caller.
     */
    public final void onClientOrderDone(
            UafRequestTask task,
            ICompletionCallback<UafResponseTask> callback,
            Tabulator tabulator,
            OperationHeader.OperationType operation,
            Map<Version, SupportedMessage> messageMap,
            boolean[] extensionsProcessed,
            String[] response,
            UafException[] error,
            Void status,
            Throwable throwable) {
        if (throwable != null) {
            failRequest(task, callback, throwable instanceof UafException
                    ? (UafException) throwable : new UafException(Outcome.FAILURE));
        } else {
            Tabulator.setInstance(tabulator);
            finishExtensions(task, operation, messageMap,
                    extensionsProcessed[0], response[0],
                    error[0], (responseTask, e) ->
                            finishRequest(callback, responseTask, e));
        }
    }
}
