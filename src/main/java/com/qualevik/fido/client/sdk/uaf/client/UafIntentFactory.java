package com.qualevik.fido.client.sdk.uaf.client;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the intents of the FIDO UAF Android intent API sent to another app's FIDO client.
 */
public class UafIntentFactory {

    public static final String ACTION = "org.fidoalliance.intent.FIDO_OPERATION";
    public static final String MIME_TYPE = "application/fido.uaf_client+json";

    public static final String EXTRA_INTENT_TYPE = "UAFIntentType";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_RESPONSE_CODE = "responseCode";
    public static final String EXTRA_ORIGIN = "origin";

    private UafIntentFactory() {
    }

    /** A DISCOVER intent: the client answers with its discovery data. */
    public static Intent create() {
        return baseIntent("DISCOVER");
    }

    /** A UAF_OPERATION intent carrying the UAF message as received from the server. */
    public static Intent createIntent(UafMessageType type, String uafProtocolMessage) {
        Intent intent = baseIntent("UAF_OPERATION");
        intent.putExtra(EXTRA_MESSAGE, wrapMessage(uafProtocolMessage));
        return intent;
    }

    /**
     * A UAF_OPERATION_COMPLETION_STATUS intent: tells the client how the server answered its
     * response.
     *
     * @param origin the caller's origin, or null for none
     */
    public static Intent createIntent(String uafResponse, short responseCode, String origin) {
        Intent intent = baseIntent("UAF_OPERATION_COMPLETION_STATUS");
        intent.putExtra(EXTRA_MESSAGE, wrapMessage(uafResponse));
        intent.putExtra(EXTRA_RESPONSE_CODE, responseCode);
        if (origin != null) {
            intent.putExtra(EXTRA_ORIGIN, origin);
        }
        return intent;
    }

    private static Intent baseIntent(String intentType) {
        Intent intent = new Intent(ACTION);
        intent.setType(MIME_TYPE);
        intent.putExtra(EXTRA_INTENT_TYPE, intentType);
        return intent;
    }

    /** The UAFMessage dictionary: {"uafProtocolMessage": message}. */
    private static String wrapMessage(String uafProtocolMessage) {
        try {
            return new JSONObject().put("uafProtocolMessage", uafProtocolMessage).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
