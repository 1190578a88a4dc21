/*
 * Runs one UAF registration over the authenticators of a chosen set, one at a time.
 * startRegistration keeps the state, policy and listener, then the set is either taken directly or
 * chosen by the user; initialiseRegistration validates it, builds selections and a results list,
 * and starts the first authenticator. Each onAuthenticatorRegistered call appends results and
 * advances currentIndex until all are done, then the JSON response is built, keys are stored and
 * the listener is told. SDK extensions are generated either before the first embedded or ADoS
 * authenticator runs or after the last result. On failure, every authenticator already used is
 * aborted in order before the listener gets the error.
 */
package com.qualevik.fido.client.sdk.reg;

import com.qualevik.fido.client.sdk.authenticator.AbortHandler;
import com.qualevik.fido.client.sdk.authenticator.AuthenticatorOperation;
import com.qualevik.fido.client.sdk.model.AuthenticatorInfo.AuthenticatorStatus;
import com.qualevik.fido.client.sdk.authenticator.AuthenticatorResults;
import com.qualevik.fido.client.sdk.adapter.AuthenticatorSelection;
import com.qualevik.fido.client.sdk.authenticator.RegistrationState;
import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.IChooseAuthenticatorCallback;
import com.qualevik.fido.client.sdk.core.IUafCancellableClientOperation;
import com.qualevik.fido.client.sdk.exception.UafProcessingException;
import com.qualevik.fido.client.sdk.logging.SdkLogger;
import com.qualevik.fido.client.sdk.model.Authenticator;
import com.qualevik.fido.client.sdk.model.AuthenticatorRegistrationAssertion;
import com.qualevik.fido.client.sdk.model.RegistrationRequest;
import com.qualevik.fido.client.sdk.model.RegistrationResponse;
import com.qualevik.fido.client.sdk.policy.RegistrationPolicy;
import com.qualevik.fido.client.sdk.services.ErrorCallback;
import com.qualevik.fido.client.sdk.services.SdkRegistry;
import com.qualevik.fido.client.sdk.keys.KeyRecord;
import com.qualevik.fido.client.sdk.uaf.UafMessageUtils;
import com.qualevik.fido.client.sdk.ui.RegistrationPagedUIAuthenticator;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class RegistrationProcessor implements AuthenticatorOperation.SelectionListener,
	IChooseAuthenticatorCallback, RegistrationStep {

	protected RegistrationState registration;
	protected RegistrationFlowCallback listener;
	protected RegistrationPolicy policy;
	/**
	 * HTML escaping is off so characters such as <, > and = in the response strings are written as
	 * they are instead of as unicode escapes.
	 */
	protected Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	/**
	 * Set once SdkRegistry processing succeeds; both the pre-use path and the completion path
	 * check it, so a successful generation is not repeated.
	 */
	private boolean extensionsGenerated;
	/**
	 * Error kept by onRegistrationFailed and reported to the listener only after the abort chain
	 * ends.
	 */
	private Error error;
	/**
	 * Index into selections of the authenticator being aborted; reset to zero on each failure and
	 * advanced by each abort callback.
	 */
	private int retryCount;
	/**
	 * True from the start of an authenticator's register call until its result or failure arrives;
	 * decides whether a cancel is forwarded or deferred.
	 */
	private boolean operationInProgress;
	/**
	 * Volatile so a cancel set on one thread is seen by the thread that starts the next
	 * authenticator.
	 */
	private volatile boolean cancelRequested;

	@Override
	public void onPagedUIAuthenticator(int index,
		RegistrationPagedUIAuthenticator authenticator) {
		// Used for paged UI only.
	}

	/**
	 * Forwards the cancel to the current authenticator's operation only while it is registering;
	 * otherwise records it so registerNextAuthenticator fails with USER_CANCELLED instead of
	 * starting the next one. Nothing happens before selections exist or when the current selection
	 * has no operation.
	 */
	@Override
	public void cancelAuthenticationUI() {

		SdkLogger.debug("Cancel request received");

		if (registration != null && registration.selections != null) {
			IUafCancellableClientOperation operation = registration.getCurrentSelection().getOperation();
			if (operation != null) {
				if (operationInProgress) {
					SdkLogger.debug("Registration in progress, cancel it.");
					operation.cancelAuthenticationUI();
				} else {
					SdkLogger.debug(
						"Authenticator not in use, log cancel request.");
					cancelRequested = true;
				}
			}
		}
	}

	/**
	 * Stores one key record for every entry in every result, with the request's username and the
	 * binding's AAID, and with the entry's aaid value passed as the ASM ID.
	 */
	protected void storeRegisteredKeys() {
		for (AuthenticatorResults<RegistrationEntry> results : registration.results) {
			for (RegistrationEntry entry : results.getEntries()) {
				storeRegisteredKey(registration.appId, entry.keyId,
					((RegistrationRequest) registration.getRequest()).username,
					entry.binding.getAuthenticatorInfo().getAuthenticator().getAaid(), entry.aaid);
			}
		}
	}

	/**
	 * When generation is needed, this returns at once and the registry callback re-enters the
	 * method with extensionsGenerated set, so the second pass goes on to the cancel check and the
	 * register call. Authenticators with any other status start without generating extensions
	 * here; completion generates them instead.
	 */
	protected void registerNextAuthenticator() {

		// SDK extensions are generated once before an embedded or ADoS
		// authenticator is used.
		AuthenticatorStatus authStatus = registration.getCurrentSelection().getOperation().getStatus();
		if (!extensionsGenerated && (authStatus == AuthenticatorStatus.Embedded
			|| authStatus == AuthenticatorStatus.ADoS)) {

			SdkRegistry.getRegistry().process(registration,
				new ErrorCallback() {

					@Override
					public void onError(Exception e) {
						if (e != null) {
							SdkLogger.error("Exception thrown while " +
								"generating SDK extensions.");
							SdkLogger
								.error(SdkLogger.getStackTraceString(e));
							onRegistrationFailed(Error.UNEXPECTED_ERROR);
						} else {
							extensionsGenerated = true;
							registerNextAuthenticator();
						}
					}
				});
			return;
		}

		// Checked before every authenticator, so a cancel received between two authenticators
		// stops the flow through the abort chain.
		if (cancelRequested) {
			SdkLogger.debug("Process pending cancel request. " +
				"Return user cancel.");
			onRegistrationFailed(Error.USER_CANCELLED);
		} else {
			// The processor is its own listener, so the outcome returns through
			// onAuthenticatorRegistered or onRegistrationFailed.
			registration.getCurrentSelection().getOperation().register(registration.getCurrentSelection(), registration,
				this);
			operationInProgress = true;
		}
	}

	/**
	 * The response is built before keys are stored, so an exception while building leaves the key
	 * repository untouched.
	 */
	protected void completeRegistration() {
		String regResponse = buildRegistrationResponse();

		// All authenticators in the selected set have returned registration
		// responses, so the keys can be stored in the key repository.
		storeRegisteredKeys();

		SdkLogger.debug(regResponse);
		SdkLogger.debug("*************************");
		SdkLogger.debug("SDK UAF REGISTER COMPLETE");
		SdkLogger.debug("*************************");

		listener.onUafRegistrationComplete(regResponse);
	}

	@Override
	public void onChooseAuthenticatorComplete(Authenticator[] authenticators) {

		// Null means the user cancelled the choice; the listener is told directly because no
		// authenticator has been used yet.
		if (authenticators == null) {
			SdkLogger.error("User cancelled authenticator selection");
			listener.onUafRegistrationFailed(Error.USER_CANCELLED);
		} else {
			SdkLogger.debug("User selected an authentication set.");

			initialiseRegistration(authenticators);
		}
	}

	@Override
	public void onChooseAuthenticatorFailed(String errorMessage) {

		// A null message is replaced by an empty one so the error carries the UNEXPECTED_ERROR
		// code with the caller's text.
		if (errorMessage == null) {
			errorMessage = "";
		}
		SdkLogger.error("Unexpected error choosing authenticators." +
			" Message: " + errorMessage);

		listener.onUafRegistrationFailed(new Error(
			Error.UNEXPECTED_ERROR.getCode(),
			errorMessage));
	}

	/**
	 * Aborts selections in order from retryCount, chaining through each abort callback. Example:
	 * with three selections and a failure while currentIndex is 1, selections 0 and 1 are aborted,
	 * retryCount reaches 2, which exceeds currentIndex, and the listener receives the error. After
	 * all results are in, currentIndex equals the size, so with two selections both 0 and 1 are
	 * aborted and the size bound ends the chain.
	 */
	protected void abortRegistration() {

		final AuthenticatorSelection selection =
			this.registration.selections.get(retryCount);

		selection.getOperation().abort(error.getCode(), error.getMessage(),
			new AbortHandler.AbortCallback() {
				@Override
				public void onAbortComplete(Error error) {
					// An abort that itself fails is only logged; the chain continues and the
					// original error is still the one reported.
					if (error != null) {
						SdkLogger.error("Failed to abort " +
							"registration: " + selection.toString() +
							"with error code: " + error.getCode() +
							" and message: " + error.getMessage());
					}

					retryCount++;
					if (retryCount <= registration.currentIndex
						&& retryCount < registration.selections.size()) {
						// Abort the next authenticator that was used.
						abortRegistration();
					} else {
						SdkLogger.debug("***********************");
						SdkLogger.debug("SDK UAF REGISTER FAILED");
						SdkLogger.debug("***********************");

						// The callback's parameter shadows the field, so the outer instance's
						// stored error is named explicitly.
						listener.onUafRegistrationFailed(RegistrationProcessor.this.error);
					}
				}
			});
	}

	/**
	 * Assertions are gathered in results order, which follows selection order, and the response is
	 * serialised as a one-element JSON array.
	 */
	protected String buildRegistrationResponse() {
		SdkLogger.debug("Create registration response message");

		List<com.qualevik.fido.client.sdk.model.AuthenticatorRegistrationAssertion> assertions =
			new ArrayList<AuthenticatorRegistrationAssertion>();
		for (AuthenticatorResults<RegistrationEntry> results : registration.results) {
			for (RegistrationEntry entry : results.getEntries()) {
				assertions.add(entry.assertion);
			}
		}

		RegistrationResponse response = RegistrationResponseBuilder.build(
			registration.getRequest(), registration.finalChallenge,
			assertions);

		return gson.toJson(
			new RegistrationResponse[] {
				response
			});
	}

	/**
	 * Exceptions thrown synchronously while choosing the set reach the listener, a
	 * UafProcessingException with its own error and anything else as UNEXPECTED_ERROR; no abort
	 * runs here.
	 */
	@Override
	public void startRegistration(RegistrationState registration,
		RegistrationPolicy policy, RegistrationFlowCallback listener) {

		try {
			this.registration = registration;
			this.listener = listener;
			this.policy = policy;

			chooseAuthenticatorSet();

		} catch (UafProcessingException e) {
			SdkLogger.error("Registration failed. Error: [" + e.getError() + "]");
			listener.onUafRegistrationFailed(e.getError());
		} catch (Throwable t) {
			SdkLogger.error("Exception thrown during registration");
			SdkLogger.error(SdkLogger.getStackTraceString(t));
			listener.onUafRegistrationFailed(Error.UNEXPECTED_ERROR);
		}
	}

	/**
	 * Overload for the paged choice callback; this flow uses only the single-set callback above,
	 * so any call throws.
	 */
	public void onChooseAuthenticatorComplete(Authenticator[][] authenticatorSets) {
		// This is a PagedUI callback and should never be called in this flow.
		// If called it means a critical error.
		throw new UnsupportedOperationException("This operation must only be " +
			"called in paged UI mode.");
	}

	/**
	 * When the policy reports exactly one matching set, the first authenticator set is registered
	 * at once; otherwise every set goes to the state's callback, which answers through
	 * onChooseAuthenticatorComplete.
	 */
	protected void chooseAuthenticatorSet() {
		// With a single matching authentication set the registration starts
		// directly; otherwise the user chooses the set.
		if (policy.getMatchingSets().length == 1) {
			SdkLogger.debug("Policy filtering resulted in one authentication set.");
			initialiseRegistration(policy.getAuthenticatorSets()[0]);
		} else {
			SdkLogger.debug("More than one suitable authenticator set found. " +
				"Present choice to user.");

			registration.callback.chooseAuthenticator(
				policy.getAuthenticatorSets(), this);
		}
	}

	/**
	 * Example with two selections: the first result raises currentIndex to 1, below the size, so
	 * the second authenticator starts; the second raises it to 2, which leads to completion.
	 * Extensions still missing at that point, because no embedded or ADoS authenticator ran, are
	 * generated before completing.
	 */
	@Override
	public void onAuthenticatorRegistered(int index,
		AuthenticatorResults<RegistrationEntry> results) {

		try {
			operationInProgress = false;

			// Collate all
			// the results into one object to be passed to the registration
			// response message generator.
			registration.results.add(results);

			// Make another request.
			if (++registration.currentIndex < registration.selections.size()) {
				registerNextAuthenticator();
				return;
			}

			if (!extensionsGenerated) {
				SdkRegistry.getRegistry().process(registration,
					new ErrorCallback() {

						@Override
						public void onError(Exception e) {
							if (e != null) {
								SdkLogger.error("Exception thrown while " +
									"generating SDK extensions.");
								SdkLogger
									.error(SdkLogger.getStackTraceString(e));
								onRegistrationFailed(Error.UNEXPECTED_ERROR);
							} else {
								extensionsGenerated = true;
								completeRegistration();
							}
						}
					});
				return;
			}
			completeRegistration();
		} catch (Exception e) {
			// Any exception from starting the next authenticator, building the response or storing
			// keys on the direct path becomes UNEXPECTED_ERROR and runs the abort chain.
			SdkLogger.error(
				"Exception thrown while attempting to complete registration.");
			SdkLogger.error(SdkLogger.getStackTraceString(e));
			onRegistrationFailed(Error.UNEXPECTED_ERROR);
		}
	}

	@Override
	public void onRegistrationFailed(Error error) {
		// Cleared so a later cancel is recorded rather than forwarded to an operation that has
		// ended.
		operationInProgress = false;

		this.error = error;
		// Resetting to zero makes the abort chain start at the first selection, however far the
		// registration got.
		this.retryCount = 0;
		abortRegistration();
	}

	/**
	 * Failures here, including ones thrown while starting the first authenticator, go straight to
	 * the listener with no abort chain.
	 */
	protected void initialiseRegistration(
		Authenticator[] authenticators) {
		try {
			// Protects against invalid calls with an authenticator set
			// that the policy does not allow.
			UafMessageUtils.validateAuthenticatorSet(
				authenticators, policy.getAuthenticatorSets());

			registration.selections =
				AuthenticatorSelection.fromAuthenticators(
					authenticators, AuthenticatorSelection.OperationType.NonTransactionOperation);

			// Sized to the selection count; one result object is added per authenticator as each
			// one finishes.
			registration.results = new ArrayList<AuthenticatorResults<RegistrationEntry>>(
				registration.selections.size());

			// If this is an ADoS authenticator, ensure the user isn't trying to
			// register it using the deprecated version of IFidoSdk.register().
			checkAdosCompatibility(registration);

			registerNextAuthenticator();
		} catch (UafProcessingException e) {
			SdkLogger.error("Exception thrown while attempting to " +
				"initialise registration. Error: [" + e.getError() + "]");
			this.listener.onUafRegistrationFailed(e.getError());
		} catch (Exception e) {
			SdkLogger.error(
				"Exception thrown while attempting to initialise registration.");
			SdkLogger.error(SdkLogger.getStackTraceString(e));
			listener.onUafRegistrationFailed(Error.UNEXPECTED_ERROR);
		}
	}

	/**
	 * Ensures that ADoS authenticators are not registered through the
	 * deprecated register method of the SDK.
	 *
	 * @param registrationState registration state
	 * @throws UafProcessingException
	 */
	protected void checkAdosCompatibility(RegistrationState registrationState) {

		// Throws on the first ADoS selection when the state does not allow ADoS; the logged title
		// and AAID come from that selection's first binding.
		for (AuthenticatorSelection selection : registrationState.selections) {
			if (selection.getOperation().getStatus() == AuthenticatorStatus.ADoS) {

				if (!registrationState.adosSupported) {
					Authenticator authenticator = selection.getOperation().getBindings()[0].getAuthenticatorInfo().getAuthenticator();
					SdkLogger.error("Attempted to register ADoS authenticator, "
						+ "'" + authenticator.getTitle() + "' (AAID: "
						+ authenticator.getAaid() + "), using the deprecated version of "
						+ "IFidoSdk.register.");
					throw new UafProcessingException(
						Error.ADOS_COMPATIBILITY_ERROR);
				}
			}
		}
	}

	protected void storeRegisteredKey(String appID, byte[] keyID,
		String username, String aaid, String asm) {


		// The raw key ID is stored in its UAF-encoded string form, which is also what gets logged.
		String keyInfo = UafMessageUtils.uafEncodeKeyId(keyID);

		SdkLogger.debug("Store registered key. AppID: " + appID + ", KeyID: "
			+ keyInfo + ", username: " + username + ", AAID: " + aaid);

		KeyRecord record = new KeyRecord();
		record.setAppId(appID);
		record.setKeyId(keyInfo);
		record.setUsername(username);
		record.setAaid(aaid);
		// The registration date is the time the key is stored, not the time the authenticator
		// responded.
		record.setRegistrationDate(new Date());
		record.setAsmId(asm);

		com.qualevik.fido.client.sdk.core.context.SdkContext.getInstance()
				.getKeyRepository().storeKey(record);
	}
}
