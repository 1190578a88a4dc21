/*
 * Starts a UAF registration from a request string and reports the outcome through the caller's
 * callback. Either register overload wraps its callback in an adapter and calls startRegistration,
 * which refuses to start while the running flag is set, checks the request and SDK state, resets
 * the shared RegistrationState and caches, then launches a RegistrationTask. The task parses and
 * filters on a background thread and, on the main thread, either reports failure or hands the
 * state and filter result to a RegistrationStep from RegistrationFlowFactory. The running flag is
 * cleared when the task is cancelled, when filtering fails and on each callback from the step.
 */
package com.qualevik.fido.client.sdk.reg;

import android.os.AsyncTask;

import com.qualevik.fido.client.sdk.common.RegistrationCallbackAdapter;
import com.qualevik.fido.client.sdk.authenticator.RegistrationState;
import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.IUafCancellableClientOperation;
import com.qualevik.fido.client.sdk.core.IUafRegistrationCallback;
import com.qualevik.fido.client.sdk.core.IUafRegistrationExCallback;
import com.qualevik.fido.client.sdk.core.context.SdkContext;
import com.qualevik.fido.client.sdk.exception.UafProcessingException;
import com.qualevik.fido.client.sdk.filter.AuthenticatorFilter;
import com.qualevik.fido.client.sdk.policy.RegistrationPolicy;
import com.qualevik.fido.client.sdk.logging.SdkLogger;
import com.qualevik.fido.client.sdk.model.Operation;
import com.qualevik.fido.client.sdk.model.RegistrationRequest;
import com.qualevik.fido.client.sdk.model.UafProtocolMessageBase;
import com.qualevik.fido.client.sdk.services.ServiceLocator;
import com.qualevik.fido.client.sdk.discovery.AuthenticatorStore;
import com.qualevik.fido.client.sdk.uaf.UafMessageUtils;
import com.qualevik.fido.client.sdk.uaf.cache.MessageCache;
import com.qualevik.fido.client.sdk.uaf.state.StateCache;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Runs a UAF registration operation.
 */
public class RegistrationOperation implements IUafCancellableClientOperation, RegistrationCallbackHolder {
	
	/**
	 * Disabling HTML escaping keeps characters such as '<', '>', '&' and '=' literal in the JSON
	 * final challenge instead of turning them into unicode escapes.
	 */
	private Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	//========================================================================
	// Member variables.
	//========================================================================	
	private RegistrationTask currentTask;
	/**
	 * Shared by the background task, the step and the callbacks; replaced in initState on each new
	 * start, so the previous run's requests and callback are dropped.
	 */
	private RegistrationState registrationState;
	/**
	 * Set only once filtering succeeds and null before that, so cancelAuthenticationUI does
	 * nothing during the background checks.
	 */
	private RegistrationStep registrationFlow;
	/**
	 * Guards against overlapping registrations: while it is true, further register calls return
	 * without starting anything and without any callback.
	 */
	private boolean running = false;
	
	/**
	 * @inheritDoc
	 */
	@Override
	public void cancelAuthenticationUI() {
		if (registrationFlow != null) {
			registrationFlow.cancelAuthenticationUI();
		}
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public void register(String registrationRequest, IUafRegistrationExCallback registrationCallback) {
		// Null is rejected up front because every later failure, including a null request, is
		// reported through this callback.
		if (registrationCallback == null) {
			throw new NullPointerException("registrationCallback is null");
		}
		
		// true is stored in the state as extendedCallback to record which callback interface the
		// caller supplied.
		startRegistration(registrationRequest, new RegistrationCallbackAdapter(registrationCallback), true);
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public void register(String registrationRequest, IUafRegistrationCallback registrationCallback) {
		if (registrationCallback == null) {
			throw new NullPointerException("registrationCallback is null");
		}
		
		startRegistration(registrationRequest, new RegistrationCallbackAdapter(registrationCallback), false);
	}

	private void startRegistration(String registrationRequest, RegistrationCallbackAdapter registrationCallback, boolean extendedCallback) {
		
		SdkLogger.debug("**********************");
		SdkLogger.debug("SDK UAF REGISTER START");
		SdkLogger.debug("**********************");

		if (!running) {
			
			SdkLogger.debug("Async task not running, go ahead...");
			
			// A null request fails with UNEXPECTED_ERROR; running is still false, so a corrected
			// call can start.
			if (!validateRequest(registrationRequest, registrationCallback)) {
				return;
			}
			
			// Checked before initState, so an uninitialised SDK leaves the previous state and
			// caches untouched.
			if (!SdkContext.getInstance().isInitialised()) {
				registrationCallback.onUafRegistrationFailed(Error.SDK_NOT_INITIALISED);
				return;
			}
			
			initState(registrationCallback, extendedCallback);
			
			currentTask = new RegistrationTask(registrationRequest);
			// Set before execute, so a second register call made straight afterwards is already
			// ignored.
			running = true;
			currentTask.execute();

		
		} else {
			
			SdkLogger.debug("Async task running, do nothing.");
			
		}

	}

    private void initState(RegistrationCallbackAdapter registrationCallback, boolean extendedCallback) {
		currentTask = null;
		registrationFlow = null;
		
		registrationState = new RegistrationState();
		registrationState.callback = registrationCallback;
		registrationState.extendedCallback = extendedCallback;

		// Clear the caches before starting a new registration.
		MessageCache.getInstance().clear();
		StateCache.getInstance().clear();
	}
	
	private boolean validateRequest(String registrationRequest, RegistrationCallbackAdapter registrationCallback) {
		
		if (registrationRequest == null) {
			SdkLogger.error("authenticationRequest is null");
			registrationCallback.onUafRegistrationFailed(Error.UNEXPECTED_ERROR);
			return false;
		}
		
		return true;
	}
	
	//========================================================================
	// Registration task implementation.
	//========================================================================
	private class RegistrationTask extends AsyncTask<Void, Object, Error> {
		private final String request;
		/**
		 * Written by runChecks on the background thread and read by startRegistrationFlow on the
		 * main thread after onPostExecute.
		 */
		private RegistrationPolicy filterResult;
		
		RegistrationTask(String request) {
			this.request = request;
		}
		
		/**
		 * Returns an error value rather than throwing: a UafProcessingException yields its own
		 * error, any other Throwable yields UNEXPECTED_ERROR, and success yields NO_ERROR.
		 */
		protected Error runChecks(Void... v) {
			AuthenticatorFilter checker = SdkContext.getInstance().getAuthenticatorFilter();
			
			SdkLogger.debug("Register: " + request);
			
			try {
				UafProtocolMessageBase uafRequests[] = UafMessageUtils.validateUafMessage(request,
						UafMessageUtils.OpDirection.Request,
						Operation.Reg,
						true);
				
				RegistrationRequest regRequest;
				// Exactly one message is accepted; zero or two messages both end in
				// PROTOCOL_ERROR.
				if (uafRequests.length != 1) {
					SdkLogger.error("Invalid number of UAF messages in the request.");
					throw new UafProcessingException(Error.PROTOCOL_ERROR);
				} else {
					registrationState.requests = (RegistrationRequest[]) uafRequests;
					registrationState.preferredIndex = UafMessageUtils.getMostPreferredMessageIndex(registrationState.requests);
					
					regRequest = (RegistrationRequest) registrationState.getPreferredRequest();
					
                    ServiceLocator.initialize(regRequest.header.exts);
					
					// A null or empty header appID is replaced by the running application's facet
					// ID, and that value feeds both the final challenge and the policy filter.
					if (regRequest.header.appID == null || regRequest.header.appID.length() == 0) {
						registrationState.appId = UafMessageUtils.getFacetId(SdkContext.getInstance().getContext());
					} else {
						registrationState.appId = regRequest.header.appID;
					}
					
					registrationState.finalChallenge = UafMessageUtils.createFinalChallenge(registrationState.appId,
							regRequest.challenge,
							gson);
				}

				// Authenticators are narrowed in two passes: first by the request policy and app
				// ID, then by further checks against the whole request.
				filterResult = checker.filterByPolicy(AuthenticatorStore.getInstance().getAuthenticators(), regRequest.policy, registrationState.appId, null, null);
				filterResult = checker.filterForRequest(filterResult, regRequest);
				
				if (filterResult.getMatchingSets().length == 0) {
					
					SdkLogger.error("No suitable authenticators found.");
					throw new UafProcessingException(Error.NO_SUITABLE_AUTHENTICATOR);
					
				}
				
			} catch (UafProcessingException e) {
				SdkLogger.error("Registration failed. Error: [" + e.getError() + "]");
				return e.getError();
			} catch (Throwable e) {
				SdkLogger.error("Exception thrown during registration");
				SdkLogger.error(SdkLogger.getStackTrace(e));
				return Error.UNEXPECTED_ERROR;
			}
			
			return Error.NO_ERROR;
		}
		
		@Override
		protected Error doInBackground(Void... params) {
			// Runs on the background thread; the returned error reaches onPostExecute on the main
			// thread.
			return runChecks(params);
		}
		
		@Override
		protected void onCancelled() {
			// Clearing running lets a new registration start after cancellation; the caller gets
			// no callback here.
			running = false;
			currentTask = null;
		}
		
		@Override
		protected void onPostExecute(Error result) {
			onFiltersComplete(result);
		}
		
		protected void onFiltersComplete(Error err) {
			currentTask = null;
			
			SdkLogger.debug("Registration filter authenticators post execute");
			
			if (err.getCode() == 0) {
				startRegistrationFlow();
			} else {
				SdkLogger.error("Filter authenticators error. Code: " + err.getCode() + ". Message: " + err.getMessage());
				running = false;
				// running is cleared before the callback, so the caller may start a new
				// registration from inside it.
				registrationState.callback.onUafRegistrationFailed(err);
			}
		}
		
		private void startRegistrationFlow() {
			// Kept in registrationFlow so cancelAuthenticationUI can reach the step while it runs.
			registrationFlow = RegistrationFlowFactory.create();
			registrationFlow.startRegistration(registrationState, filterResult, new RegistrationFlowCallback() {
				
				@Override
				public void onUafRegistrationFailed(Error err) {
					running = false;
					registrationState.callback.onUafRegistrationFailed(err);
				}
				
				@Override
				public void onUafRegistrationComplete(String registrationResponse) {
					running = false;
					registrationState.callback.onUafRegistrationComplete(registrationResponse);
				}
				
				@Override
				public void onFinished() {
					// Clears running without reaching the caller's callback.
					running = false;
				}
				
			});  // starts reg
			
		}
	}
}
