/*
 * Registers the operation's AAIDs with an external ASM one at a time; index points at both the
 * AAID and its record. For each AAID, registerAsm builds a Register request from the session's app
 * ID, the username and final challenge, the chosen ASM version and the preferred attestation type.
 * It then starts UafAsmRegisterActivity after pointing RegistrationCallbackHub at this operation.
 * The ASM's answer returns through onUafRegistrationComplete, which fills the record and either
 * starts the next AAID or reports all records. Any failure goes to the callback's onError and
 * stops the run.
 */
package com.qualevik.fido.client.sdk.reg;

import android.content.Intent;

import com.qualevik.fido.client.sdk.authenticator.AuthenticatorResults;
import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.IExternalUafRegistrationCallback;
import com.qualevik.fido.client.sdk.core.context.SdkContext;
import com.qualevik.fido.client.sdk.exception.UafProcessingException;
import com.qualevik.fido.client.sdk.logging.SdkLogger;
import com.qualevik.fido.client.sdk.manager.AsmAuthenticatorManager;
import com.qualevik.fido.client.sdk.manager.AuthenticatorOperations;
import com.qualevik.fido.client.sdk.manager.AuthenticatorWrapper;
import com.qualevik.fido.client.sdk.manager.ProtocolSession;
import com.qualevik.fido.client.sdk.model.AsmAuthenticatorInfo;
import com.qualevik.fido.client.sdk.model.AuthenticatorRegistrationAssertion;
import com.qualevik.fido.client.sdk.model.RegisterAsmRequest;
import com.qualevik.fido.client.sdk.model.RegisterAsmResponse;
import com.qualevik.fido.client.sdk.model.RegisterIn;
import com.qualevik.fido.client.sdk.model.RegistrationRequest;
import com.qualevik.fido.client.sdk.model.Version;
import com.qualevik.fido.client.sdk.tlv.ByteBufferReader;
import com.qualevik.fido.client.sdk.tlv.TlvTag;
import com.qualevik.fido.client.sdk.tlv.UafMessageParser;
import com.qualevik.fido.client.sdk.uaf.UafMessageUtils;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Registration on the authenticators of another app's ASM: one ASM Register request per AAID, in
 * order, handed to the ASM by {@link UafAsmRegisterActivity}; each answer's assertion and key ID
 * fill that AAID's record.
 */
public class AsmRegistrationOperation extends AbstractRegistration<AuthenticatorWrapper>
        implements IExternalUafRegistrationCallback {

    /**
     * A higher value wins: Basic Full (3) beats Basic Surrogate (2), which beats ECDAA (1).
     */
    private static final Map<Integer, Integer> attestationPriority = new HashMap<Integer, Integer>(3);
    static {
        // Keys are the TLV tag IDs as int; priority() widens the short attestation type the same
        // way, so lookups match.
        attestationPriority.put(TlvTag.TAG_ATTESTATION_ECDAA.id, 1);
        attestationPriority.put(TlvTag.TAG_ATTESTATION_BASIC_SURROGATE.id, 2);
        attestationPriority.put(TlvTag.TAG_ATTESTATION_BASIC_FULL.id, 3);
    }

    private final Gson gson = new Gson();
    /**
     * Advanced only after a successful ASM answer, so currentAaid() and the record being filled
     * always agree.
     */
    private int index = 0;

    @Override
    public void process(AuthenticatorOperations operations, ProtocolSession session, RegistrationCallback callback) {
        // The base class builds the records that onUafRegistrationComplete fills.
        super.process(operations, session, callback);
        registerAsm();
    }

    protected String currentAaid() {
        return getAaids()[index];
    }

    protected void registerAsm() {
        try {
            // The manager must be an AsmAuthenticatorManager; any other type throws
            // ClassCastException, which is reported as UNEXPECTED_ERROR.
            AsmAuthenticatorInfo info = ((AsmAuthenticatorManager) getAuthenticatorManager()).findAuthenticatorInfo(currentAaid());
            if (info == null) {
                // No matching authenticator info for the AAID ends the registration with
                // NO_SUITABLE_AUTHENTICATOR.
                throw new UafProcessingException(Error.NO_SUITABLE_AUTHENTICATOR);
            }
            RegistrationRequest request = (RegistrationRequest) getSession().getRequest();

            RegisterIn registerIn = new RegisterIn();
            registerIn.appID = getSession().appId;
            registerIn.username = request.username;
            registerIn.finalChallenge = getSession().finalChallenge;
            // An empty attestationTypes array makes the pick throw, which is reported as
            // UNEXPECTED_ERROR.
            registerIn.attestationType = pickAttestationType(info);

            RegisterAsmRequest asmRequest = new RegisterAsmRequest();
            // A null or empty asmVersions throws UNSUPPORTED_VERSION, which the catch below
            // reports.
            asmRequest.asmVersion = asmVersion(info, request.header.upv);
            asmRequest.authenticatorIndex = info.authenticatorIndex;
            asmRequest.args = registerIn;
            sendRegistrationRequest(gson.toJson(asmRequest));
        } catch (UafProcessingException e) {
            SdkLogger.error("ASM register failed. Error: [" + e.getError() + "]");
            getCallback().onError(e.getError());
        } catch (Throwable e) {
            SdkLogger.error("Exception thrown while performing ASM registration");
            SdkLogger.error(SdkLogger.getStackTrace(e));
            getCallback().onError(Error.UNEXPECTED_ERROR);
        }
    }

    /** The request's version when the ASM speaks it, else the ASM's first one. */
    private static Version asmVersion(AsmAuthenticatorInfo info, Version upv) {
        if (info.asmVersions == null || info.asmVersions.length == 0) {
            throw new UafProcessingException(Error.UNSUPPORTED_VERSION);
        }
        // contains compares by equals. With a request version of 1.1, an ASM offering [1.0, 1.1]
        // gets 1.1, while an ASM offering only [1.0] gets 1.0.
        return upv != null && Arrays.asList(info.asmVersions).contains(upv) ? upv : info.asmVersions[0];
    }

    /** The supported attestation type with the highest priority. */
    private static short pickAttestationType(AsmAuthenticatorInfo info) {
        // Offered types [ECDAA, Basic Full] have priorities 1 and 3, so Basic Full wins. The
        // strict > keeps the earliest type on a tie, so among unknown types the first is used.
        short type = info.attestationTypes[0];
        for (int i = 1; i < info.attestationTypes.length; i++) {
            if (priority(info.attestationTypes[i]) > priority(type)) {
                type = info.attestationTypes[i];
            }
        }
        return type;
    }

    /** The type's priority, or 0 for a type outside the table. */
    private static int priority(short attestationType) {
        Integer value = attestationPriority.get((int) attestationType);
        // A type outside the table scores 0, below every type in it.
        return value == null ? 0 : value;
    }

    protected void sendRegistrationRequest(String message) {
        SdkLogger.info("Send registration request message to external UAF ASM: " + getAuthenticatorManager().getName());
        // The hub must point at this operation before the activity starts.
        RegistrationCallbackHub.getInstance().setCallback(this);

        // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when the context is not an Activity.
        Intent intent = new Intent(SdkContext.getInstance().getContext(), UafAsmRegisterActivity.class);
        intent.putExtra(UafAsmRegisterActivity.EXTRA_REGISTER_ASM_REQUEST, message);
        // The ASM's name tells the activity which ASM to send the request to.
        intent.putExtra(UafAsmRegisterActivity.EXTRA_UAF_ASM_IDENTIFIER, getAuthenticatorManager().getName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SdkContext.getInstance().getContext().startActivity(intent);
    }

    /** The ASM's answer: its assertion and the key ID in it complete the AAID's record. */
    @Override
    public void onUafRegistrationComplete(String response) {
        try {
            RegisterAsmResponse asmResponse = gson.fromJson(response, RegisterAsmResponse.class);
            // A non-zero status fails the run with the status in the message; index is not
            // advanced.
            if (asmResponse.statusCode != 0) {
                SdkLogger.error("ASM registration failed. AAID: " + currentAaid() + ", status: " + asmResponse.statusCode);
                getCallback().onError(new Error(Error.UNEXPECTED_ERROR.getCode(),
                        "The ASM returned status " + asmResponse.statusCode + "."));
                return;
            }
            RegistrationRecord<AuthenticatorWrapper> record = getRecords().get(index);
            // The assertion is decoded from base64url and parsed as TLV, and the key ID is the
            // KEYID field's value. A missing field or bad encoding throws and is reported as
            // PROTOCOL_ERROR.
            record.keyId = new UafMessageParser().parse(new ByteBufferReader(
                    UafMessageUtils.decodeBase64URL(asmResponse.responseData.assertion)), true)
                    .getFields().get(TlvTag.TAG_KEYID.id).value;
            AuthenticatorRegistrationAssertion assertion = new AuthenticatorRegistrationAssertion();
            assertion.assertion = asmResponse.responseData.assertion;
            assertion.assertionScheme = asmResponse.responseData.assertionScheme;
            assertion.exts = asmResponse.exts;
            // The record keeps the ASM's assertion, its scheme and its extensions unchanged.
            record.assertion = assertion;
        } catch (Throwable e) {
            SdkLogger.error("Invalid ASM register response: " + response);
            getCallback().onError(Error.PROTOCOL_ERROR);
            return;
        }
        // The next registerAsm points the hub at this operation again and starts a new activity.
        index++;
        if (index < getAaids().length) {
            registerAsm();
        } else {
            // All records are reported together, with the session's index.
            getCallback().onComplete(getSession().index, new AuthenticatorResults<RegistrationRecord>(getRecords()));
        }
    }

    @Override
    public void onUafRegistrationFailed(Error error) {
        SdkLogger.error("UAF registration with external UAF ASM failed. " + error);
        // Earlier AAIDs keep their filled records; nothing is undone here.
        getCallback().onError(error);
    }

    /** The ASM shows its own screens; the SDK holds none of them to close. */
    @Override
    public void cancelAuthenticationUI() {
        // Nothing is cancelled; the call is only logged.
        SdkLogger.debug("ASM registration UI belongs to the ASM.");
    }

    /** Keys the ASM made are removed by an ASM Deregister request, which this operation does not send. */
    @Override
    public void abort(int statusCode, String responseJson, ResponseCallback callback) {
        SdkLogger.error("Keys registered with ASM " + getAuthenticatorManager().getName() + " are not deregistered.");
        // Always answers UNEXPECTED_ERROR, leaving any ASM-made keys in place.
        callback.onResponse(Error.UNEXPECTED_ERROR);
    }
}
