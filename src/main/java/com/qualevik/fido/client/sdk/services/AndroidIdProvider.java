package com.qualevik.fido.client.sdk.services;

import android.content.Context;
import android.provider.Settings;

/**
 * Device identifier provider using Android ID.
 */

public class AndroidIdProvider implements DeviceIdentifierProvider {

	/**
	 * Retrieve the device identifier.
	 * @return the device identifier.
	 */
	@Override
	public String getDeviceIdentifier(Context context) {
		// Reads ANDROID_ID through the given context's content resolver, so the context must not
		// be null.
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}
}
