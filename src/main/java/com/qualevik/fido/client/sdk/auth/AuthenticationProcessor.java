/*
 * Builds one entry per authenticator index in the selection, each wrapping the holder made by
 * createHolder. It then calls prepare and keeps the handler and callback for subclasses, which
 * read them through the getters. Those getters return null until begin has finished.
 */
package com.qualevik.fido.client.sdk.auth;

import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.operation.AuthenticatorHolder;
import com.qualevik.fido.client.sdk.adapter.AuthenticatorSelection;
import com.qualevik.fido.client.sdk.operation.BaseOperation;
import com.qualevik.fido.client.sdk.operation.CopyableState;
import com.qualevik.fido.client.sdk.common.OperationResponse;
import com.qualevik.fido.client.sdk.authenticator.RegistrationBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for an authentication operation. It keeps one item for each
 * selected authenticator, together with the operation handler and callback.
 *
 * @param <T> Registration binding specific class wrapper.
 */

public abstract class AuthenticationProcessor<T extends RegistrationBinding> extends BaseOperation implements CopyableState {

	/**
	 * begin appends to this list without clearing it, and getItems hands out the live list itself.
	 */
	private List<AuthenticatorEntry<T>> items = new ArrayList<AuthenticatorEntry<T>>();
	private OperationResponse handler;
	private CopyableState.Callback callback;

	@Override
	public void begin(AuthenticatorSelection sel, OperationResponse handler, CopyableState.Callback callback) {
		
		for (String authenticatorIndex : sel.getAuthenticatorIndexes()) {
			AuthenticatorHolder holder;
			
			try {
				// If any holder fails, begin reports UNEXPECTED_ERROR and returns at once. Entries
				// added so far stay in items, prepare is skipped, and handler and callback stay
				// unset.
				holder = createHolder(sel, authenticatorIndex);
			} catch (Exception e) {
				callback.onError(Error.UNEXPECTED_ERROR);
				return;
			}
			
			AuthenticatorEntry<T> item = new AuthenticatorEntry<T>();
			item.binding = holder;
			items.add(item);
		}

		// prepare runs before handler and callback are assigned, so during a first begin it sees
		// both getters return null.
		prepare(sel);
		this.handler = handler;
		this.callback = callback;
	}
	
	protected CopyableState.Callback getCallback() {
		return callback;
	}
	
	protected List<AuthenticatorEntry<T>> getItems() {
		return items;
	}
	
	protected OperationResponse getHandler() {
		return handler;
	}

}
