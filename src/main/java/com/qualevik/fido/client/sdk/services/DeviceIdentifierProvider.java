/*
 * Declares one method that returns a device identifier string for an Android context.
 */
package com.qualevik.fido.client.sdk.services;

import android.content.Context;

public interface DeviceIdentifierProvider {
	String getDeviceIdentifier(final Context context);
}
