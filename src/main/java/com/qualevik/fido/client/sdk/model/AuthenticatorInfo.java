package com.qualevik.fido.client.sdk.model;

/**
 * What the client knows of one discovered authenticator: its UAF metadata and how it is reached.
 */
public class AuthenticatorInfo {

	/** How the client reaches an authenticator. */
	public enum AuthenticatorStatus {
		/** Runs inside this SDK. */
		Embedded,
		/** Embedded, with its user verification done on the server (ADoS). */
		ADoS,
		/** A UAF client in another app, reached by intent. */
		ClientWithIntentInterface,
		/** An ASM in another app, reached by intent. */
		AsmWithIntentInterface
	}

	private final Authenticator authenticator;
	private final AuthenticatorStatus status;

	public AuthenticatorInfo(Authenticator authenticator, AuthenticatorStatus status) {
		this.authenticator = authenticator;
		this.status = status;
	}

	public Authenticator getAuthenticator() {
		return authenticator;
	}

	public AuthenticatorStatus getStatus() {
		return status;
	}
}
