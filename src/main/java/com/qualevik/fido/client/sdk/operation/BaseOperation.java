package com.qualevik.fido.client.sdk.operation;

import com.qualevik.fido.client.sdk.adapter.AuthenticatorSelection;
import com.qualevik.fido.client.sdk.core.IUafCancellableClientOperation;

/**
 * An operation run on the authenticators of one selection: it finds each authenticator's holder
 * and keeps the selection it was prepared for.
 */
public abstract class BaseOperation implements IUafCancellableClientOperation {

	private AuthenticatorSelection authentication;

	/**
	 * The holder of the selection's authenticator with the given index (its AAID).
	 *
	 * @throws IllegalArgumentException when the selection holds no such authenticator.
	 */
	protected AuthenticatorHolder createHolder(AuthenticatorSelection sel, String authenticatorIndex) {
		for (AuthenticatorHolder holder : sel.getBindings()) {
			if (authenticatorIndex.equals(holder.getBinding().getAuthenticatorInfo().getAaid())) {
				return holder;
			}
		}
		throw new IllegalArgumentException("No authenticator " + authenticatorIndex + " in " + sel);
	}

	/** Keeps the selection the operation runs on. */
	protected void prepare(AuthenticatorSelection sel) {
		this.authentication = sel;
	}

	/** The selection the operation runs on. */
	public AuthenticatorSelection getAuthentication() {
		return authentication;
	}

	/** The AAIDs of the selection, in the order the operation walks them. */
	public String[] getAaids() {
		return authentication.getAuthenticatorIndexes();
	}
}
