package com.qualevik.fido.client.sdk.auth;

import com.qualevik.fido.client.sdk.model.AuthenticationResponse;
import com.qualevik.fido.client.sdk.model.AuthenticatorSignAssertion;
import com.qualevik.fido.client.sdk.model.OperationHeader;

/**
 * Builds the UAF authentication response that carries one signed assertion.
 */
final class LoginOrLogoutInterface {

	private static final String ASSERTION_SCHEME = "UAFV1TLV";

	private LoginOrLogoutInterface() {
	}

	/**
	 * @param header         the request's header, returned as the response's header.
	 * @param finalChallenge the base64url final challenge params.
	 * @param assertion      the base64url TLV assertion.
	 */
	static AuthenticationResponse createResponse(OperationHeader header, String finalChallenge, String assertion) {
		AuthenticatorSignAssertion signAssertion = new AuthenticatorSignAssertion();
		signAssertion.assertionScheme = ASSERTION_SCHEME;
		signAssertion.assertion = assertion;
		AuthenticationResponse response = new AuthenticationResponse();
		response.header = header;
		response.fcParams = finalChallenge;
		response.assertions = new AuthenticatorSignAssertion[] {signAssertion};
		return response;
	}
}
