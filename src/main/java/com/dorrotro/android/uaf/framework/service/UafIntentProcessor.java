/*
 * Dispatches a UAF intent by its "UAFIntentType" extra and answers each case through the callback
 * with a result Intent. DISCOVER and the two message types run UafProcessor asynchronously and
 * turn its result or exception into an "errorCode", adding the Gson JSON of the data when it
 * succeeds. CHECK_POLICY and UAF_OPERATION share one path that differs only in the checkPolicy
 * flag and the result type. In every branch the callback's error argument is null, and failures
 * are reported only through "errorCode".
 */
package com.dorrotro.android.uaf.framework.service;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;

import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.ICompletionCallback;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.Outcome;
import com.garletra.android.framework.service.Mfac;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.fidoalliance.intent.api.UAFIntentType;
import org.fidoalliance.uaf.client.UAFMessage;

/**
 * The UAF client's intent front end (FIDO UAF Android intent API): reads a DISCOVER, CHECK_POLICY,
 * UAF_OPERATION or UAF_OPERATION_COMPLETION_STATUS intent, runs it through UafProcessor and
 * answers with the matching result intent ("UAFIntentType", "errorCode", and "discoveryData" or
 * "message").
 */
public class UafIntentProcessor {

    private static final String TAG = "UafIntentProcessor";

    public UafIntentProcessor() {
    }

    /**
     * @param isLocal true when the request comes from this application's own App SDK, false when
     *                another application sent the intent.
     */
    public void processIntentAsync(Intent intent, Context context, ActivityProxy activityProxy,
                                   boolean isLocal, ICompletionCallback<Intent> callback) {
        // Repeated calls keep the first context that was bound, so this only matters on the first
        // intent in the process.
        Mfac.Instance().init(context);
        // A null intent gives a null type, which matches no branch and ends as PROTOCOL_ERROR.
        String type = intent == null ? null : intent.getStringExtra("UAFIntentType");
        Logger.i(TAG, "UAF intent " + type + (isLocal ? " (local)" : ""));

        if (UAFIntentType.DISCOVER.name().equals(type)) {
            new UafProcessor().getDiscoveryDataAsync(activityProxy, (discoveryData, e) -> {
                Intent result = newResultIntent(UAFIntentType.DISCOVER_RESULT);
                // A null result with no exception still fails: outcomeOf(null) yields FAILURE.
                if (e != null || discoveryData == null) {
                    Logger.e(TAG, "Discovery failed", e);
                    result.putExtra("errorCode", outcomeOf(e).getUafErrorCode());
                } else {
                    result.putExtra("errorCode", Outcome.SUCCESS.getUafErrorCode());
                    result.putExtra("discoveryData", new Gson().toJson(discoveryData));
                }
                callback.onComplete(result, null);
            });
            return;
        }

        // Both message types are parsed the same way; checkPolicy is passed to the task and also
        // chooses CHECK_POLICY_RESULT over UAF_OPERATION_RESULT.
        boolean checkPolicy = UAFIntentType.CHECK_POLICY.name().equals(type);
        if (checkPolicy || UAFIntentType.UAF_OPERATION.name().equals(type)) {
            final UAFIntentType resultType = checkPolicy ? UAFIntentType.CHECK_POLICY_RESULT : UAFIntentType.UAF_OPERATION_RESULT;
            UAFMessage uafMessage;
            try {
                // Gson returns null for a missing "message" extra and throws a JsonParseException
                // subtype for malformed JSON, so both cases reach the PROTOCOL_ERROR answer below.
                uafMessage = new Gson().fromJson(intent.getStringExtra("message"), UAFMessage.class);
            } catch (JsonParseException e) {
                uafMessage = null;
            }
            if (uafMessage == null || uafMessage.uafProtocolMessage == null) {
                callback.onComplete(errorIntent(resultType, Outcome.PROTOCOL_ERROR), null);
                return;
            }
            String channelBindings = intent.getStringExtra("channelBindings");
            // A local request is attributed to this app's own package; any other request takes the
            // calling package reported by the activity proxy.
            String callerPkgName = isLocal ? context.getPackageName() : activityProxy.getCallingPackage();
            UafProcessor.UafRequestTask task = new UafProcessor.UafRequestTask(
                    uafMessage.uafProtocolMessage,
                    channelBindings,
                    intent.getStringExtra("origin"),
                    callerPkgName,
                    Binder.getCallingPid(),
                    Binder.getCallingUid(),
                    context,
                    uafMessage.additionalData,
                    checkPolicy,
                    activityProxy,
                    isLocal);
            Logger.d(TAG, "Request " + task);
            new UafProcessor().processUafRequestAsync(task, (response, e) -> {
                Intent result = newResultIntent(resultType);
                // An exception wins over any response, and a null response without an exception
                // maps to FAILURE.
                if (e != null || response == null) {
                    result.putExtra("errorCode", outcomeOf(e).getUafErrorCode());
                } else {
                    // The response's own return code is reported even when it is not success, and
                    // "message" is added only when a response message exists.
                    result.putExtra("errorCode", response.returnCode.getUafErrorCode());
                    if (response.uafResponseMessage != null) {
                        result.putExtra("message", new Gson().toJson(response.uafResponseMessage));
                    }
                }
                callback.onComplete(result, null);
            });
            return;
        }

        if (UAFIntentType.UAF_OPERATION_COMPLETION_STATUS.name().equals(type)) {
            // The server's verdict on the last operation: nothing is kept, it is acknowledged.
            Logger.i(TAG, "Completion status " + intent.getShortExtra("responseCode", (short) 0));
            // This result has only an "errorCode" extra, with no "UAFIntentType".
            Intent result = new Intent();
            result.putExtra("errorCode", Outcome.SUCCESS.getUafErrorCode());
            callback.onComplete(result, null);
            return;
        }

        Logger.w(TAG, "Unknown UAF intent type " + type);
        Intent result = new Intent();
        // Unknown types, including a null type, are answered with PROTOCOL_ERROR rather than being
        // dropped.
        result.putExtra("errorCode", Outcome.PROTOCOL_ERROR.getUafErrorCode());
        callback.onComplete(result, null);
    }

    /**
     * Every result built here starts with the intent type, so callers add only the error code and
     * payload.
     */
    private static Intent newResultIntent(UAFIntentType type) {
        Intent result = new Intent();
        result.putExtra("UAFIntentType", type.name());
        return result;
    }

    private static Intent errorIntent(UAFIntentType type, Outcome outcome) {
        Intent result = newResultIntent(type);
        result.putExtra("errorCode", outcome.getUafErrorCode());
        return result;
    }

    /**
     * A UafException carries its own Outcome; null and any other Throwable become FAILURE.
     */
    private static Outcome outcomeOf(Throwable e) {
        if (e instanceof com.garletra.uaf.ver0100.types.UafException) {
            return ((com.garletra.uaf.ver0100.types.UafException) e).error();
        }
        return Outcome.FAILURE;
    }
}
