package com.qualevik.fido.client.sdk.reg;

import com.qualevik.fido.client.sdk.manager.AuthenticatorEntry;
import com.qualevik.fido.client.sdk.manager.AuthenticatorWrapper;
import com.qualevik.fido.client.sdk.model.AuthenticatorRegistrationAssertion;

/**
 * One key a registration created on an authenticator of a manager. A null keyId marks a
 * registration that has not completed.
 *
 * @param <T> wrapper class of the authenticator.
 */
public class RegistrationRecord<T extends AuthenticatorWrapper> {
	public AuthenticatorEntry<T> entry;
	public byte[] keyId;
	/** Key store the authenticator keeps the key in; set when the key is signed for. */
	public String keyStoreType;
	public AuthenticatorRegistrationAssertion assertion;
}
