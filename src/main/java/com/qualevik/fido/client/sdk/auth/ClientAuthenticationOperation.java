/*
 * Hands the session's current authentication request to another app's UAF client and turns its
 * reply into per-authenticator results. process stores the session and callback, wraps the one
 * current request in a JSON array and starts UafClientAuthenticateActivity. Before starting the
 * activity it registers this object with AsmResultSender, through which the reply arrives later.
 * onAsmResult keeps only the assertions whose AAID belongs to the operation and reports them under
 * the session index, while onAsmError passes the client's error on. process must run first, since
 * both callbacks read the fields it sets.
 */
package com.qualevik.fido.client.sdk.auth;

import android.content.Intent;

import com.qualevik.fido.client.sdk.authenticator.AuthenticatorResults;
import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.context.SdkContext;
import com.qualevik.fido.client.sdk.exception.UafProcessingException;
import com.qualevik.fido.client.sdk.logging.SdkLogger;
import com.qualevik.fido.client.sdk.manager.AbstractOperation;
import com.qualevik.fido.client.sdk.manager.AuthenticationOperation;
import com.qualevik.fido.client.sdk.manager.AuthenticatorOperations;
import com.qualevik.fido.client.sdk.manager.ProtocolSession;
import com.qualevik.fido.client.sdk.model.AuthenticationRequest;
import com.qualevik.fido.client.sdk.model.AuthenticationResponse;
import com.qualevik.fido.client.sdk.model.AuthenticatorSignAssertion;
import com.qualevik.fido.client.sdk.tlv.ByteBufferReader;
import com.qualevik.fido.client.sdk.tlv.ParsedMessage;
import com.qualevik.fido.client.sdk.tlv.TlvTag;
import com.qualevik.fido.client.sdk.tlv.UafMessageParser;
import com.qualevik.fido.client.sdk.uaf.UafMessageUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Authentication on the authenticators of another app's FIDO client: the authentication request
 * goes to the client as a UAF message through {@link UafClientAuthenticateActivity}; the
 * assertions of its authentication response whose AAID belongs to the operation are the results.
 */
public class ClientAuthenticationOperation extends AbstractOperation
        implements AuthenticationOperation, AsmResultSender.Listener {

    /**
     * Used both to write the request JSON and to read the client's reply.
     */
    private final Gson gson = new Gson();
    /**
     * Set by process and read when AsmResultSender calls back after the activity finishes; a
     * second process call on this object replaces it and the callback.
     */
    private ProtocolSession session;
    private AuthenticationCallback callback;

    @Override
    public void process(AuthenticatorOperations operations, ProtocolSession session, AuthenticationCallback callback) {
        this.session = session;
        this.callback = callback;
        // A UafProcessingException from setting the operation or reading the current request is
        // reported with its own error; any other throwable becomes UNEXPECTED_ERROR.
        try {
            setOperation(operations);
            AuthenticationRequest request = (AuthenticationRequest) session.currentMessage();
            // The client always gets an array holding just the current message, even when the
            // session carries several requests.
            sendAuthenticationRequest(gson.toJson(new AuthenticationRequest[] {request}));
        } catch (UafProcessingException e) {
            callback.onError(e.getError());
        } catch (Throwable e) {
            SdkLogger.error("Exception thrown while sending the authentication to client " + operations);
            SdkLogger.error(SdkLogger.getStackTrace(e));
            callback.onError(Error.UNEXPECTED_ERROR);
        }
    }

    protected void sendAuthenticationRequest(String message) {
        SdkLogger.info("Send authentication request message to UAF client: " + getManager().getName());
        // The listener is registered before the activity starts so the reply is delivered to this
        // object.
        AsmResultSender.getInstance().setListener(this);

        Intent intent = new Intent(SdkContext.getInstance().getContext(), UafClientAuthenticateActivity.class);
        intent.putExtra(UafClientAuthenticateActivity.EXTRA_AUTHENTICATION_REQUEST, message);
        intent.putExtra(UafClientAuthenticateActivity.EXTRA_UAF_CLIENT_IDENTIFIER, getManager().getName());
        // Android requires this flag to start an activity from a context that is not an Activity,
        // and the SDK context is not known to be one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SdkContext.getInstance().getContext().startActivity(intent);
    }

    /** @param response the client's UAFMessage: {"uafProtocolMessage": "[authentication response]"}. */
    @Override
    public void onAsmResult(String response) {
        List<AuthenticatorResult> results = new ArrayList<AuthenticatorResult>();
        try {
            // The uafProtocolMessage member is itself a JSON string holding the array of
            // responses; a missing member throws and ends up as PROTOCOL_ERROR below.
            String uafMessage = gson.fromJson(response, JsonObject.class).get("uafProtocolMessage").getAsString();
            AuthenticationResponse[] responses = gson.fromJson(uafMessage, AuthenticationResponse[].class);
            List<String> aaids = Arrays.asList(getAaids());
            UafMessageParser parser = new UafMessageParser();
            // Only the first response is read, matching the single request sent; each assertion is
            // base64url-decoded and parsed as TLV to read the bytes of its AAID field.
            for (AuthenticatorSignAssertion assertion : responses[0].assertions) {
                ParsedMessage parsed = parser.parse(
                        new ByteBufferReader(UafMessageUtils.decodeBase64URL(assertion.assertion)), true);
                String aaid = new String(parsed.getFields().get(TlvTag.TAG_AAID.id).value);
                // Assertions from other AAIDs are dropped, e.g. with operation AAIDs {A} and
                // assertions signed by A and B only A's is kept.
                if (aaids.contains(aaid)) {
                    AuthenticatorResult result = new AuthenticatorResult();
                    result.aaid = aaid;
                    result.response = assertion;
                    results.add(result);
                }
            }
        } catch (Throwable e) {
            SdkLogger.error("Invalid UAF client authentication response: " + response);
            callback.onError(Error.PROTOCOL_ERROR);
            return;
        }
        // Empty means the client answered but signed with none of the operation's authenticators.
        if (results.isEmpty()) {
            SdkLogger.error("The UAF client signed with none of " + getOperation());
            callback.onError(Error.NO_SUITABLE_AUTHENTICATOR);
            return;
        }
        // The session index lets the caller match these results to the session that asked for
        // them.
        callback.onComplete(session.index, new AuthenticatorResults<AuthenticatorResult>(results));
    }

    @Override
    public void onAsmError(Error error) {
        SdkLogger.error("UAF client authentication failed. Error: [" + error + "]");
        callback.onError(error);
    }

    /** A signature leaves nothing on the authenticator to undo. */
    @Override
    public void abort(int statusCode, String responseJson, ResponseCallback callback) {
        callback.onResponse(null);
    }
}
