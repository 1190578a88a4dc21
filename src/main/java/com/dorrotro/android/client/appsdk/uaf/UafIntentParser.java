/*
 * Turns the result Intent of a UAF client into a FidoOut. The errorCode extra becomes the status.
 * A discovery result yields the discovery data, and any other result yields the protocol message
 * and additional data parsed from the "message" JSON.
 */
package com.dorrotro.android.client.appsdk.uaf;

import android.content.Intent;

import com.dorrotro.android.client.appsdk.FidoOut;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.utils.Outcome;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.fidoalliance.intent.api.UAFIntentType;
import org.fidoalliance.uaf.client.UAFMessage;

/**
 * Reads the result intent of a UAF client: the error code, and the UAF response message (or the
 * discovery data for a discovery).
 */
public final class UafIntentParser {

    private UafIntentParser() {
    }

    public static FidoOut parseUafResponseIntent(Intent intent) {
        FidoOut out = new FidoOut();
        if (intent == null) {
            out.fidoStatus = ResultType.FAILURE;
            return out;
        }
        // A missing errorCode extra defaults to the FAILURE code, so an intent without one is
        // reported as a failure rather than a success.
        short errorCode = intent.getShortExtra("errorCode", Outcome.FAILURE.getUafErrorCode());
        out.fidoStatus = ResultType.fromOutcome(Outcome.fromUafErrorCode(errorCode));
        if (UAFIntentType.DISCOVER_RESULT.name().equals(intent.getStringExtra("UAFIntentType"))) {
            out.discoveryData = intent.getStringExtra("discoveryData");
            return out;
        }
        String message = intent.getStringExtra("message");
        if (message != null) {
            try {
                UAFMessage uafMessage = new Gson().fromJson(message, UAFMessage.class);
                if (uafMessage != null) {
                    out.fidoResponse = uafMessage.uafProtocolMessage;
                    out.responseParams = uafMessage.additionalData;
                }
            } catch (JsonParseException e) {
                // Malformed message JSON replaces the status taken from errorCode with
                // PROTOCOL_ERROR, even when the client reported success.
                out.fidoStatus = ResultType.PROTOCOL_ERROR;
            }
        }
        return out;
    }
}
