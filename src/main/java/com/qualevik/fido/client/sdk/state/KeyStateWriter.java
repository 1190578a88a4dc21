/*
 * Declares one call that persists key state from three strings.
 */
package com.qualevik.fido.client.sdk.state;

public interface KeyStateWriter {
	
	void persistKeyState(String modalities, String typeKey, String path);

}
