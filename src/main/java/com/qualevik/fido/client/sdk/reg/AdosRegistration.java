/*
 * Extends the base registration flow for an ADoS authenticator. Once the authenticator reports
 * registration data, a background task binds the current entry and then serialises a one-element
 * registration response array to JSON for the state's server-data callback. The server's verdict
 * comes back through onServerAuthenticateComplete. Code 1200 terminates the authenticator with the
 * response and then completes registration, and 1501 asks it to recapture. Any other code
 * terminates it and reports an unexpected error. captureTask holds the pending capture task and is
 * cleared when that task finishes or is cancelled.
 */
package com.qualevik.fido.client.sdk.reg;

import com.qualevik.fido.client.sdk.model.AuthenticatorAdapter;
import android.os.AsyncTask;
import android.os.Bundle;

import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.IServerDataAuthenticateCallback;
import com.qualevik.fido.client.sdk.ados.AdosPreferences;
import com.qualevik.fido.client.sdk.exception.UafProcessingException;
import com.qualevik.fido.client.sdk.logging.SdkLogger;
import com.qualevik.fido.client.sdk.services.ServiceLocator;
import com.qualevik.fido.client.sdk.model.RegistrationResponse;
import com.qualevik.sdk.authenticator.AdosAuthenticator;
import com.qualevik.sdk.authenticator.Authenticator;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

public class AdosRegistration extends RegistrationBase implements IServerDataAuthenticateCallback {
	
	private Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private CaptureDataTask captureTask;

	@Override
	protected Bundle buildBundle() throws Exception {
		Bundle bundle = super.buildBundle();
		// The DEK is added after the base class has built its bundle, so it sits alongside the
		// base entries.
		addDekToBundle(bundle);
		return bundle;
	}

	protected AdosAuthenticator getAdosAuthenticator() {
		// Assumes the current entry's binding adapter is an AuthenticatorAdapter wrapping an
		// AdosAuthenticator; any other type fails with a ClassCastException.
		return (AdosAuthenticator)((AuthenticatorAdapter)currentEntry().binding.getAdapter()).getAuthenticator();
	}
	
	@Override
	protected Authenticator getAuthenticator() {
		return getAdosAuthenticator();
	}
	
	@Override
	public void onRegisterComplete(Authenticator authenticator, String registrationData) {
		SdkLogger.info("Registration complete. ADoS Capture data available.");
		//Now send capture data to server for verification/matching
		captureTask = new CaptureDataTask();
		captureTask.execute();
	}

	/**
	 * IServerDataAuthenticateCallback interface
	 * The following methods implement the IServerDataAuthenticateCallback interface.
	 */

	@Override
	public void onServerAuthenticateComplete(String adosResponse, short result) {
		// Only 1200 and 1501 are handled specially; every other result code is treated as a hard
		// failure.
		switch(result) {
			case 1200: SdkLogger.info("ADoS authentication completed successfully.");
				// On success the server response goes back to the authenticator, and registration
				// completes only after the terminate callback fires.
				terminateAdos(adosResponse, true, new AdosAuthenticator.TerminateCallback() {
					@Override
					public void onTerminateComplete() {
						completeRegistration();
					}
				});
				break;
			case 1501: SdkLogger.info("ADoS authentication failed with a user auth failure.");
				SdkLogger.info("ADoS response: " + adosResponse);
				// A user auth failure does not end the session: the server response is handed to
				// the authenticator to start another capture.
				recaptureUserData(adosResponse);
				break;
			default: SdkLogger.error("ADoS authentication failed with error code: " + result);
				// No bundle is sent and the result is false, and the caller is told of the failure
				// only after termination finishes.
				terminateAdos(null, false, new AdosAuthenticator.TerminateCallback() {
					@Override
					public void onTerminateComplete() {
						getHandler().notifyRegistrationFailed(wrapError(Error.UNEXPECTED_ERROR));;
					}
				});
		}
		
	}

	protected void addDekToBundle(Bundle bundle) throws Exception {
		// The DEK is only included when the decChain configuration value is set; otherwise the
		// bundle goes out without a "dek" entry.
		if (ServiceLocator.getService().getValue("com.qualevik.sdk.ados.decChain", null) != null) {
			byte[] dek = AdosPreferences.getDek();
			bundle.putByteArray("dek", dek);
		}
	}	
	
	@Override
	protected void onFailure(Error error) {
		//send error to caller
		getHandler().notifyRegistrationFailed(error);
		
		//and terminate ADoS
		terminateAdos(null, false,  new AdosAuthenticator.TerminateCallback() {
			@Override
			public void onTerminateComplete() {
				//nothing else to do as registration has already failed
			}
		});
	}
	
	/**
	 * Returns true once terminate has been requested; on any exception it logs, reports
	 * UNEXPECTED_ERROR to the handler and returns false.
	 */
	protected boolean terminateAdos(String message, boolean result, AdosAuthenticator.TerminateCallback callback) {
		try {
			setAuthenticator(null);

			// The message is wrapped into a bundle for the current AAID only when present; the
			// failure paths pass null, so terminate gets a null bundle.
			Bundle bundle = null;
			if (message != null) {
				bundle = ServiceLocator.getService().createBundle(message, currentInfo().getAaid());
			}
			// getAdosAuthenticator resolves the authenticator through the current entry's binding
			// rather than through the setter cleared above.
			getAdosAuthenticator().terminate(
					result, 
					bundle,
					callback);
			return true;
		} catch (Exception e) {
			SdkLogger.error("Exception thrown while attempting to terminate ADOS authenticator with AAID: " + currentInfo().getAaid());
			SdkLogger.error(SdkLogger.getStackTrace(e));
			getHandler().notifyRegistrationFailed(wrapError(Error.UNEXPECTED_ERROR));
		}
		return false;
	}

	protected void recaptureUserData(String response) {
		try {
			SdkLogger.info("Attempt to recapture user data using ADoS authenticator with AAID: " + currentInfo().getAaid());
			// The server's failure response is turned into a bundle for the current AAID and
			// passed to the authenticator so it can capture again.
			Bundle bundle = ServiceLocator.getService().createBundle(response, currentInfo().getAaid());
			getAdosAuthenticator().onUserAuthenticationFailed(bundle);
		} catch (Exception e) {
			SdkLogger.error("Exception thrown while attempting to perform recapture with AAID: " + currentInfo().getAaid());
			SdkLogger.error(SdkLogger.getStackTrace(e));
			getHandler().notifyRegistrationFailed(wrapError(Error.UNEXPECTED_ERROR));
		}
	}
	
	protected class CaptureDataTask extends AsyncTask<Void,Void,Error> {

		protected Error runCapture(Void... params) {
			try {
				// Binds only the current entry, using a MenuAdapter built from the final
				// challenge; a UafProcessingException yields its own error, and anything else
				// yields UNEXPECTED_ERROR.
				AuthenticatorBinder binder = new MenuAdapter(getState().finalChallenge);
				List<RegistrationEntry> l = new ArrayList<RegistrationEntry>(1);
				l.add(currentEntry());
				binder.bindAuthenticators(l);
			} catch (UafProcessingException e) {
				SdkLogger.error("Send capture data task failed. Error: [" + e.getError() + "]");
				return e.getError();			
			} catch (Throwable e) {
				SdkLogger.error("Exception thrown during send capture data task.");
				SdkLogger.error(SdkLogger.getStackTrace(e));
				return Error.UNEXPECTED_ERROR;
			}
			return Error.NO_ERROR;
		}
		
		protected String createCaptureDataMessage() throws Exception {
			SdkLogger.info("Create capture data message");
			
			// Built from the original request, the final challenge and the assertion held on the
			// current entry.
			RegistrationResponse rsp = RegistrationResponseBuilder.build(getState().getRequest(), getState().finalChallenge, currentEntry().assertion);

			RegistrationResponse[] rsps = new RegistrationResponse[1];
			rsps[0] = rsp;
			
			// Serialised as a JSON array holding the single response.
			return gson.toJson(rsps);
		}
		
		protected void sendCaptureData() {
			try {
				String captureData = createCaptureDataMessage();
				SdkLogger.info("**** CAPTURE DATA MESSAGE ****");
				SdkLogger.info(captureData);
				// Passing this object as the callback routes the server's verdict to
				// onServerAuthenticateComplete.
				getState().callback.onServerData(captureData, AdosRegistration.this);
			} catch (Exception e) {
				SdkLogger.error("Exception thrown while attempting to create capture data.");
				SdkLogger.error(SdkLogger.getStackTrace(e));
				// onFailure both notifies the handler and terminates the authenticator.
				onFailure(wrapError(Error.UNEXPECTED_ERROR));
			}
		}
		
		@Override
		protected Error doInBackground(Void... params) {
			return runCapture(params);
		}

		@Override
		protected void onCancelled() {
			captureTask = null;
		}

		@Override
		protected void onPostExecute(Error result) {
			onCaptureDataSent(result);
		}
		
		protected void onCaptureDataSent(Error result) {
			captureTask = null;
			SdkLogger.info("Send Capture Data post execute");
			// A zero code means the bind succeeded, and only then is the capture data built and
			// sent.
			if(result.getCode() == 0) {
				sendCaptureData();
			} else {
				SdkLogger.error("Send capture data error. Code: " + result.getCode() + ". Message: " + result.getMessage());
				onFailure(wrapError(result));
			}
		}	
	}	
}
