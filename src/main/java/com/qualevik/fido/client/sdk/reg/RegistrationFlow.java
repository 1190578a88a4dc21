/*
 * Runs one UAF registration across the authenticator sets the user chooses. start asks the
 * listener to choose. chooseAuthenticatorSets validates a restricted choice against the policy and
 * generates SDK extensions; initialiseSessions then creates and starts one ProtocolSession per
 * set, all at once. Each client reports per operation through onComplete, and the first session to
 * finish all its operations sets finished and completes the registration; createResponse and
 * deregisterCompleted use that session via currentIndex. The first error sets finished and walks
 * the sessions one by one through the asynchronous abort callbacks before reporting the failure
 * once.
 */
package com.qualevik.fido.client.sdk.reg;

import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.exception.UafProcessingException;
import com.qualevik.fido.client.sdk.logging.Logger;
import com.qualevik.fido.client.sdk.manager.Abortable.ResponseCallback;
import com.qualevik.fido.client.sdk.manager.AuthenticatorOperations;
import com.qualevik.fido.client.sdk.authenticator.AuthenticatorResults;
import com.qualevik.fido.client.sdk.manager.ProtocolSession;
import com.qualevik.fido.client.sdk.model.Authenticator;
import com.qualevik.fido.client.sdk.model.AuthenticatorRegistrationAssertion;
import com.qualevik.fido.client.sdk.model.RegistrationRequest;
import com.qualevik.fido.client.sdk.model.RegistrationResponse;
import com.qualevik.fido.client.sdk.progress.ProgressTracker;
import com.qualevik.fido.client.sdk.safetynet.ExtensionGenerator;
import com.qualevik.fido.client.sdk.safetynet.ExtensionListener;
import com.qualevik.fido.client.sdk.uaf.UafMessageUtils;
import com.qualevik.fido.client.sdk.ui.PagedUIAuthenticator;
import com.qualevik.fido.client.sdk.ui.PagedUIAuthenticators;
import com.qualevik.fido.client.sdk.ui.RegistrationPagedUIAuthenticator;

import java.util.ArrayList;
import java.util.List;

/**
 * Responsible for managing a UAF registration message involving multiple authenticators.
 */
class RegistrationFlow
        extends RegistrationOperation {

    /**
     * Parallel to authenticatorSets, and each session's index field equals its position, which is
     * how callbacks identify it.
     */
    private ProtocolSession[] sessions;
    /**
     * One slot per session, filled by onPagedUIAuthenticatorReady during the first round.
     */
    private RegistrationPagedUIAuthenticator[] pagedAuthenticators;

    private Authenticator[][] authenticatorSets;
    /**
     * Set by onComplete to the session that last reported, which is the one that finished when
     * completeRegistration runs.
     */
    private int currentIndex;
    /**
     * The next session to abort; reset to 0 by onError and advanced from each abort response.
     */
    private int abortIndex;
    /**
     * Counts the first-round paged authenticators received and is reset whenever sessions are
     * rebuilt.
     */
    private volatile int readyCount;
    /**
     * Once true, further onComplete and onError calls are ignored, so the flow finishes or fails
     * only once.
     */
    private volatile boolean finished;
    /**
     * Set before the abort walk starts; every abort call and the final failure report use it.
     */
    private Error failureError;

    public RegistrationFlow() {
    }

    @Override
    public void cancelAuthenticationUI() {
        registrationCallback.cancel();
    }

    // Aborts the registration in each session in turn, then reports the failure.
    @Override
    public void abortRegistration() {
        // Only the first operation's client of each session is asked to abort.
        AuthenticatorOperations authenticator = sessions[abortIndex].operations.get(0);
        authenticator.getClient().abort(
                failureError.getCode(),
                failureError.getMessage(),
                new ResponseCallback() {
                    @Override
                    public void onResponse(Error error) {
                        // Only log the error; the abort continues regardless.
                        if (error != null) {
                            Logger.logError("Failed to abort registration: " + authenticator.toString() +
                                    "with error code: " + error.getCode() + " and message: " + error.getMessage());
                        }
                        // With three sets, sessions 0, 1 and 2 are aborted in turn, each started
                        // from the previous response, and the failure is reported only after the
                        // third response.
                        abortIndex++;
                        if (abortIndex < authenticatorSets.length) {
                            abortRegistration();
                        } else {
                            Logger.logDebug("***********************");
                            Logger.logDebug("SDK UAF REGISTER FAILED");
                            Logger.logDebug("***********************");
                            registrationCallback.onUafRegistrationFailed(failureError);
                        }
                    }
                });
    }

    @Override
    // Builds the registration response message from the assertions of the current session.
    public String createResponse() {
        Logger.logDebug("Create registration response message");
        List<AuthenticatorRegistrationAssertion> assertions = new ArrayList<AuthenticatorRegistrationAssertion>();
        // Assertions from every operation of the finishing session are flattened in completion
        // order and then serialised as a one-element response array.
        for (AuthenticatorResults<RegistrationRecord> result : currentSession().results) {
            for (RegistrationRecord record : result.getEntries()) {
                assertions.add(record.assertion);
            }
        }
        RegistrationResponse response = RegistrationResponseFactory.create(
                currentSession().getRequest(),
                currentSession().finalChallenge,
                assertions);
        RegistrationResponse[] responses = new RegistrationResponse[1];
        responses[0] = response;
        return gson.toJson(responses);
    }

    ;

    @Override
    // Deregisters every key registered in the current session.
    public void deregisterCompleted() {
        // The key store type recorded during signing is passed on, so a record signed with a given
        // store type is deregistered from that store.
        for (AuthenticatorResults<RegistrationRecord> result : currentSession().results) {
            for (RegistrationRecord record : result.getEntries()) {
                deregister(
                        currentSession().appId,
                        record.keyId,
                        ((RegistrationRequest) currentSession().getRequest()).username,
                        record.entry.getWrapper().getMetadata().getAaid(),
                        record.keyStoreType);
            }
        }
    }

    private void initialiseSessions() {
        try {
            // Create a protocol session for each authenticator set, holding an AuthenticatorOperations
            // instance for each of its authenticators.

            readyCount = 0;
            finished = false;

            // With an empty selection no session is created or started, so no further callback
            // follows from here.
            int sessionCount = authenticatorSets.length;
            sessions = new ProtocolSession[sessionCount];
            pagedAuthenticators = new RegistrationPagedUIAuthenticator[sessionCount];

            for (int i = 0; i < sessionCount; i++) {
                sessions[i] = new ProtocolSession(context);
                sessions[i].index = i;
                // Each authenticator of the set gets an operation of the NonTransactionOperation
                // kind.
                sessions[i].operations = AuthenticatorOperations.of(authenticatorSets[i], AuthenticatorOperations.OperationType.NonTransactionOperation);
                sessions[i].results = new ArrayList<AuthenticatorResults<RegistrationRecord>>(sessions[i].operations.size());
                // Each session starts as soon as it is built; if starting one throws, later
                // sessions are never created and the failure is reported once.
                startSession(i);
            }
        } catch (UafProcessingException e) {
            Logger.logError("Exception thrown while attempting to initialise registration. Error: [" + e.getError() + "]");
            registrationCallback.onUafRegistrationFailed(e.getError());
        } catch (Exception e) {
            Logger.logError("Exception thrown while attempting to initialise registration.");
            Logger.logError(Logger.stackTraceOf(e));
            registrationCallback.onUafRegistrationFailed(Error.UNEXPECTED_ERROR);
        }
    }

    /**
     * Starts the session's current operation through its own client, with this flow as the
     * callback.
     */
    private void startSession(int index) {
        sessions[index].getCurrentOperation().getClient().
                process(sessions[index].getCurrentOperation(), sessions[index], this);
    }

    private ProtocolSession currentSession() {
        return sessions[currentIndex];
    }

    @Override
    public void onChooseAuthenticatorComplete(Authenticator[] availableAuthenticators) {
        // A null array means accepting every policy set unfiltered; a non-null array must go
        // through the two-dimensional overload instead.
        if (availableAuthenticators == null) {
            chooseAuthenticatorSets(policyResult.getAuthenticatorSets(), false);
        } else {
            throw new IllegalArgumentException("To restrict the choice of authenticator sets, call onChooseAuthenticatorComplete(Authenticator[][])");
        }
    }

    public void chooseAuthenticatorSets(Authenticator[][] authenticatorSets, boolean filterSets) {
        try {
            if (filterSets) {
                // Only a restricted selection is checked against the policy's sets; the full
                // policy list needs no check.
                UafMessageUtils.validateAuthenticatorSets(authenticatorSets, policyResult.getAuthenticatorSets());
            }
            this.authenticatorSets = authenticatorSets;

            // Extension generation completes asynchronously, and sessions are initialised only
            // after it succeeds.
            ExtensionGenerator.getInstance().generate(context, new ExtensionListener() {

                @Override
                public void onComplete(Exception exception) {
                    if (exception != null) {
                        Logger.logError("Exception thrown while generating SDK extensions.");
                        Logger.logError(Logger.stackTraceOf(exception));
                        registrationCallback.onUafRegistrationFailed(Error.UNEXPECTED_ERROR);
                    } else {
                        initialiseSessions();
                    }
                }

            });
        } catch (UafProcessingException e) {
            Logger.logError("Exception thrown while attempting to process policy filter result. Error: [" + e.getError() + "]");
            registrationCallback.onUafRegistrationFailed(e.getError());
        } catch (Exception e) {
            Logger.logError("Exception thrown while attempting to process policy filter result.");
            Logger.logError(Logger.stackTraceOf(e));
            registrationCallback.onUafRegistrationFailed(Error.UNEXPECTED_ERROR);
        }
    }

    @Override
    public void onChooseAuthenticatorComplete(Authenticator[][] selectedAuthenticatorSets) {
        chooseAuthenticatorSets(selectedAuthenticatorSets, true);
    }

    // Called when an authenticator operation of a session has completed.
    @Override
    public void onComplete(int index, AuthenticatorResults<RegistrationRecord> result) {
        // With two sessions of one operation each, if session 1 reports first, it becomes current
        // and completes the registration, and session 0's later result is dropped.
        if (finished == false) {
            try {
                currentIndex = index;
                currentSession().results.add(result);
                currentSession().completedCount++;
                if (currentSession().completedCount < currentSession().operations.size()) {
                    // Continue with the next authenticator in this session.
                    startSession(index);
                } else {
                    // Set before completeRegistration so that reports arriving in the meantime are
                    // ignored.
                    finished = true;
                    // All authenticators in this session are done.
                    completeRegistration();
                }
            } catch (Exception e) {
                Logger.logError("Exception thrown while attempting to complete registration.");
                Logger.logError(Logger.stackTraceOf(e));
                // Cleared again because onError does nothing while finished is true, and the
                // failure must still reach it.
                finished = false;
                onError(Error.UNEXPECTED_ERROR);
            }
        }
    }

    // Called when an authenticator operation reports an error.
    @Override
    public void onError(Error error) {
        // USER_CANCELLED or any other error from any session triggers the full abort.
        if (finished == false) {
            // Any error, USER_CANCELLED included, sets finished, so later events are ignored.
            // Every session is aborted.
            finished = true;
            failureError = error;
            abortIndex = 0;
            abortRegistration();
        }
    }

    @Override
    public void onPagedUIAuthenticatorReady(int index, RegistrationPagedUIAuthenticator pagedAuthenticator) {
        // In the first round, results are collected until each set has one, and then all are
        // delivered together. An index of -1 fills no slot but still runs the check. After that,
        // each new paged authenticator is delivered alone, with the third flag set.
        if (readyCount < authenticatorSets.length) {
            if (index != -1) {
                pagedAuthenticators[index] = pagedAuthenticator;
                ++readyCount;
            }
            if (readyCount == authenticatorSets.length) {
                context.listener.onPagedUIAuthenticatorsReady(new PagedUIAuthenticators(pagedAuthenticators, false));
            }
        } else {
            PagedUIAuthenticator[] pauPassed = new PagedUIAuthenticator[1];
            pauPassed[0] = pagedAuthenticator;
            context.listener.onPagedUIAuthenticatorsReady(new PagedUIAuthenticators(pauPassed, false, true));
        }
    }

    @Override
    public void start() {
        // Tell the SDK client that an authenticator must be chosen from the user. Call onChooseAuthenticatorComplete when the user has chosen the authenticators.
        ProgressTracker.start(policyResult);
        context.listener.chooseAuthenticator(policyResult.getAuthenticatorSets(), this);
    }

}
