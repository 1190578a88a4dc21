package com.qualevik.fido.client.sdk.model;

import com.qualevik.fido.client.sdk.authenticator.RegistrationBinding;

/**
 * Binding of an embedded authenticator: the UAF metadata together with the authenticator SDK
 * object that verifies the user and holds the keys.
 */
public class AuthenticatorAdapter extends RegistrationBinding {

	private final com.qualevik.sdk.authenticator.Authenticator authenticator;

	public AuthenticatorAdapter(AuthenticatorInfo info, com.qualevik.sdk.authenticator.Authenticator authenticator) {
		super(info);
		this.authenticator = authenticator;
	}

	public com.qualevik.sdk.authenticator.Authenticator getAuthenticator() {
		return authenticator;
	}
}
