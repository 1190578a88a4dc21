package com.qualevik.fido.client.sdk.discovery;

import com.qualevik.fido.client.sdk.model.Authenticator;

/**
 * Interface used to filter authenticators prior to the Uaf operation.
 */
public interface AuthenticatorFilter {

	/**
	 * Filters a list on available authenticators
	 * @param aaids the filter to apply
	 * @return a filtered list of authenticators.
	 */
	Authenticator[] filter(String[] aaids);
}
