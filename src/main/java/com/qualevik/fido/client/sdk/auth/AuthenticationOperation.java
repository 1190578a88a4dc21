/*
 * Processes a UAF authentication request string in stages. authenticate checks its inputs and
 * starts an AsyncTask. The task validates the message in the background, computes the appID and
 * final challenge, and matches the policy against the authenticator store. On the main thread the
 * app chooses one of the matching sets. The chosen authenticators are split into selections, and
 * each selection runs its own flow in turn, collecting assertions into one response. The running
 * flag, shared by all stages, blocks a second call until finish or onCancelled clears it.
 */
package com.qualevik.fido.client.sdk.auth;

import android.os.AsyncTask;
import android.os.Bundle;

import com.qualevik.fido.client.sdk.adapter.AuthenticatorSelection;
import com.qualevik.fido.client.sdk.authenticator.AuthenticatorResults;
import com.qualevik.fido.client.sdk.common.OperationResponse;
import com.qualevik.fido.client.sdk.core.AuthenticationCallback;
import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.IChooseAuthenticatorCallback;
import com.qualevik.fido.client.sdk.core.IUafClientOperation;
import com.qualevik.fido.client.sdk.core.context.SdkContext;
import com.qualevik.fido.client.sdk.discovery.AuthenticatorStore;
import com.qualevik.fido.client.sdk.exception.UafProcessingException;
import com.qualevik.fido.client.sdk.logging.SdkLogger;
import com.qualevik.fido.client.sdk.model.AuthenticationRequest;
import com.qualevik.fido.client.sdk.model.AuthenticationResponse;
import com.qualevik.fido.client.sdk.model.Authenticator;
import com.qualevik.fido.client.sdk.model.AuthenticatorInfo;
import com.qualevik.fido.client.sdk.model.AuthenticatorSignAssertion;
import com.qualevik.fido.client.sdk.model.MatchCriteria;
import com.qualevik.fido.client.sdk.model.Operation;
import com.qualevik.fido.client.sdk.model.UafProtocolMessageBase;
import com.qualevik.fido.client.sdk.operation.CopyableState;
import com.qualevik.fido.client.sdk.ui.PagedUIAuthenticator;
import com.qualevik.fido.client.sdk.ui.PagedUIAuthenticators;
import com.qualevik.fido.client.sdk.uaf.UafMessageUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Authenticates a UAF authentication request string, the way RegistrationOperation registers:
 * checks in the background, the app chooses the authenticator set, then one AuthenticationFlow
 * per selection signs, and the UAF authentication response goes to the callback.
 */
public class AuthenticationOperation implements IUafClientOperation {

	/**
	 * Every assertion collected from a flow is labelled with this scheme.
	 */
	private static final String ASSERTION_SCHEME = "UAFV1TLV";

	/**
	 * HTML escaping is disabled, so characters such as '<', '>' and '=' are written as they are in
	 * the request and response JSON.
	 */
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	/** While an authentication runs, further calls are ignored, as in RegistrationOperation. */
	private boolean running = false;

	public void authenticate(String authenticationRequest, AuthenticationCallback callback) {
		// A null callback throws rather than failing quietly, because there would be no callback
		// to report to.
		if (callback == null) {
			throw new NullPointerException("authenticationCallback is null");
		}
		// The check comes before the request checks, so a call made while a task runs gets no
		// callback at all.
		if (running) {
			SdkLogger.debug("Async task running, do nothing.");
			return;
		}
		if (authenticationRequest == null) {
			SdkLogger.error("authenticationRequest is null");
			callback.onUafAuthenticationFailed(Error.UNEXPECTED_ERROR);
			return;
		}
		if (!SdkContext.getInstance().isInitialised()) {
			callback.onUafAuthenticationFailed(Error.SDK_NOT_INITIALISED);
			return;
		}
		// Set only after every check passes, so a rejected call leaves a later call free to run.
		running = true;
		new AuthenticationTask(authenticationRequest, callback).execute();
	}

	private void finish(AuthenticationCallback callback, Error error, String response) {
		// Cleared before the callback is invoked, so the callback may start a new authentication.
		running = false;
		if (response != null) {
			callback.onUafAuthenticationComplete(response);
		} else {
			callback.onUafAuthenticationFailed(error);
		}
	}

	/** The authenticator sets of the store that satisfy one accepted set of the policy each. */
	static Authenticator[][] matchPolicy(AuthenticationRequest request, Authenticator[] available) {
		// Example: with accepted sets [[A], [B, C]], if A and B each match some authenticator but
		// C matches none, only the first set is returned.
		List<Authenticator[]> sets = new ArrayList<Authenticator[]>();
		// The store holds no authenticators until discovery has found some.
		if (request.policy == null || request.policy.accepted == null || available == null) {
			return new Authenticator[0][];
		}
		for (MatchCriteria[] accepted : request.policy.accepted) {
			List<Authenticator> set = new ArrayList<Authenticator>();
			for (MatchCriteria criteria : accepted) {
				// The first available authenticator that matches and is not disallowed is used;
				// later ones are not considered for this criterion.
				Authenticator match = null;
				for (Authenticator authenticator : available) {
					if (matches(criteria, authenticator) && !disallowed(request, authenticator)) {
						match = authenticator;
						break;
					}
				}
				if (match == null) {
					set = null;
					break;
				}
				set.add(match);
			}
			// A set that failed to match, or an accepted set with no criteria, is dropped.
			if (set != null && !set.isEmpty()) {
				sets.add(set.toArray(new Authenticator[set.size()]));
			}
		}
		return sets.toArray(new Authenticator[sets.size()][]);
	}

	private static boolean matches(MatchCriteria criteria, Authenticator authenticator) {
		String aaid = authenticator.getAaid();
		// An authenticator without an AAID never matches, so it can never be disallowed either.
		if (aaid == null) {
			return false;
		}
		// When the criterion lists AAIDs, only the AAID is compared, and vendorID is ignored.
		if (criteria.aaid != null) {
			return Arrays.asList(criteria.aaid).contains(aaid);
		}
		// An AAID is "VVVV#MMMM": the vendor ID comes before the '#'.
		return criteria.vendorID != null && Arrays.asList(criteria.vendorID).contains(aaid.split("#")[0]);
	}

	private static boolean disallowed(AuthenticationRequest request, Authenticator authenticator) {
		// policy is non-null here because matchPolicy returns before calling this when it is null.
		if (request.policy.disallowed == null) {
			return false;
		}
		for (MatchCriteria criteria : request.policy.disallowed) {
			if (matches(criteria, authenticator)) {
				return true;
			}
		}
		return false;
	}

	private class AuthenticationTask extends AsyncTask<Void, Void, Error> {
		private final String request;
		private final AuthenticationCallback callback;
		private final OperationResponse state = new OperationResponse();
		private Authenticator[][] matchingSets;
		private final List<AuthenticatorSignAssertion> assertions = new ArrayList<AuthenticatorSignAssertion>();

		AuthenticationTask(String request, AuthenticationCallback callback) {
			this.request = request;
			this.callback = callback;
		}

		@Override
		protected Error doInBackground(Void... params) {
			SdkLogger.debug("Authenticate: " + request);
			try {
				// Exactly one message is accepted; more or fewer are reported as PROTOCOL_ERROR.
				UafProtocolMessageBase[] uafRequests = UafMessageUtils.validateUafMessage(request,
						UafMessageUtils.OpDirection.Request, Operation.Auth, true);
				if (uafRequests.length != 1) {
					SdkLogger.error("Invalid number of UAF messages in the request.");
					throw new UafProcessingException(Error.PROTOCOL_ERROR);
				}
				state.requests = uafRequests;
				state.preferredIndex = UafMessageUtils.getMostPreferredMessageIndex(uafRequests);
				AuthenticationRequest authRequest = (AuthenticationRequest) state.getPreferredRequest();
				// A missing or empty appID falls back to this app's facet ID.
				state.appId = authRequest.header.appID == null || authRequest.header.appID.length() == 0
						? UafMessageUtils.getFacetId(SdkContext.getInstance().getContext())
						: authRequest.header.appID;
				// The final challenge is built from the resolved appID, so the facet ID fallback
				// goes into what is signed.
				state.finalChallenge = UafMessageUtils.createFinalChallenge(state.appId, authRequest.challenge, gson);
				state.keySelector = new KeyRecordSelector(state.appId);
				matchingSets = matchPolicy(authRequest, AuthenticatorStore.getInstance().getAuthenticators());
				// No matching set ends the operation before the app is asked to choose.
				if (matchingSets.length == 0) {
					SdkLogger.error("No suitable authenticators found.");
					throw new UafProcessingException(Error.NO_SUITABLE_AUTHENTICATOR);
				}
			} catch (UafProcessingException e) {
				SdkLogger.error("Authentication failed. Error: [" + e.getError() + "]");
				return e.getError();
			} catch (Throwable e) {
				SdkLogger.error("Exception thrown during authentication");
				SdkLogger.error(SdkLogger.getStackTrace(e));
				// Any other failure in the background stage is reported as UNEXPECTED_ERROR.
				return Error.UNEXPECTED_ERROR;
			}
			return Error.NO_ERROR;
		}

		@Override
		protected void onCancelled() {
			// Cancelling clears the flag but calls no callback.
			running = false;
		}

		@Override
		protected void onPostExecute(Error result) {
			// Only a result with code 0 goes on to the authenticator choice; any other code is
			// reported as the failure.
			if (result.getCode() != 0) {
				finish(callback, result, null);
				return;
			}
			callback.chooseAuthenticator(matchingSets, new IChooseAuthenticatorCallback() {
				@Override
				public void onChooseAuthenticatorComplete(Authenticator[] authenticators) {
					startFlows(authenticators);
				}

				@Override
				public void onChooseAuthenticatorFailed(String message) {
					SdkLogger.error("Choose authenticator failed: " + message);
					// A failed choice is reported as USER_CANCELLED, whatever the message says.
					finish(callback, Error.USER_CANCELLED, null);
				}
			});
		}

		private void startFlows(Authenticator[] authenticators) {
			AuthenticationRequest authRequest = (AuthenticationRequest) state.getPreferredRequest();
			try {
				// Fails when a chosen authenticator is not in the store. A non-empty transaction
				// makes every selection a transaction operation.
				state.authenticatorSelections = AuthenticatorSelection.fromAuthenticators(authenticators,
						authRequest.transaction != null && authRequest.transaction.length > 0
								? AuthenticatorSelection.OperationType.TransactionOperation
								: AuthenticatorSelection.OperationType.NonTransactionOperation);
			} catch (UafProcessingException e) {
				finish(callback, e.getError(), null);
				return;
			}
			state.operation = AuthenticationOperation.this;
			state.listener = callback;
			runFlow(0);
		}

		/** One AuthenticationFlow per selection, in order; the assertions are collected. */
		private void runFlow(final int index) {
			// All selections are done. The response holds the header, the final challenge and the
			// assertions in selection order, and goes out as a JSON array of one response.
			if (index == state.authenticatorSelections.size()) {
				AuthenticationResponse response = new AuthenticationResponse();
				response.header = state.getHeader();
				response.fcParams = state.finalChallenge;
				response.assertions = assertions.toArray(new AuthenticatorSignAssertion[assertions.size()]);
				finish(callback, null, gson.toJson(new AuthenticationResponse[] {response}));
				return;
			}
			AuthenticatorSelection selection = state.authenticatorSelections.get(index);
			// ADoS authenticators verify the user on the server: their flow sends the capture data.
			AuthenticationFlow flow = selection.getStatus() == AuthenticatorInfo.AuthenticatorStatus.ADoS
					? new AdosAuthenticationTask() : new AuthenticationFlow();
			flow.begin(selection, state, new CopyableState.Callback() {
				@Override
				public void onComplete(IUafClientOperation operation, AuthenticatorResults<?> results) {
					// Each result entry becomes one assertion that carries only the scheme and the
					// assertion string; no extensions are copied.
					for (Object entry : results.getEntries()) {
						AuthenticatorSignAssertion assertion = new AuthenticatorSignAssertion();
						assertion.assertionScheme = ASSERTION_SCHEME;
						assertion.assertion = ((AuthenticatorEntry<?>) entry).assertion;
						assertions.add(assertion);
					}
					// The next selection starts only after this one completes, so selections never
					// run at the same time.
					runFlow(index + 1);
				}

				@Override
				public void onError(Error error) {
					// An error in one selection ends the operation; later selections are not run,
					// and the assertions collected so far are dropped.
					finish(callback, error, null);
				}

				@Override
				public void showAuthenticatorUI(IUafClientOperation operation, PagedUIAuthenticator authenticator) {
					// The app shows the capture itself; AuthenticationFlow continues on its result.
					callback.onPagedUIAuthenticatorsReady(new PagedUIAuthenticators(new PagedUIAuthenticator[] {authenticator}, true));
				}

				@Override
				public void onVerificationAttemptFailed(Authenticator authenticator, Bundle extraInfo) {
					// Only logged; the flow itself decides whether to retry or fail.
					SdkLogger.debug("Verification attempt failed.");
				}
			});
		}
	}
}
