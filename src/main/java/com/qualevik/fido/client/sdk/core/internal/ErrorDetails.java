package com.qualevik.fido.client.sdk.core.internal;

import com.qualevik.fido.client.sdk.core.Error;

/**
 * The client error for an error an authenticator reported (AuthenticatorCallback.onFailed): the
 * authenticator's codes (the fingerprint manager's, and the SDK authenticators' own 1xxx/2xxx
 * codes) become UAF client error codes. The authenticator's message is kept when it gave one.
 */
public class ErrorDetails {

	private final int code;
	private final String message;

	public ErrorDetails(int authenticatorErrorCode, String authenticatorMessage) {
		Error error = translate(authenticatorErrorCode);
		this.code = error.getCode();
		this.message = authenticatorMessage != null && authenticatorMessage.length() > 0
				? authenticatorMessage : error.getMessage();
	}

	private static Error translate(int authenticatorErrorCode) {
		switch (authenticatorErrorCode) {
			case 1:     // hardware unavailable, permission denied
				return Error.AUTHENTICATOR_ACCESS_DENIED;
			case 3:     // timeout
				return Error.USER_NOT_RESPONSIVE;
			case 4:     // no space
				return Error.INSUFFICIENT_AUTHENTICATOR_RESOURCES;
			case 5:     // cancelled
				return Error.USER_CANCELLED;
			case 7:     // locked
			case 9:     // locked permanently
			case 2003:  // maximum attempts reached
				return Error.USER_LOCKOUT;
			case 1001:  // nothing enrolled
			case 1002:  // device lock disabled
				return Error.USER_NOT_ENROLLED;
			case 1007:  // keys invalidated
			case 2005:  // no keys
				return Error.KEY_DISAPPEARED_PERMANENTLY;
			default:
				return Error.UNEXPECTED_ERROR;
		}
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
