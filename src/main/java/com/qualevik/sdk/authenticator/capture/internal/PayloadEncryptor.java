/*
 * Contract for encrypting a payload, reading parameters from one Bundle and writing results to
 * another.
 */
package com.qualevik.sdk.authenticator.capture.internal;

import android.os.Bundle;

public interface PayloadEncryptor {

	void encrypt(byte[] payload, Bundle input, Bundle output) throws Exception;
	
}
