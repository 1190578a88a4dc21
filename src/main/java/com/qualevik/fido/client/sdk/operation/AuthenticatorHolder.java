package com.qualevik.fido.client.sdk.operation;

import com.qualevik.fido.client.sdk.authenticator.RegistrationBinding;
import com.qualevik.fido.client.sdk.manager.AsmDescriptor;
import com.qualevik.fido.client.sdk.model.AuthenticatorInfo;

/**
 * One authenticator as the client holds it: its binding and the manager that runs its
 * operations.
 *
 * @param <T> binding class.
 */
public class AuthenticatorHolder<T extends RegistrationBinding> {

	private final T binding;
	private final AsmDescriptor manager;

	public AuthenticatorHolder(T binding, AsmDescriptor manager) {
		this.binding = binding;
		this.manager = manager;
	}

	public T getBinding() {
		return binding;
	}

	/** The binding, for callers that cast it to the embedded adapter. */
	public T getAdapter() {
		return binding;
	}

	public AuthenticatorInfo getAuthenticatorInfo() {
		return binding.getInfo();
	}

	public AuthenticatorInfo getInfo() {
		return binding.getInfo();
	}

	public AsmDescriptor getManager() {
		return manager;
	}
}
