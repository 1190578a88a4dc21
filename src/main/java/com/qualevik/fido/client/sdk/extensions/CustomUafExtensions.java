package com.qualevik.fido.client.sdk.extensions;

import android.os.Bundle;

import com.qualevik.fido.client.sdk.model.Extension;
import com.qualevik.fido.client.sdk.services.ServiceLocator;

/**
 * The SDK's own ("com.qualevik.sdk.") extensions of the current operation, as the embedded
 * authenticators read them: without the prefix ("com.qualevik.sdk.sign.timeout" becomes
 * "sign.timeout"). Values already in the authenticator's bundle are kept.
 */
public final class CustomUafExtensions {

	private static final String PREFIX = "com.qualevik.sdk.";

	private CustomUafExtensions() {
	}

	public static void add(Bundle extras) {
		Extension[] extensions = ServiceLocator.getService().getAllExtensions();
		if (extensions == null) {
			return;
		}
		for (Extension extension : extensions) {
			if (extension.id != null && extension.id.startsWith(PREFIX) && extension.id.length() > PREFIX.length()) {
				String key = extension.id.substring(PREFIX.length());
				if (!extras.containsKey(key)) {
					extras.putString(key, extension.data);
				}
			}
		}
	}
}
