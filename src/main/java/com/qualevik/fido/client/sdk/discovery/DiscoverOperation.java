/*
 * Runs UAF discovery either on an AsyncTask that reports to an IUafDiscoverCallback, or
 * synchronously on the calling thread. Both paths require an initialised SdkContext, call
 * ServiceLocator.initialize(null), and build DiscoveryData from the authenticators in
 * AuthenticatorStore plus client details from SdkContext. The discoverTask field is shared with
 * the inner task. While it is non-null, new asynchronous requests are ignored, and the task clears
 * it when it finishes or is cancelled.
 */
package com.qualevik.fido.client.sdk.discovery;

import android.os.AsyncTask;

import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.IUafClientOperation;
import com.qualevik.fido.client.sdk.core.IUafDiscoverCallback;
import com.qualevik.fido.client.sdk.core.context.SdkContext;
import com.qualevik.fido.client.sdk.exception.UafProcessingException;
import com.qualevik.fido.client.sdk.services.ServiceLocator;
import com.qualevik.fido.client.sdk.logging.SdkLogger;
import com.qualevik.fido.client.sdk.model.Authenticator;
import com.qualevik.fido.client.sdk.model.DiscoveryData;

/**
 * Implements the {@link Discoverable} interface.
 */
public class DiscoverOperation implements IUafClientOperation, Discoverable {
	/**
	 * Performs the discovery within a background task.
	 */
	protected class DiscoverTask extends AsyncTask<Void, Void, Error> {

		/**
		 * Set by runDiscovery on the background thread and read by deliverResult after
		 * onPostExecute; it stays null if building the data threw.
		 */
		private DiscoveryData discoveryData;
		
		DiscoverTask() {
		}

		/**
		 * Any Throwable, including one from ServiceLocator.initialize or buildDiscoveryData, is
		 * logged and turned into UNEXPECTED_ERROR, so the failure reaches the callback instead of
		 * escaping the task.
		 */
		protected Error runDiscovery(Void... params) {

			Error error = Error.NO_ERROR;

			SdkLogger.info("Perform UAF discovery.");
		
			try {
				// Initialize service locator.
				ServiceLocator.initialize(null);
	
				// Build the discovery data.
				discoveryData = buildDiscoveryData();
				
				SdkLogger.info("Discovered the following available authenticators:");
				logAuthenticators(discoveryData.getAvailableAuthenticators());	

			} catch (Throwable e) {
				SdkLogger.error("Exception thrown during discovery");
				SdkLogger.error(SdkLogger.stackTraceOf(e));				
				error = Error.UNEXPECTED_ERROR;
			}
			
			return error;
		}
		
		@Override
		protected Error doInBackground(Void... params) {
			return runDiscovery(params);
		}

		/**
		 * Only the guard is cleared here and no callback is invoked, so a cancelled discovery
		 * never reports back to its caller.
		 */
		@Override
		protected void onCancelled() {
			// Clear the task instance when cancelled.
			discoverTask = null;
		}
		
		@Override
		protected void onPostExecute(final Error error) {
			deliverResult(error);
		}

		/**
		 * Clearing discoverTask first lets onUafDiscoverComplete or onUafDiscoverFailed start a
		 * new discovery from inside the callback.
		 */
		protected void deliverResult(Error error) {

			// Clear the task instance post execution.
			discoverTask = null;

			SdkLogger.info("Discovery post execute"); 

			// A code of 0 is treated as success; any other code goes to onUafDiscoverFailed with
			// the error's code and message.
			if (error.getCode() == 0) {
				// Perform callback.
				SdkLogger.info("*************************");
				SdkLogger.info("SDK UAF DISCOVER COMPLETE");
				SdkLogger.info("*************************");
				callback.onUafDiscoverComplete(discoveryData);

			} else {
				SdkLogger.error("Discovery error. Code: " + error.getCode() + ". Message: " + error.getMessage());
				callback.onUafDiscoverFailed(error.getCode(), error.getMessage());
			}
		}
	}

	/**
	 * The callback to be called when the operation is complete.
	 */
	private IUafDiscoverCallback callback;

	/**
	 * The task to execute the discovery in a background task.
	 */
	private DiscoverTask discoverTask;

	/**
	 * Constructor.
	 */
	public DiscoverOperation() {
		super();
	}

	/**
	 * Require callback.
	 * @param discoverCallback - the callback to be called when the operation is complete.
	 */
	private void requireCallback(IUafDiscoverCallback discoverCallback) {
		if (discoverCallback == null) {
			throw new NullPointerException("discoverCallback is null");
		}
	}

	/**
	 * Build the discovery data.
	 * @return the discovery data.
	 */
	protected DiscoveryData buildDiscoveryData() {
		
		// The store returns null before any entry has been added, so an empty array is substituted
		// and logAuthenticators and callers can iterate without a null check.
		Authenticator[] authenticators = AuthenticatorStore.getInstance().getAuthenticators();
		if (authenticators == null) {
			authenticators = new Authenticator[]{};
		}
		
		DiscoveryData discoveryData = new DiscoveryData();
		discoveryData.setAvailableAuthenticators(authenticators);
		discoveryData.setClientVendor(SdkContext.getInstance().getClientVendor());
		discoveryData.setClientVersion(SdkContext.getInstance().getClientVersion());
		discoveryData.setSupportedUAFVersions(SdkContext.getInstance().getSupportedUafVersions());
		return discoveryData;
	}

	/**
	 * Start asynchronous discovery.
	 */
	@Override
	public void discover(IUafDiscoverCallback discoverCallback) {		
		SdkLogger.info("**********************");
		SdkLogger.info("SDK UAF DISCOVER START");
		SdkLogger.info("**********************");
		// A call made while a task is still running is dropped, and its callback, even a null one,
		// is never checked or stored.
		if (discoverTask == null) {
			SdkLogger.info("Async task not running, go ahead...");
			requireCallback(discoverCallback);
			// Without initialisation the failure is reported synchronously on the caller's thread
			// and no task is created.
			if (!SdkContext.getInstance().isInitialised()) {
				discoverCallback.onUafDiscoverFailed(Error.SDK_NOT_INITIALISED.getCode(), Error.SDK_NOT_INITIALISED.getMessage());
				return;
			}
			callback = discoverCallback;
			discoverTask = new DiscoverTask();
			discoverTask.execute();
		} else {
			SdkLogger.info("Async task running, do nothing.");
		}
	}

	/**
	 * Start synchronous discovery.
	 * @return the discovery data.
	 */
	@Override
	public DiscoveryData discover() throws UafProcessingException {
		SdkLogger.info("**********************");
		SdkLogger.info("SDK UAF DISCOVER START");
		SdkLogger.info("**********************");
		// Unlike the asynchronous path, exceptions from ServiceLocator.initialize or
		// buildDiscoveryData propagate to the caller here instead of becoming UNEXPECTED_ERROR,
		// and discoverTask is not involved.
		if (!SdkContext.getInstance().isInitialised()) {
			throw new UafProcessingException(Error.SDK_NOT_INITIALISED);
		}
		// Initialize service locator.
		ServiceLocator.initialize(null);
		SdkLogger.info("Perform UAF discovery.");
		// Build the discovery data.
		DiscoveryData discoveryData = buildDiscoveryData();
		
		SdkLogger.info("Discovered the following available authenticators:");
		logAuthenticators(discoveryData.getAvailableAuthenticators());	
		SdkLogger.info("*************************");
		SdkLogger.info("SDK UAF DISCOVER COMPLETE");
		SdkLogger.info("*************************");
		return discoveryData;
	}

	/**
	 * Writes every AAID on one line, each followed by a space; for AAIDs A and B the message is
	 * "AAIDs: A B ".
	 */
	protected void logAuthenticators(Authenticator[] authenticators) {
		StringBuilder sb = new StringBuilder();
		sb.append("AAIDs: ");
		for (Authenticator authenticator: authenticators) {
			sb.append(authenticator.getAaid());
			sb.append(" ");
		}
		SdkLogger.info(sb.toString());
	}
}
