package com.qualevik.fido.client.sdk.authenticator;

import com.qualevik.fido.client.sdk.adapter.AuthenticatorSelection;
import com.qualevik.fido.client.sdk.common.RegistrationCallbackAdapter;
import com.qualevik.fido.client.sdk.model.FinalChallengeParams;
import com.qualevik.fido.client.sdk.operation.OperationRequest;
import com.qualevik.fido.client.sdk.reg.RegistrationEntry;

import java.util.List;

/**
 * The state of a registration: the callbacks, the selections of the chosen authenticator set
 * (registered one after another) and the results of each.
 */
public class RegistrationState extends OperationRequest {

	/** The app's callback for the result and the server data of ADoS authenticators. */
	public RegistrationCallbackAdapter callback;
	/** Whether the app gave the extended callback (authenticator choice, paged UI). */
	public boolean extendedCallback;
	/** Whether the server accepts ADoS authenticators. */
	public boolean adosSupported;
	public FinalChallengeParams finalChallengeParams;

	public List<AuthenticatorSelection> selections;
	/** One result for each selection, in the same order. */
	public List<AuthenticatorResults<RegistrationEntry>> results;
	/** Index in {@link #selections} of the selection being registered. */
	public int currentIndex;

	public AuthenticatorSelection getCurrentSelection() {
		return selections.get(currentIndex);
	}
}
