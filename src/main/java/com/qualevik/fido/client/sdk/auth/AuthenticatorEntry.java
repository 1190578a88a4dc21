package com.qualevik.fido.client.sdk.auth;

import com.qualevik.fido.client.sdk.authenticator.RegistrationBinding;
import com.qualevik.fido.client.sdk.selection.EntryBase;

/**
 * One authenticator of an authentication, with the assertion it signed (null until signed).
 *
 * @param <T> binding class.
 */
public class AuthenticatorEntry<T extends RegistrationBinding> extends EntryBase<T> {
	public String assertion;
}
