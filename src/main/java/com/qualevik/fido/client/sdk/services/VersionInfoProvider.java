/*
 * Returns a new bundle on every call holding a fixed SDK version string, ignoring the request
 * passed in.
 */
package com.qualevik.fido.client.sdk.services;

import android.os.Bundle;

import com.qualevik.fido.client.sdk.operation.OperationRequest;

public class VersionInfoProvider implements ExtensionProvider {

	
	@Override
	public Bundle provide(OperationRequest parameters) {
		
		Bundle data = new Bundle();
		data.putString("com.qualevik.sdk.version", "2.4.1");
		return data;
	}

	
	
}
