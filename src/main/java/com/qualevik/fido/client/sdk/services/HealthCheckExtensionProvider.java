/*
 * Adds a health-check response extension only when the healthCheck extension value parses as true;
 * otherwise provide returns null and adds nothing. The extension manager is fetched from
 * ServiceLocator once, in the constructor.
 */
package com.qualevik.fido.client.sdk.services;

import android.os.Bundle;

import com.qualevik.fido.client.sdk.operation.OperationRequest;
import com.qualevik.sdk.device.security.SecurityChecks;

public class HealthCheckExtensionProvider implements ExtensionProvider {

	ExtensionManager extensionManager;

	public HealthCheckExtensionProvider() {
		this.extensionManager = ServiceLocator.getService();
	}

	@Override
	public Bundle provide(OperationRequest request) {

		Bundle result = null;
		boolean addHcResult = Boolean.parseBoolean(extensionManager.getExtensionValue("com.qualevik.sdk.healthCheck", "false"));
		if(addHcResult) {
			boolean rooted = isDeviceRooted();
			result = new Bundle();
			// The value is inverted: "true" means isRooted returned false, and "false" means it
			// returned true.
			result.putString("com.qualevik.sdk.response.healthCheck", new Boolean(!rooted).toString());
		}
		return result;
	}

	public boolean isDeviceRooted() {
		return SecurityChecks.isRooted();
	}
}
