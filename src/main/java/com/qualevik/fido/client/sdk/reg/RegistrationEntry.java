/*
 * Holds, for each authenticator being registered, its AAID, key ID and registration assertion;
 * deregisterAsm skips entries whose keyId is null.
 */
package com.qualevik.fido.client.sdk.reg;

import com.qualevik.fido.client.sdk.authenticator.RegistrationBinding;
import com.qualevik.fido.client.sdk.selection.EntryBase;
import com.qualevik.fido.client.sdk.model.AuthenticatorRegistrationAssertion;

public class RegistrationEntry<T extends RegistrationBinding> extends EntryBase<T> {
	public String aaid;
	public byte[] keyId;
	public AuthenticatorRegistrationAssertion assertion;
}
