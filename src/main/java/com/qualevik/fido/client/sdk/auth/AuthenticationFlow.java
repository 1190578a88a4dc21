/*
 * Authenticates against a list of AAIDs one at a time, with keyIndex naming the current AAID and
 * matching entry. For each one, a background task loads candidate keys, and the authenticator
 * verifies the user either directly or through a paged UI. The reported key ids then narrow the
 * candidates, and the user picks an account when several remain. The transaction is shown only for
 * the transaction AAID, and a second background task signs the assertion. Each success advances
 * keyIndex and restarts the cycle until all AAIDs are done, then reports every entry. Every
 * failure goes to the callback's onError, wrapped with the current authenticator's info.
 */
package com.qualevik.fido.client.sdk.auth;

import android.os.AsyncTask;
import android.os.Bundle;

import com.qualevik.fido.client.sdk.model.AuthenticatorAdapter;
import com.qualevik.fido.client.sdk.authenticator.AuthenticatorResults;
import com.qualevik.fido.client.sdk.adapter.AuthenticatorSelection;
import com.qualevik.fido.client.sdk.operation.CopyableState;
import com.qualevik.fido.client.sdk.common.OperationResponse;
import com.qualevik.fido.client.sdk.auth.transaction.DefaultTransactionProvider;
import com.qualevik.fido.client.sdk.auth.transaction.TransactionProvider;
import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.IChooseAccountCallback;
import com.qualevik.fido.client.sdk.core.IDisplayTransactionCallback;
import com.qualevik.fido.client.sdk.core.IFidoSdk;
import com.qualevik.fido.client.sdk.core.internal.ErrorDetails;
import com.qualevik.fido.client.sdk.core.context.SdkContext;
import com.qualevik.fido.client.sdk.exception.UafProcessingException;
import com.qualevik.fido.client.sdk.extensions.CustomUafExtensions;
import com.qualevik.fido.client.sdk.logging.SdkLogger;
import com.qualevik.fido.client.sdk.model.AccountInfo;
import com.qualevik.fido.client.sdk.model.AuthenticationRequest;
import com.qualevik.fido.client.sdk.model.Transaction;
import com.qualevik.fido.client.sdk.services.ServiceLocator;
import com.qualevik.fido.client.sdk.keys.KeyRecord;
import com.qualevik.fido.client.sdk.uaf.UafMessageUtils;
import com.qualevik.fido.client.sdk.ui.AuthenticationPagedUIAuthenticator;
import com.qualevik.sdk.authenticator.Authenticator;

import java.security.SignatureException;
import java.util.ArrayList;
import java.util.List;

/**
 * @exclude
 */
public class AuthenticationFlow extends
        AuthenticationProcessor<AuthenticatorAdapter> implements
        IChooseAccountCallback, IDisplayTransactionCallback,
        Authenticator.AuthenticatorCallback {

    /**
     * Set while candidate keys load; cleared in both onCancelled and onPostExecute.
     */
    private CandidateKeysTask keysTask;
    /**
     * Replaced, never edited in place, by each filtering step; finalising reads element 0 and
     * requires exactly one key to remain.
     */
    protected List<KeyRecord> candidateKeys;
    /**
     * Kept only for interactive factors so cancelAuthenticationUI can reach it; always read and
     * written under lock.
     */
    private Authenticator authenticator;
    private final Object lock = new Object();
    /**
     * Indexes both getAaids() and getItems(), so the two must list authenticators in the same
     * order; it only rises after a successful finalise.
     */
    private int keyIndex = 0;
    private FinaliseAuthenticationTask finaliseTask;
    /**
     * Chooses which transaction from the request is displayed.
     */
    private TransactionProvider choiceStrategy = new DefaultTransactionProvider();

    protected class CandidateKeysTask extends
            AsyncTask<Void, Void, Error> {

        private AuthenticatorAdapter candidateAuthenticator;

        CandidateKeysTask(AuthenticatorAdapter candidateAuthenticator) {
            super();
            this.candidateAuthenticator = candidateAuthenticator;
        }

        /**
         * Runs on the background thread, writes the outer candidateKeys, and never throws. It
         * returns NO_ERROR, the UafProcessingException's own error, or UNEXPECTED_ERROR for
         * anything else.
         */
        protected Error loadCandidateKeys(Void... param) {

            Error result = Error.NO_ERROR;

            try {
                // Get the list of candidate keys for the given
                // authenticator.
                SdkLogger.debug(
                        "Get candidate signing keys.");
                candidateKeys = getHandler().keySelector.getCandidateKeys(candidateAuthenticator,
                        ((AuthenticationRequest) getHandler().getRequest()).policy,
                        getHandler().loginName);

            } catch (UafProcessingException e) {
                SdkLogger.error(
                        "Authentication failed. Error: [" + e.getError() + "]");
                result = e.getError();
            } catch (Throwable e) {
                SdkLogger.error(
                        "Exception thrown while getting candidate signing keys");
                SdkLogger.error(SdkLogger.getStackTrace(e));
                result = Error.UNEXPECTED_ERROR;
            }
            return result;
        }

        @Override
        protected Error doInBackground(Void... param) {

            return loadCandidateKeys(param);
        }

        @Override
        protected void onCancelled() {

            // Cancellation only drops the reference; nothing is reported to the callback.
            keysTask = null;
        }

        @Override
        protected void onPostExecute(Error result) {

            handleKeyLoadResult(result);
        }

        protected void handleKeyLoadResult(Error result) {

            keysTask = null;

            SdkLogger.debug("User verification post execute");

            // A zero code is treated as success; any other code goes to the else branch and ends
            // the flow with an error.
            if (result.getCode() == 0) {

                SdkLogger.debug(
                        "Attempt to authenticate user using authenticator with AAID: "
                                + candidateAuthenticator.getAuthenticatorInfo().getAaid());

                try {
                    // Extract the list of keyIds from the candidate SIK list.
                    Authenticator.KeyInfo[] keyIds = new Authenticator.KeyInfo[candidateKeys
                            .size()];

                    int counter = 0;

                    for (KeyRecord record : candidateKeys) {

                        keyIds[counter] = new Authenticator.KeyInfo(
                                UafMessageUtils
                                        .uafDecodeKeyId(record.getKeyId()),
                                record.getKeyData());

                        counter++;
                    }

                    // Keep interactive authenticators so the UI can be cancelled.
                    if ((createAuthenticator().getFactor() != Authenticator.Factor.SILENT)
                            && (createAuthenticator()
                            .getFactor() != Authenticator.Factor.OTP)) {

                        setAuthenticator(createAuthenticator());
                    }

                    // Standard UI authenticates at once with this flow as callback; otherwise the
                    // same keys and extras go into a paged UI handed to the caller to display.
                    if (SdkContext.getInstance().getAuthenticatorChoiceUI() == IFidoSdk.AuthenticatorChoiceUI.Standard) {

                        createAuthenticator()
                                .authenticate(keyIds, buildExtras(),
                                        AuthenticationFlow.this);
                    } else {

                        AuthenticationPagedUIAuthenticator uiAuth = new AuthenticationPagedUIAuthenticator(
                                getAuthenticatorInfo(), createAuthenticator(),
                                buildExtras(),
                                AuthenticationFlow.this, getAuthentication(), keyIds);

                        getCallback().showAuthenticatorUI(getHandler().operation,
                                uiAuth);
                    }

                } catch (Exception e) {
                    // Covers failures while building the key array or extras or starting
                    // authentication.
                    SdkLogger.error(
                            "Authenticator authenticate exception.");
                    SdkLogger.error(SdkLogger.getStackTrace(e));
                    getCallback().onError(wrapError(Error.UNEXPECTED_ERROR));
                }

            } else {

                // User verification task error
                SdkLogger.error(
                        "User verification task error. Code: "
                                + result.getCode() + ". Message: "
                                + result.getMessage());
                // Copies code and message into a new Error before wrapping it with the current
                // authenticator.
                getCallback().onError(wrapError(new Error(result
                        .getCode(), result.getMessage())));
            }

        }

    }

    protected class FinaliseAuthenticationTask extends AsyncTask<Void, Void, Error> {

        private String keyId;
        private String keyData;
        private Transaction transaction;

        /**
         * keyId arrives already decoded; transaction is null unless the user confirmed one.
         */
        FinaliseAuthenticationTask(String keyId, String keyData, Transaction transaction) {
            super();
            this.keyId = keyId;
            this.keyData = keyData;
            this.transaction = transaction;
        }

        /**
         * A sign failure already arrives as a UafProcessingException because AssertionSigner
         * converts it. SignatureException therefore only maps to USER_NOT_RESPONSIVE when raised
         * by another step.
         */
        protected Error performFinalise(Void... param) {

            Error result = Error.NO_ERROR;

            try {

                signAndSubmit();

            } catch (UafProcessingException e) {
                SdkLogger.error(
                        "Finalise authentication failed. Error: [" + e.getError() + "]");
                result = e.getError();
            } catch (SignatureException e) {
                SdkLogger.error("Authentication signature exception.");
                SdkLogger.error(SdkLogger.getStackTrace(e));
                result = Error.USER_NOT_RESPONSIVE;
            } catch (Throwable e) {
                SdkLogger.error("Exception thrown during finalise authentication.");
                SdkLogger.error(SdkLogger.getStackTrace(e));

                result = Error.UNEXPECTED_ERROR;
            }

            return result;
        }

        @Override
        protected Error doInBackground(Void... param) {
            return performFinalise(param);
        }

        @Override
        protected void onCancelled() {

            finaliseTask = null;
        }

        @Override
        protected void onPostExecute(final Error result) {

            handleFinaliseResult(result);
        }

        protected void handleFinaliseResult(final Error result) {

            finaliseTask = null;

            SdkLogger.debug("Finalise Authentication post execute");

            if (result.getCode() == 0) {

                // Authenticate with each remaining AAID before reporting
                // the results.
                keyIndex++;
                if (keyIndex < getAaids().length) {
                    runAuthentication();
                } else {

                    // Each item carries the assertion AssertionSigner stored on it.
                    getCallback().onComplete(getHandler().operation,
                            new AuthenticatorResults<AuthenticatorEntry>(
                                    getItems()));
                }

            } else {

                SdkLogger.error(
                        "Final authentication error. Code: "
                                + result.getCode() + ". Message: "
                                + result.getMessage());
                getCallback().onError(wrapError(result));
            }
        }


        protected void signAndSubmit() throws Exception {
            // Record the user name once the last AAID is reached.
            if (keyIndex == (getAaids().length - 1)) {

                getHandler().userName = candidateKeys.get(0).getUserName();
            }

            // keyData fills the signer's challenge argument.
            AssertionSigningOperation signer = new AssertionSigner(
                    getHandler().finalChallenge, keyId, keyData,
                    transaction);

            // Holds only the current entry, so only its assertion is written.
            List<AuthenticatorEntry<AuthenticatorAdapter>> records = new ArrayList<AuthenticatorEntry<AuthenticatorAdapter>>(
                    1);

            records.add(getCurrentKey());

            signer.signAssertions(records);
        }
    }

    private Authenticator getAuthenticator() {
        synchronized (lock) {
            return authenticator;
        }
    }

    @Override
    public void cancelAuthenticationUI() {

        final Authenticator auth = getAuthenticator();
        // No-op when no interactive authenticator is stored, such as after onFailed or once
        // authentication completed.
        if (auth != null) {
            auth.cancel();
        }
    }

    protected Authenticator createAuthenticator() {

        // Returns the authenticator held by the current entry's adapter, so repeated calls in one
        // step refer to the same entry.
        return getCurrentKey().binding.getAdapter().getAuthenticator();
    }

    protected void startKeyRetrieval() {

        // Loads keys for the entry at keyIndex; the result arrives in handleKeyLoadResult.
        keysTask = new CandidateKeysTask(getCurrentKey().binding.getAdapter());
        keysTask.execute();
    }

    // Performed after success authenticating user and getting list of
    // candidate account.
    protected void chooseAccount() {

        // One key needs no choice; otherwise the listener picks an account and replies through
        // onChooseAccountComplete or onChooseAccountFailed.
        if (candidateKeys.size() == 1) {
            confirmTransaction();
        } else {
            getHandler().listener.chooseAccount(getHandler().keySelector
                    .getAccounts(candidateKeys), this);
        }
    }

    protected void confirmTransaction() throws UafProcessingException {
        // Reports the error and returns rather than throwing, so callers do not see an exception
        // here.
        if (candidateKeys.size() != 1) {
            SdkLogger.error(
                    "Logic error. One candidate signing key does not " +
                            "remain after all key filtering is complete.");
            getCallback().onError(
                    wrapError(Error.UNEXPECTED_ERROR));
            return;
        }

        // Only the AAID matching the transaction AAID shows the transaction and resumes in
        // onDisplayTransactionComplete; others finalise with a null transaction.
        if (getCurrentAaid().equals(getAuthentication().getTransactionAaid())) {
            Transaction tx = choiceStrategy.getTransaction(getHandler().getRequest());
            getHandler().listener.displayTransaction(tx, this);
        } else {
            startFinalise(null);
        }
    }

    protected String getCurrentAaid() {

        return getAaids()[keyIndex];
    }

    protected AuthenticatorEntry<AuthenticatorAdapter> getCurrentKey() {

        return getItems().get(keyIndex);
    }

    protected com.qualevik.fido.client.sdk.model.Authenticator getAuthenticatorInfo() {
        return getCurrentKey().binding.getAdapter().getAuthenticatorInfo();
    }

    @Override
    public void onRegisterComplete(Authenticator authenticator, String keyData) {
        // do nothing
    }

    @Override
    public void onAuthenticateComplete(Authenticator authenticator, String[] keyId) {

        try {

            // Null or empty means the authenticator holds none of the candidates, reported as
            // KEY_DISAPPEARED_PERMANENTLY.
            if ((keyId != null) && (keyId.length != 0)) {

                // Filter the candidate signing keys down to only include those
                // keys that exist the the authenticator.
                if (keyId.length < candidateKeys.size()) {
                    candidateKeys = getHandler().keySelector.filterKeysByUserAccounts(
                            candidateKeys, keyId);
                }
                // Clears the stored authenticator first, so a later cancel cannot target the
                // finished authenticator.
                resetAndChooseAccount();
            } else {
                SdkLogger.error(
                        "Authentication failed. The authenticator does not " +
                                "contain any of the candidate keys.");
                reportError(wrapError(Error.KEY_DISAPPEARED_PERMANENTLY));
            }
        } catch (UafProcessingException e) {
            // AuthenticateComplete error
            SdkLogger.error(
                    "Authenticate complete failed. Error: [" + e.getError() + "]");
            reportError(wrapError(e.getError()));
        } catch (Exception e) {
            // AuthenticateComplete exception
            SdkLogger.error(
                    "Authenticate complete exception.");
            SdkLogger.error(SdkLogger.getStackTrace(e));
            reportError(wrapError(Error.UNEXPECTED_ERROR));
        }
    }

    @Override
    public void onFailed(Authenticator authenticator, int errorCode,
                         String errorMessage) {


        // Cleared before reporting so cancelAuthenticationUI no longer targets the failed
        // authenticator.
        setAuthenticator(null);

        // Process error from authenticator.
        ErrorDetails err = new ErrorDetails(errorCode,
                errorMessage);

        // The reported code and message come from ErrorDetails, not directly from the arguments.
        int code = err.getCode();
        String message = err.getMessage();
        // Authenticate failed
        SdkLogger.error(code + ": " + message);
        reportError(wrapError(new Error(code, message)));
    }

    @Override
    public void onVerificationAttemptFailed(Authenticator unimplementedAuthenticator, Bundle extraInfo) {

        // The account and key id are added only when exactly one candidate remains; extraInfo must
        // then be non-null.
        if (candidateKeys.size() == 1) {
            extraInfo.putString("userAccount", candidateKeys.get(0).getUserName());
            extraInfo.putString("userAuthKeyId", candidateKeys.get(0).getKeyId());
        }

        getCallback().onVerificationAttemptFailed(getAuthenticatorInfo(), extraInfo);
    }

    @Override
    public void onChooseAccountComplete(AccountInfo account) {

        // A null account means the user cancelled, reported as USER_CANCELLED.
        if (account == null) {
            SdkLogger.error("User cancelled account selection");
            getCallback().onError(wrapError(Error.USER_CANCELLED));
            return;
        }

        try {
            SdkLogger.debug("User selected account: "
                    + account.getUserName());
            // Narrows to the chosen account; confirmTransaction then insists exactly one key
            // remains.
            candidateKeys = getHandler().keySelector.filterKeysByAccount(candidateKeys, account);
            confirmTransaction();
        } catch (UafProcessingException e) {
            SdkLogger.error(
                    "Choose account complete failed. Error: [" + e.getError() + "]");
            getCallback().onError(wrapError(e.getError()));
        } catch (Exception e) {
            SdkLogger.error(
                    "Choose account complete exception.");
            SdkLogger.error(SdkLogger.getStackTrace(e));
            // Choose account complete exception
            getCallback().onError(wrapError(Error.UNEXPECTED_ERROR));
        }
    }

    @Override
    public void onChooseAccountFailed(String error) {
        // A null message is logged as empty.
        SdkLogger.error("Unexpected error choosing user account. Message: " + (error != null ? error : ""));

        getCallback().onError(wrapError(Error.UNEXPECTED_ERROR));
    }

    @Override
    public void onDisplayTransactionComplete(Transaction transaction) {
        // Null means the user cancelled; a non-null transaction is passed on to be included in the
        // signed data.
        if (transaction != null) {
            startFinalise(transaction);
        } else {
            SdkLogger.error("User cancelled transaction.");
            getCallback().onError(wrapError(Error.USER_CANCELLED));
        }
    }

    @Override
    public void onDisplayTransactionFailed(String error) {
        SdkLogger.error("Unexpected error displaying transaction. Message: " + (error != null ? error : ""));
        getCallback().onError(wrapError(Error.UNEXPECTED_ERROR));
    }

    /**
     * Wraps the given error with the details of the current authenticator.
     *
     * @param error The error to be wrapped.
     * @return The wrapped error.
     */
    protected Error wrapError(final Error error) {

        // Uses the entry at keyIndex, so errors name the authenticator being processed when they
        // occur.
        return new Error(error, getAuthenticatorInfo());
    }

    protected Bundle buildExtras() throws Exception {

        // Build the client extensions for the current AAID.
        Bundle extras = ServiceLocator.getService().getBundleForAaid(getCurrentAaid());

        // Custom UAF extension.
        CustomUafExtensions.add(extras);

        return extras;
    }

    protected void reportError(Error error) {

        getCallback().onError(error);
    }

    protected void startFinalise(Transaction transaction) {
        // Uses element 0, valid only after filtering left one key; the key id is decoded before
        // signing.
        finaliseTask = new FinaliseAuthenticationTask(
                UafMessageUtils.uafDecodeKeyId(candidateKeys.get(0).getKeyId()),
                candidateKeys.get(0).getKeyData(),
                transaction);
        finaliseTask.execute();
    }

    protected void setAuthenticator(Authenticator authenticator) {

        synchronized (lock) {
            this.authenticator = authenticator;
        }
    }

    @Override
    public void begin(AuthenticatorSelection handler, final OperationResponse operationCallback, CopyableState.Callback callback) {
        // The parent's begin runs before the first AAID, at keyIndex 0, is started.
        super.begin(handler, operationCallback, callback);

        runAuthentication();
    }

    protected void resetAndChooseAccount() {

        setAuthenticator(null);
        chooseAccount();
    }

    private void runAuthentication() {

        // Only synchronous start-up failures are caught here; background failures arrive through
        // the tasks' post-execute handlers.
        try {

            startKeyRetrieval();

        } catch (Exception e) {
            SdkLogger.error(
                    "Exception thrown while attempting to perform " +
                            "authentication of AAID: " + getCurrentAaid()
                            + " as part of authentication: "
                            + getAuthentication().toString());
            SdkLogger.error(SdkLogger.getStackTrace(e));

            getCallback().onError(wrapError(Error.UNEXPECTED_ERROR));
        }
    }


}
