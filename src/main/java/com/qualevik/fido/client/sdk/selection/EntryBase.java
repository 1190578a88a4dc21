package com.qualevik.fido.client.sdk.selection;

import com.qualevik.fido.client.sdk.authenticator.RegistrationBinding;
import com.qualevik.fido.client.sdk.operation.AuthenticatorHolder;

/**
 * One item of an operation: the authenticator it runs on.
 *
 * @param <T> binding class.
 */
public class EntryBase<T extends RegistrationBinding> {
	public AuthenticatorHolder<T> binding;
}
