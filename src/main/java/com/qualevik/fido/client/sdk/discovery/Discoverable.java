package com.qualevik.fido.client.sdk.discovery;

import com.qualevik.fido.client.sdk.core.IUafDiscoverCallback;
import com.qualevik.fido.client.sdk.exception.UafProcessingException;
import com.qualevik.fido.client.sdk.model.DiscoveryData;

/**
 * Contains the public UAF discover operations exposed by the SDK.
 */
public interface Discoverable {

	/**
	 * Perform UAF discovery asynchronously.
	 * @param discoverCallback - the callback to be called when discovery has completed.
	 */
	void discover(IUafDiscoverCallback discoverCallback);

	/**
	 * Perform UAF discovery synchronously.
	 * @return the discovery data.
	 * @throws UafProcessingException if the discovery failed.
	 */
	DiscoveryData discover() throws UafProcessingException;

}
