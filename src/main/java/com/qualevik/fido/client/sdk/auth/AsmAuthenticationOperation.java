/*
 * Runs authentication through an external ASM one AAID at a time. process stores the session and
 * callback, then authenticateAsm builds an Authenticate request for the AAID at index and starts
 * UafAsmAuthenticateActivity with it. The answer comes back through AsmResultSender to
 * onAsmResult, which records the assertion, advances index and either requests the next AAID or
 * completes with all results. The fields session, callback, results and index are shared across
 * these asynchronous steps, so calls must follow that order. A failure reports one error to the
 * callback and stops the chain.
 */
package com.qualevik.fido.client.sdk.auth;

import android.content.Intent;

import com.qualevik.fido.client.sdk.authenticator.AuthenticatorResults;
import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.context.SdkContext;
import com.qualevik.fido.client.sdk.exception.UafProcessingException;
import com.qualevik.fido.client.sdk.logging.SdkLogger;
import com.qualevik.fido.client.sdk.manager.AbstractOperation;
import com.qualevik.fido.client.sdk.manager.AsmAuthenticatorManager;
import com.qualevik.fido.client.sdk.manager.AuthenticationOperation;
import com.qualevik.fido.client.sdk.manager.AuthenticatorOperations;
import com.qualevik.fido.client.sdk.manager.ProtocolSession;
import com.qualevik.fido.client.sdk.model.AsmAuthenticatorInfo;
import com.qualevik.fido.client.sdk.model.AuthenticateAsmRequest;
import com.qualevik.fido.client.sdk.model.AuthenticateIn;
import com.qualevik.fido.client.sdk.model.AuthenticationRequest;
import com.qualevik.fido.client.sdk.model.AuthenticatorSignAssertion;
import com.qualevik.fido.client.sdk.model.Extension;
import com.qualevik.fido.client.sdk.model.MatchCriteria;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Authentication on the authenticators of another app's ASM: one ASM Authenticate request per
 * AAID, in order, handed to the ASM by {@link UafAsmAuthenticateActivity}; each answer's
 * assertion becomes that AAID's result.
 */
public class AsmAuthenticationOperation extends AbstractOperation
        implements AuthenticationOperation, AsmResultSender.Listener {

    /** ASM status codes (FIDO UAF ASM API). */
    private static final short UAF_ASM_STATUS_OK = 0x00;
    /**
     * A non-zero status other than these two is reported as UNEXPECTED_ERROR.
     */
    private static final short UAF_ASM_STATUS_ACCESS_DENIED = 0x02;
    private static final short UAF_ASM_STATUS_USER_CANCELLED = 0x03;

    private final Gson gson = new Gson();
    /**
     * Set in process and read on every later step, including the asynchronous answers.
     */
    private ProtocolSession session;
    private AuthenticationCallback callback;
    /**
     * Grows by one per successful answer, in the order of getAaids.
     */
    private final List<AuthenticatorResult> results = new ArrayList<AuthenticatorResult>();
    /**
     * Position in getAaids of the AAID being authenticated. It advances only after a successful
     * answer, so on failure it still names the failing AAID.
     */
    private int index = 0;

    @Override
    public void process(AuthenticatorOperations operations, ProtocolSession session, AuthenticationCallback callback) {
        // Stored before setOperation, so a failure in setOperation can already reach the callback.
        this.session = session;
        this.callback = callback;
        try {
            setOperation(operations);
            authenticateAsm();
        } catch (UafProcessingException e) {
            callback.onError(e.getError());
        }
    }

    protected String currentAaid() {
        // Valid only while index is below the number of AAIDs; onAsmResult advances index and
        // checks it before calling this again.
        return getAaids()[index];
    }

    protected void authenticateAsm() {
        try {
            // Looks up this AAID's ASM entry to get its authenticator index and supported ASM
            // versions.
            AsmAuthenticatorInfo info = ((AsmAuthenticatorManager) getManager()).findAuthenticatorInfo(currentAaid());
            if (info == null) {
                throw new UafProcessingException(Error.NO_SUITABLE_AUTHENTICATOR);
            }
            AuthenticationRequest request = (AuthenticationRequest) session.currentMessage();

            AuthenticateIn authenticateIn = new AuthenticateIn();
            authenticateIn.appID = session.appId;
            // The request carries the final challenge computed once for the session, so every AAID
            // signs the same one.
            authenticateIn.finalChallenge = session.finalChallenge;
            authenticateIn.keyIDs = keyIdsOf(request, currentAaid());
            // The transaction is sent only for a transaction operation; otherwise the field stays
            // unset.
            if (getOperation().getType() == AuthenticatorOperations.OperationType.TransactionOperation) {
                authenticateIn.transaction = request.transaction;
            }

            AuthenticateAsmRequest asmRequest = new AuthenticateAsmRequest();
            // Always uses the first ASM version listed for the authenticator.
            asmRequest.asmVersion = info.asmVersions[0];
            asmRequest.authenticatorIndex = info.authenticatorIndex;
            asmRequest.args = authenticateIn;
            sendAuthenticationRequest(gson.toJson(asmRequest));
        } catch (UafProcessingException e) {
            SdkLogger.error("ASM authenticate failed. Error: [" + e.getError() + "]");
            // An error here ends the chain: no request is sent, and the remaining AAIDs are not
            // tried.
            callback.onError(e.getError());
        } catch (Throwable e) {
            SdkLogger.error("Exception thrown while performing ASM authentication");
            SdkLogger.error(SdkLogger.getStackTrace(e));
            callback.onError(Error.UNEXPECTED_ERROR);
        }
    }

    /** The key IDs the policy accepts for the AAID; none lets the ASM offer every key of the app. */
    protected static String[] keyIdsOf(AuthenticationRequest request, String aaid) {
        // Collects the key IDs of every criterion, in every accepted set, that names this AAID.
        // Duplicates are kept. A criterion without both aaid and keyIDs adds nothing.
        List<String> keyIds = new ArrayList<String>();
        if (request.policy != null && request.policy.accepted != null) {
            for (MatchCriteria[] set : request.policy.accepted) {
                for (MatchCriteria criteria : set) {
                    if (criteria.keyIDs != null && criteria.aaid != null && Arrays.asList(criteria.aaid).contains(aaid)) {
                        keyIds.addAll(Arrays.asList(criteria.keyIDs));
                    }
                }
            }
        }
        // Null rather than an empty array, so the request carries no key ID restriction.
        return keyIds.isEmpty() ? null : keyIds.toArray(new String[keyIds.size()]);
    }

    protected void sendAuthenticationRequest(String message) {
        SdkLogger.info("Send authentication request message to external UAF ASM: " + getManager().getName());
        // The sender must point at this operation before the activity starts.
        AsmResultSender.getInstance().setListener(this);

        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a context that is not an
        // Activity.
        Intent intent = new Intent(SdkContext.getInstance().getContext(), UafAsmAuthenticateActivity.class);
        intent.putExtra(UafAsmAuthenticateActivity.EXTRA_AUTHENTICATE_ASM_REQUEST, message);
        intent.putExtra(UafAsmAuthenticateActivity.EXTRA_UAF_ASM_IDENTIFIER, getManager().getName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SdkContext.getInstance().getContext().startActivity(intent);
    }

    @Override
    public void onAsmResult(String response) {
        try {
            JsonObject json = gson.fromJson(response, JsonObject.class);
            // A missing statusCode counts as success.
            short statusCode = json.has("statusCode") ? json.get("statusCode").getAsShort() : UAF_ASM_STATUS_OK;
            if (statusCode != UAF_ASM_STATUS_OK) {
                SdkLogger.error("ASM authentication failed. AAID: " + currentAaid() + ", status: " + statusCode);
                // Example: status 0x03 maps to USER_CANCELLED, 0x02 to
                // AUTHENTICATOR_ACCESS_DENIED, and 0x01 to UNEXPECTED_ERROR.
                callback.onError(statusCode == UAF_ASM_STATUS_USER_CANCELLED ? Error.USER_CANCELLED
                        : statusCode == UAF_ASM_STATUS_ACCESS_DENIED ? Error.AUTHENTICATOR_ACCESS_DENIED
                        : Error.UNEXPECTED_ERROR);
                return;
            }
            AuthenticatorSignAssertion assertion = gson.fromJson(json.get("responseData"), AuthenticatorSignAssertion.class);
            if (json.has("exts")) {
                // Extensions given at the top level of the answer replace any that were parsed
                // into the assertion.
                assertion.exts = gson.fromJson(json.get("exts"), Extension[].class);
            }
            AuthenticatorResult result = new AuthenticatorResult();
            result.aaid = currentAaid();
            result.response = assertion;
            results.add(result);
        } catch (Throwable e) {
            // Any parse failure, such as a missing responseData or a statusCode that is not a
            // number, is reported as PROTOCOL_ERROR, and index is not advanced.
            SdkLogger.error("Invalid ASM authenticate response: " + response);
            callback.onError(Error.PROTOCOL_ERROR);
            return;
        }
        // Example with two AAIDs: after the first answer index becomes 1, which is below 2, so the
        // second request is sent; after the second answer index is 2, so the callback gets both
        // results.
        index++;
        if (index < getAaids().length) {
            authenticateAsm();
        } else {
            // session.index is passed back so the caller can tell which session the results belong
            // to.
            callback.onComplete(session.index, new AuthenticatorResults<AuthenticatorResult>(results));
        }
    }

    @Override
    public void onAsmError(Error error) {
        // Errors from the sender come without an answer to parse; they end the chain with that
        // error.
        SdkLogger.error("ASM authentication failed. AAID: " + currentAaid() + ", Error: [" + error + "]");
        callback.onError(error);
    }

    /** A signature leaves nothing on the authenticator to undo. */
    @Override
    public void abort(int statusCode, String responseJson, ResponseCallback callback) {
        // Completes at once with a null response, without contacting the ASM.
        callback.onResponse(null);
    }
}
