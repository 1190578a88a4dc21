package com.qualevik.fido.client.sdk.authenticator;

import com.qualevik.fido.client.sdk.model.Authenticator;
import com.qualevik.fido.client.sdk.model.AuthenticatorInfo;

/**
 * Binds an authenticator's metadata to the way it is reached (its status). Embedded
 * authenticators use the {@link com.qualevik.fido.client.sdk.model.AuthenticatorAdapter} subclass.
 */
public class RegistrationBinding {

	private final AuthenticatorInfo info;

	public RegistrationBinding(AuthenticatorInfo info) {
		this.info = info;
	}

	public AuthenticatorInfo getInfo() {
		return info;
	}

	/**
	 * @return the UAF metadata of the authenticator.
	 */
	public Authenticator getAuthenticatorInfo() {
		return info.getAuthenticator();
	}

	public AuthenticatorInfo.AuthenticatorStatus getStatus() {
		return info.getStatus();
	}

	@Override
	public String toString() {
		return getAuthenticatorInfo().getAaid() + " (" + getStatus() + ")";
	}
}
