/*
 * Registers the operation's authenticators through another app's FIDO client rather than directly.
 * process serializes the session's request and starts UafClientRegisterActivity after setting this
 * object on RegistrationCallbackHub, so the client's answer returns through
 * onUafRegistrationComplete or onUafRegistrationFailed. Completion decodes each returned
 * assertion, matches its AAID to the base class's records and fills in the key id and assertion.
 * The callback completes only if every record got one.
 */
package com.qualevik.fido.client.sdk.reg;

import android.content.Intent;

import com.qualevik.fido.client.sdk.authenticator.AuthenticatorResults;
import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.IExternalUafRegistrationCallback;
import com.qualevik.fido.client.sdk.core.context.SdkContext;
import com.qualevik.fido.client.sdk.logging.SdkLogger;
import com.qualevik.fido.client.sdk.manager.AuthenticatorOperations;
import com.qualevik.fido.client.sdk.manager.AuthenticatorWrapper;
import com.qualevik.fido.client.sdk.manager.ProtocolSession;
import com.qualevik.fido.client.sdk.model.AuthenticatorRegistrationAssertion;
import com.qualevik.fido.client.sdk.model.RegistrationRequest;
import com.qualevik.fido.client.sdk.model.RegistrationResponse;
import com.qualevik.fido.client.sdk.tlv.ByteBufferReader;
import com.qualevik.fido.client.sdk.tlv.ParsedMessage;
import com.qualevik.fido.client.sdk.tlv.TlvTag;
import com.qualevik.fido.client.sdk.tlv.UafMessageParser;
import com.qualevik.fido.client.sdk.uaf.UafMessageUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * Registration on the authenticators of another app's FIDO client: the registration request goes
 * to the client as a UAF message through {@link UafClientRegisterActivity}; the assertion of its
 * registration response for each AAID of the operation fills that AAID's record.
 */
public class ClientRegistrationOperation extends AbstractRegistration<AuthenticatorWrapper>
        implements IExternalUafRegistrationCallback {

    private final Gson gson = new Gson();

    @Override
    public void process(AuthenticatorOperations operations, ProtocolSession session, RegistrationCallback callback) {
        // Runs before the request leaves, since the reply handlers below read getRecords(),
        // getCallback() and getSession() from the base class.
        super.process(operations, session, callback);
        try {
            RegistrationRequest request = (RegistrationRequest) session.getRequest();
            // A UAF protocol message is a JSON array, so the one request is sent as a one-element
            // array.
            sendRegistrationRequest(gson.toJson(new RegistrationRequest[] {request}));
        } catch (Throwable e) {
            // Any failure here, such as a session request that is not a RegistrationRequest,
            // reports UNEXPECTED_ERROR to the callback passed in.
            SdkLogger.error("Exception thrown while sending the registration to client " + operations);
            SdkLogger.error(SdkLogger.getStackTrace(e));
            callback.onError(Error.UNEXPECTED_ERROR);
        }
    }

    protected void sendRegistrationRequest(String message) {
        SdkLogger.info("Send registration request message to UAF client: " + getAuthenticatorManager().getName());
        // The hub must point at this operation before the activity starts.
        RegistrationCallbackHub.getInstance().setCallback(this);

        Intent intent = new Intent(SdkContext.getInstance().getContext(), UafClientRegisterActivity.class);
        intent.putExtra(UafClientRegisterActivity.EXTRA_REGISTRATION_REQUEST, message);
        intent.putExtra(UafClientRegisterActivity.EXTRA_UAF_CLIENT_IDENTIFIER, getAuthenticatorManager().getName());
        // Android requires a new task when an activity is started from a context that is not an
        // Activity, as the SDK context may be.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SdkContext.getInstance().getContext().startActivity(intent);
    }

    /** @param response the client's UAFMessage: {"uafProtocolMessage": "[registration response]"}. */
    @Override
    public void onUafRegistrationComplete(String response) {
        try {
            // Only the first response of the array is read; an empty array, bad JSON or a missing
            // uafProtocolMessage throws and ends in PROTOCOL_ERROR.
            String uafMessage = gson.fromJson(response, JsonObject.class).get("uafProtocolMessage").getAsString();
            RegistrationResponse registration = gson.fromJson(uafMessage, RegistrationResponse[].class)[0];
            UafMessageParser parser = new UafMessageParser();
            for (AuthenticatorRegistrationAssertion assertion : registration.assertions) {
                ParsedMessage parsed = parser.parse(
                        new ByteBufferReader(UafMessageUtils.decodeBase64URL(assertion.assertion)), true);
                // The AAID bytes are decoded with the platform default charset before being
                // compared to the metadata AAIDs.
                String aaid = new String(parsed.getFields().get(TlvTag.TAG_AAID.id).value);
                // Every record with this AAID takes the key id and assertion. A later assertion
                // for the same AAID overwrites it, and an assertion matching no record is dropped.
                for (RegistrationRecord<AuthenticatorWrapper> record : getRecords()) {
                    if (aaid.equals(record.entry.getWrapper().getMetadata().getAaid())) {
                        record.keyId = parsed.getFields().get(TlvTag.TAG_KEYID.id).value;
                        record.assertion = assertion;
                    }
                }
            }
        } catch (Throwable e) {
            // Records may already be partly filled here; returning keeps the completion checks
            // from running.
            SdkLogger.error("Invalid UAF client registration response: " + response);
            getCallback().onError(Error.PROTOCOL_ERROR);
            return;
        }
        // A single record left without an assertion fails everything: two records but only one
        // returned assertion gives NO_SUITABLE_AUTHENTICATOR.
        for (RegistrationRecord<AuthenticatorWrapper> record : getRecords()) {
            if (record.assertion == null) {
                SdkLogger.error("The UAF client did not register every authenticator of " + getOperation());
                getCallback().onError(Error.NO_SUITABLE_AUTHENTICATOR);
                return;
            }
        }
        getCallback().onComplete(getSession().index, new AuthenticatorResults<RegistrationRecord>(getRecords()));
    }

    @Override
    public void onUafRegistrationFailed(Error error) {
        SdkLogger.error("UAF client registration failed. Error: [" + error + "]");
        getCallback().onError(error);
    }

    /** The client shows its own screens; the SDK holds none of them to close. */
    @Override
    public void cancelAuthenticationUI() {
        SdkLogger.debug("Client registration UI belongs to the UAF client.");
    }

    /** Keys the client made are removed by a UAF deregistration to it, which this operation does not send. */
    @Override
    public void abort(int statusCode, String responseJson, ResponseCallback callback) {
        // The status code and response are not used; the caller always gets UNEXPECTED_ERROR.
        SdkLogger.error("Keys registered with client " + getAuthenticatorManager().getName() + " are not deregistered.");
        callback.onResponse(Error.UNEXPECTED_ERROR);
    }
}
