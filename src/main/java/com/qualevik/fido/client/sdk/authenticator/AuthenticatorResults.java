package com.qualevik.fido.client.sdk.authenticator;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries one authenticator operation produced, in order.
 *
 * @param <E> entry class.
 */
public class AuthenticatorResults<E> {

	private final List<E> entries;

	public AuthenticatorResults() {
		this.entries = new ArrayList<E>();
	}

	public AuthenticatorResults(List<? extends E> entries) {
		this.entries = new ArrayList<E>(entries);
	}

	public void add(E entry) {
		entries.add(entry);
	}

	public List<E> getEntries() {
		return entries;
	}
}
