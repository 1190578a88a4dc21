package com.qualevik.fido.client.sdk.common;

import com.qualevik.fido.client.sdk.adapter.AuthenticatorSelection;
import com.qualevik.fido.client.sdk.auth.CandidateKeySelector;
import com.qualevik.fido.client.sdk.authenticator.AuthenticatorResults;
import com.qualevik.fido.client.sdk.core.AuthenticationCallback;
import com.qualevik.fido.client.sdk.core.IUafClientOperation;
import com.qualevik.fido.client.sdk.operation.OperationRequest;
import com.qualevik.fido.client.sdk.auth.AuthenticatorResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The state of an authentication: what the authenticators and the user chose, and what the
 * server extensions changed (unlocks and re-enrolments), as reported in the response.
 */
public class OperationResponse extends OperationRequest {

	/** The client operation this state belongs to. */
	public IUafClientOperation operation;
	/** The app's callback: account choice, transaction display, server data. */
	public AuthenticationCallback listener;
	/** Finds the candidate keys and filters them by the account the user chose. */
	public CandidateKeySelector keySelector;
	/** Login name the app asked for, or null. */
	public String loginName;
	/** User name of the key that signed. */
	public String userName;

	public List<AuthenticatorSelection> authenticatorSelections;
	public List<AuthenticatorResults<AuthenticatorResult>> results;

	/** AAIDs the server asked to re-enrol. */
	public List<String> reenrolAaids = new ArrayList<String>();
	/** AAIDs re-enrolled while processing the server's extensions. */
	public List<String> reenrolledAaids = new ArrayList<String>();
	/** AAIDs unlocked while processing the server's extensions. */
	public List<String> unlockedAaids = new ArrayList<String>();
	/** AAIDs the server asked to unlock whatever their lock state. */
	public List<String> forceUnlockAaids = new ArrayList<String>();
}
