package com.qualevik.fido.client.sdk.auth;

import com.qualevik.fido.client.sdk.model.AuthenticatorSignAssertion;

/**
 * What one authenticator returned for an authentication: its signed assertion.
 */
public class AuthenticatorResult {
	public String aaid;
	public AuthenticatorSignAssertion response;
}
