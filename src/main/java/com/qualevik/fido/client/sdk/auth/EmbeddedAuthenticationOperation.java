/*
 * Runs an authentication on the embedded manager's authenticators inside this process. It converts
 * the flow's entries into the same AuthenticatorResult list that ClientAuthenticationOperation
 * reports. process looks up each AAID's metadata, builds selections for the operation's type and
 * begins a fresh AuthenticationFlow on the first selection, using the AuthenticationSession's
 * state. The flow field is set for the duration of the run, and the completion and error callbacks
 * clear it, so cancelAuthenticationUI only reaches a running flow. Because signing happens in
 * process, handleResponse answers any ASM response with UNEXPECTED_ERROR.
 */
package com.qualevik.fido.client.sdk.auth;

import android.os.Bundle;

import com.qualevik.fido.client.sdk.adapter.AuthenticatorSelection;
import com.qualevik.fido.client.sdk.authenticator.AuthenticatorResults;
import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.IUafClientOperation;
import com.qualevik.fido.client.sdk.logging.SdkLogger;
import com.qualevik.fido.client.sdk.manager.AuthenticationOperation;
import com.qualevik.fido.client.sdk.manager.AuthenticatorOperations;
import com.qualevik.fido.client.sdk.manager.ProtocolSession;
import com.qualevik.fido.client.sdk.model.Authenticator;
import com.qualevik.fido.client.sdk.model.AuthenticatorSignAssertion;
import com.qualevik.fido.client.sdk.ui.PagedUIAuthenticator;
import com.qualevik.fido.client.sdk.operation.CopyableState;

import java.util.ArrayList;
import java.util.List;

/**
 * Authentication on the authenticators of the embedded manager: the manager's operation is run
 * by the {@link AuthenticationFlow} (candidate keys, user verification, account choice,
 * transaction, signing) on the selection of the operation's authenticators, with the state the
 * {@link AuthenticationSession} carries.
 */
public class EmbeddedAuthenticationOperation implements AuthenticationOperation {

    /**
     * Scheme set on every result built from the flow's entries.
     */
    private static final String ASSERTION_SCHEME = "UAFV1TLV";

    /**
     * The flow begun by process, cleared by its completion or error callback;
     * cancelAuthenticationUI reads it, and it is null before the first process call.
     */
    private AuthenticationFlow flow;

    /** The flow that does the work; ADoS authenticators verify the user on the server. */
    protected AuthenticationFlow createFlow() {
        return new AuthenticationFlow();
    }

    @Override
    public void process(AuthenticatorOperations operations, final ProtocolSession session,
            final AuthenticationCallback callback) {
        try {
            String[] aaids = operations.getAaids();
            Authenticator[] authenticators = new Authenticator[aaids.length];
            for (int i = 0; i < aaids.length; i++) {
                // A failing lookup for any AAID is caught below and reported as UNEXPECTED_ERROR.
                authenticators[i] = operations.getManager().getAuthenticator(aaids[i]).getWrapper().getMetadata();
            }
            // The manager's operation type maps to the selection's transaction or non-transaction
            // type. Only the first selection is used, so an empty list throws at get(0) and is
            // reported as UNEXPECTED_ERROR.
            List<AuthenticatorSelection> selections = AuthenticatorSelection.fromAuthenticators(authenticators,
                    operations.getType() == AuthenticatorOperations.OperationType.TransactionOperation
                            ? AuthenticatorSelection.OperationType.TransactionOperation
                            : AuthenticatorSelection.OperationType.NonTransactionOperation);
            flow = createFlow();
            // The session must be an AuthenticationSession; any other ProtocolSession fails this
            // cast and is reported as UNEXPECTED_ERROR.
            flow.begin(selections.get(0), ((AuthenticationSession) session).state, new CopyableState.Callback() {
                @Override
                public void onComplete(IUafClientOperation operation, AuthenticatorResults<?> results) {
                    // Cleared first so a cancel that comes after completion does nothing.
                    flow = null;
                    // One result per signed authenticator, as the ASM and client operations give.
                    List<AuthenticatorResult> signed = new ArrayList<AuthenticatorResult>();
                    // Every entry is cast to AuthenticatorEntry; two signed entries, for example,
                    // give two results, each carrying the entry's AAID, scheme UAFV1TLV and its
                    // assertion string.
                    for (Object item : results.getEntries()) {
                        AuthenticatorEntry<?> entry = (AuthenticatorEntry<?>) item;
                        AuthenticatorResult result = new AuthenticatorResult();
                        result.aaid = entry.binding.getAuthenticatorInfo().getAuthenticator().getAaid();
                        result.response = new AuthenticatorSignAssertion();
                        result.response.assertionScheme = ASSERTION_SCHEME;
                        result.response.assertion = entry.assertion;
                        signed.add(result);
                    }
                    callback.onComplete(session.index, new AuthenticatorResults<AuthenticatorResult>(signed));
                }

                @Override
                public void onError(Error error) {
                    // Cleared as on completion before the error is passed on.
                    flow = null;
                    callback.onError(error);
                }

                @Override
                public void showAuthenticatorUI(IUafClientOperation operation, PagedUIAuthenticator authenticator) {
                    // The app shows the capture itself; the flow continues on its result.
                    ((AuthenticationSession) session).state.listener.onPagedUIAuthenticatorsReady(
                            new com.qualevik.fido.client.sdk.ui.PagedUIAuthenticators(
                                    new PagedUIAuthenticator[] {authenticator}, true));
                }

                @Override
                public void onVerificationAttemptFailed(Authenticator authenticator, Bundle extraInfo) {
                    // Only logged; the caller's callback hears nothing until the flow completes or
                    // fails.
                    SdkLogger.debug("Verification attempt failed.");
                }
            });
        } catch (Throwable t) {
            SdkLogger.error("Exception thrown while starting authentication on " + operations);
            SdkLogger.error(SdkLogger.getStackTrace(t));
            callback.onError(Error.UNEXPECTED_ERROR);
        }
    }

    /** Embedded authenticators answer in process; no ASM response is expected. */
    @Override
    public void handleResponse(int protocol, String asmResponse, ResponseCallback callback) {
        SdkLogger.error("Unexpected ASM response to an embedded authentication.");
        callback.onResponse(Error.UNEXPECTED_ERROR);
    }

    @Override
    public void cancelAuthenticationUI() {
        // Read once into a local so the null check and the call use the same flow, even if a
        // callback clears the field in between.
        AuthenticationFlow running = flow;
        if (running != null) {
            running.cancelAuthenticationUI();
        }
    }

    /** A signature leaves nothing on the authenticator to undo. */
    @Override
    public void abort(int statusCode, String responseJson, ResponseCallback callback) {
        callback.onResponse(null);
    }
}
