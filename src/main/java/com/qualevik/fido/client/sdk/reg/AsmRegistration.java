/*
 * Drives UAF registration through an external ASM, one AAID at a time. registerAsm builds a
 * RegisterIn for the AAID at registerIndex and launches UafAsmRegisterActivity with the JSON
 * request, with this object set as the registration callback. When the ASM replies, the response
 * is stored and a background task binds it to the current entry. On success the index advances to
 * the next AAID, and after the last one the handler receives all entries. An abort walks the
 * entries with deregisterIndex, sends a deregistration request for each entry that has a keyId,
 * and reports to the session selector's abort listener when it finishes or fails.
 */
package com.qualevik.fido.client.sdk.reg;

import android.content.Intent;
import android.os.AsyncTask;

import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.IExternalUafRegistrationCallback;
import com.qualevik.fido.client.sdk.core.IUafDeregistrationCallback;
import com.qualevik.fido.client.sdk.core.context.SdkContext;
import com.qualevik.fido.client.sdk.dereg.DeregistrationHandler;
import com.qualevik.fido.client.sdk.dereg.UafAsmDeregisterActivity;
import com.qualevik.fido.client.sdk.exception.UafProcessingException;
import com.qualevik.fido.client.sdk.logging.SdkLogger;
import com.qualevik.fido.client.sdk.model.AsmAuthenticatorInfo;
import com.qualevik.fido.client.sdk.model.Authenticator;
import com.qualevik.fido.client.sdk.model.DeregisterAsmRequest;
import com.qualevik.fido.client.sdk.model.DeregisterIn;
import com.qualevik.fido.client.sdk.model.RegisterAsmRequest;
import com.qualevik.fido.client.sdk.model.RegisterAsmResponse;
import com.qualevik.fido.client.sdk.model.RegisterIn;
import com.qualevik.fido.client.sdk.model.RegistrationRequest;
import com.qualevik.fido.client.sdk.model.Version;
import com.qualevik.fido.client.sdk.selection.AsmInfoProvider;
import com.qualevik.fido.client.sdk.authenticator.AuthenticatorResults;
import com.qualevik.fido.client.sdk.adapter.AuthenticatorSelection;
import com.qualevik.fido.client.sdk.authenticator.RegistrationBinding;
import com.qualevik.fido.client.sdk.authenticator.RegistrationState;
import com.qualevik.fido.client.sdk.selection.SelectionListener;
import com.qualevik.fido.client.sdk.selection.SessionSelector;
import com.qualevik.fido.client.sdk.tlv.TlvTag;
import com.qualevik.fido.client.sdk.uaf.UafMessageUtils;
import com.qualevik.fido.client.sdk.uaf.asm.AsmRequestBuilder;
import com.qualevik.fido.client.sdk.uaf.asm.UafRegistrationStore;
import com.qualevik.fido.client.sdk.uaf.asm.UafVersionResolver;
import com.qualevik.fido.client.sdk.uaf.version.UafVersionChecker;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AsmRegistration extends RegistrationFlow<RegistrationBinding> implements IExternalUafRegistrationCallback, IUafDeregistrationCallback {

	private Gson gson = new Gson();
	/**
	 * Non-null only while a finalise task is pending; cleared on completion or cancellation.
	 */
	private FinaliseRegistrationTask finaliseTask;
	/**
	 * Cursor for the abort pass; it only advances up to registerIndex, so AAIDs that were never
	 * attempted are not deregistered.
	 */
	private int deregisterIndex = 0;
	/**
	 * The same index is used for both getEntries() and getAaids(), so the two are read in step; it
	 * advances only after an AAID is finalised successfully.
	 */
	private int registerIndex = 0;
	/**
	 * Set by startAbort; every deregistration outcome, success or failure, ends with a call to its
	 * onAbort.
	 */
	private SessionSelector.AbortListener sessionSelector;
    /**
     * Higher value wins in pickAttestationType, so BASIC_FULL (3) beats BASIC_SURROGATE (2), which
     * beats ECDAA (1).
     */
    private static final Map<Integer,Integer> attestationPriority = new HashMap<Integer,Integer>(3);
    static {
        attestationPriority.put(TlvTag.TAG_ATTESTATION_ECDAA.id,1);
        attestationPriority.put(TlvTag.TAG_ATTESTATION_BASIC_SURROGATE.id,2);
        attestationPriority.put(TlvTag.TAG_ATTESTATION_BASIC_FULL.id,3);
    }
	
	protected RegistrationEntry<RegistrationBinding> currentRegistrationEntry() {
		return (RegistrationEntry<RegistrationBinding>)getEntries().get(registerIndex);
	}

	protected String currentAaid() {
		return getAaids()[registerIndex];
	}
	
	protected AsmAuthenticatorInfo currentAsmInfo() {
		AsmInfoProvider provider = (AsmInfoProvider)getInfoProvider();
		// The info provider must be an AsmInfoProvider; the lookup is keyed by the AAID at
		// registerIndex.
		return provider.getAsmAuthenticatorInfo(currentAaid());
	}

	protected Authenticator currentAuthenticator() {
		return currentRegistrationEntry().binding.getBinding().getAuthenticatorInfo();
	}
	
	/**
	 * IUafDeregistrationCallback interface
	 * The following methods implement the IUafDeregistrationCallback interface.
	 */
	@Override
	public void onUafDeregistrationComplete() {
		SdkLogger.info("ASM Deregistration succeeded.");
		// Each successful deregistration moves on to the next entry, or finishes the abort.
		nextDeregistration();
	}

	@Override
	public void onUafDeregistrationFailed(int errorCode, String errorMessage) {
		SdkLogger.error("UAF deregistration on external UAF ASMs failed. Code: " + errorCode + ", Message: " + errorMessage);
		// A single failure ends the whole abort with that error; later entries are not
		// deregistered.
		sessionSelector.onAbort(new Error(errorCode, errorMessage));
	}

	/**
	 * IExternalUafRegistrationCallback interface
	 * The following methods implement the IExternalUafRegistrationCallback interface.
	 */

	@Override
	public void onUafRegistrationComplete(String response) {
		SdkLogger.info("UAF registration with external UAF ASM succeeded.");

		// The raw ASM response is saved under the provider identifier before finalising, so it is
		// kept even if binding later fails.
		UafRegistrationStore store = UafRegistrationStore.getInstance();
		store.saveRegistration(getInfoProvider().getIdentifier(), response);
		
		finaliseTask = new FinaliseRegistrationTask(response);
		finaliseTask.execute();
	}

	@Override
	public void onUafRegistrationFailed(Error error) {
		SdkLogger.error("ASM registration failed. AAID: " + currentAaid() + ", Error: [" + error + "]");
		// The error carries the authenticator info of the entry at registerIndex.
		getHandler().notifyRegistrationFailed(attachAuthenticator(error));
	}

	protected void sendRegistrationRequest(RegisterAsmRequest registerAsmRequest) {
		SdkLogger.info("Send registration request message to external UAF ASM: " + getInfoProvider().getIdentifier());
		
		String message = gson.toJson(registerAsmRequest);
		SdkLogger.info("Registration request message: " + message);
		
		// This object is registered with the callback hub before the activity starts.
		RegistrationCallbackHub.getInstance().setCallback(this);

		Intent intent = new Intent(SdkContext.getInstance().getContext(), UafAsmRegisterActivity.class);
		intent.putExtra(UafAsmRegisterActivity.EXTRA_REGISTER_ASM_REQUEST, message);
		intent.putExtra(UafAsmRegisterActivity.EXTRA_UAF_ASM_IDENTIFIER, getInfoProvider().getIdentifier());
		// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
		// is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		SdkContext.getInstance().getContext().startActivity(intent);		
	}	

	// Picks the supported attestation type with the highest priority
	private short pickAttestationType(AsmAuthenticatorInfo info) {
    	// Starts from the first type and switches only on a strictly higher priority, so ties keep
    	// the earlier one. With [ECDAA, BASIC_FULL, BASIC_SURROGATE]: 1, then 3 > 1 picks
    	// BASIC_FULL, then 2 > 3 fails, so BASIC_FULL is used. Expects at least one type, and
    	// every type must be a key in attestationPriority.
    	short type = info.attestationTypes[0];
    	for (int i = 1; i < info.attestationTypes.length; i++) {
    		if (attestationPriority.get((int) info.attestationTypes[i]) > attestationPriority.get((int) type)) {
    			type = info.attestationTypes[i];
    		}
    	}
    	return type;
	}

	protected void registerAsm() {
		try {
			AsmAuthenticatorInfo info = currentAsmInfo();

			Version upv;
			// With UPV enabled the version comes from the request header; otherwise it is resolved
			// from the ASM info, and a null result from either path means the version is
			// unsupported.
			if (UafVersionChecker.isUpvEnabled()) {
				upv = ((RegistrationRequest)getState().getRequest()).header.upv;
			} else {
				upv = UafVersionResolver.resolveVersion(info);
			}
			if (upv == null) {
				throw new UafProcessingException(Error.UNSUPPORTED_VERSION);
			}
			
			RegisterIn registerIn = new RegisterIn();
			registerIn.appID = getState().appId;
			registerIn.username = ((RegistrationRequest)getState().getRequest()).username;
			registerIn.finalChallenge = getState().finalChallenge;
			registerIn.attestationType = pickAttestationType(info);
			
			// The request is built for the ASM's authenticator index and then sent through the
			// activity.
			sendRegistrationRequest((RegisterAsmRequest)AsmRequestBuilder.build(info.authenticatorIndex, upv, registerIn).toRequest());
		} catch (UafProcessingException e) {
			SdkLogger.error("ASM register failed. Error: [" + e.getError() + "]");
			// Registration errors go to the handler; only abort errors go to the session selector.
			getHandler().notifyRegistrationFailed(e.getError());			
		} catch (Throwable e) {
			SdkLogger.error("Exception thrown while performing ASM registration");
			SdkLogger.error(SdkLogger.getStackTrace(e));
			getHandler().notifyRegistrationFailed(Error.UNEXPECTED_ERROR);
		}				
	}

	protected class FinaliseRegistrationTask extends AsyncTask<Void,Void,Error> {

		/**
		 * Raw JSON reply from the ASM, parsed in the background.
		 */
		private String response;
		
		FinaliseRegistrationTask(String response) {
			this.response = response;
		}
		
		protected Error runFinalise(Void... params) {
			try {
				finaliseRegistration();
			} catch (UafProcessingException e) {
				SdkLogger.error("Finalise registration failed. Error: [" + e.getError() + "]");
				return e.getError();			
			} catch (Throwable e) {
				SdkLogger.error("Exception thrown during finalise registration.");
				SdkLogger.error(SdkLogger.getStackTrace(e));
				return Error.UNEXPECTED_ERROR;
			}
			return Error.NO_ERROR;
		}
		
		protected void finaliseRegistration() throws Exception {
			// The ASM reply is parsed into a RegisterAsmResponse, and only the current entry is
			// bound with it through AsmRegistrationBinder.
			RegisterAsmResponse registerAsmResponse = gson.fromJson(response, RegisterAsmResponse.class);
			AuthenticatorBinder binder = new AsmRegistrationBinder(registerAsmResponse);
			List<RegistrationEntry> l = new ArrayList<RegistrationEntry>(1);
			l.add(currentRegistrationEntry());
			binder.bindAuthenticators(l);
		}
		
		@Override
		protected Error doInBackground(Void... params) {
			return runFinalise(params);
		}

		@Override
		protected void onCancelled() {
			finaliseTask = null;
		}

		@Override
		protected void onPostExecute(Error result) {
			onFinaliseComplete(result);
		}
		
		protected void onFinaliseComplete(Error result) {
			finaliseTask = null;
			SdkLogger.info("Finalise Registration post execute");
			// On success the cursor advances. With three AAIDs, finalising index 2 sets
			// registerIndex to 3, which is not less than 3, so the handler gets the results for
			// all entries instead of another registerAsm call.
			if(result.getCode() == 0) {
				registerIndex++;
				if(registerIndex < getAaids().length) {
					//carry on processing remaining ASMs
					registerAsm();
				} else {
					//complete
					getHandler().notifyResults(getState().sessionId, new AuthenticatorResults<RegistrationEntry>(getEntries()));
				}
			} else {
				SdkLogger.error("Finalise registration error. AAID: " + currentAaid() + "Error: [" + result + "]");
				// registerIndex is left on the failed AAID, so the error names that authenticator
				// and a later abort deregisters up to and including it.
				getHandler().notifyRegistrationFailed(attachAuthenticator(result));
			}
		}	
	}
	
	protected void sendDeregistrationRequest(DeregisterAsmRequest deregisterAsmRequest) {
		SdkLogger.info("Send deregistration request message to external UAF ASM: " + getInfoProvider().getIdentifier());
		
		String message = gson.toJson(deregisterAsmRequest);
		SdkLogger.info("Deregistration request message: " + message);
		
		// This object becomes the deregistration callback, so the result arrives at
		// onUafDeregistrationComplete or onUafDeregistrationFailed.
		DeregistrationHandler.getInstance().setCallback(this);

		Intent intent = new Intent(SdkContext.getInstance().getContext(), UafAsmDeregisterActivity.class);
		intent.putExtra(UafAsmDeregisterActivity.EXTRA_DEREGISTER_ASM_REQUEST, message);
		intent.putExtra(UafAsmDeregisterActivity.EXTRA_UAF_ASM_IDENTIFIER, getInfoProvider().getIdentifier());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		SdkContext.getInstance().getContext().startActivity(intent);		
	}	
	
	protected void deregisterAsm() {
		try {
			RegistrationEntry<RegistrationBinding> entry = (RegistrationEntry<RegistrationBinding>)getEntries().get(deregisterIndex);
			// Don't deregister an entry that hasn't completed registration!
			if (entry.keyId == null) {
				nextDeregistration();
				return;
			}

			AsmInfoProvider provider = (AsmInfoProvider)getInfoProvider();
			AsmAuthenticatorInfo info = provider.getAsmAuthenticatorInfo(getAaids()[deregisterIndex]);

			Version upv;

			//If UPV is not being used we can use the auth binding suggested UPV
			if (!UafVersionChecker.isUpvEnabled()) {
				// Unlike registerAsm, the version chosen here is not checked for null before the
				// request is built.
				upv = UafVersionResolver.resolveVersion(info);
			} else {
				//Otherwise use the UPV from the request
				upv = ((RegistrationRequest)getState().getRequest()).header.upv;
			}

			DeregisterIn deregisterIn = new DeregisterIn();
			// The stored raw key ID is encoded by UafMessageUtils before being placed in the
			// request.
			deregisterIn.keyID = UafMessageUtils.uafEncodeKeyId(entry.keyId);
			deregisterIn.appID = getState().appId;
			
			DeregisterAsmRequest deregisterAsmRequest = (DeregisterAsmRequest)AsmRequestBuilder.build(info.authenticatorIndex, upv, deregisterIn).toRequest();
	
			sendDeregistrationRequest(deregisterAsmRequest);
		} catch (UafProcessingException e) {
			SdkLogger.error("Abort failed. Error: [" + e.getError() + "]");
			// Any error here ends the abort through the listener, skipping the remaining entries.
			sessionSelector.onAbort(e.getError());			
		} catch (Throwable e) {
			SdkLogger.error("Exception thrown while aborting registration");
			SdkLogger.error(SdkLogger.getStackTrace(e));
			sessionSelector.onAbort(Error.UNEXPECTED_ERROR);
		}		
	}

	protected void nextDeregistration() {
		// Continues while the cursor is at most registerIndex and inside the entry list. With
		// registerIndex 1 and three entries, entries 0 and 1 are processed, and at index 2 the
		// abort completes.
		deregisterIndex++;
		if(deregisterIndex <= registerIndex && deregisterIndex < getEntries().size()) {
			deregisterAsm();
		} else {
			SdkLogger.info("ASM Abort Completed.");
			// A null error tells the listener that the abort finished without failure.
			sessionSelector.onAbort(null);
		}
	}
	
	@Override
	public void select(AuthenticatorSelection authenticator, RegistrationState state, SelectionListener.AbortCallback abortCallback) {
		// The base class records the selection and state first, since registerAsm reads them
		// through getState() and getInfoProvider().
		super.select(authenticator, state, abortCallback);
		registerAsm();
	}
	
	@Override
	public void startAbort(int reason, String message, SessionSelector.AbortListener sessionSelector) {
		// The abort always restarts from the first entry; the listener is stored before any
		// callback can need it.
		deregisterIndex = 0;
		this.sessionSelector = sessionSelector;
		deregisterAsm();
	}

	protected Error attachAuthenticator(Error error) {
		// Wraps the error with the info of the authenticator at registerIndex.
		return new Error(error, currentAuthenticator());
	}
}
