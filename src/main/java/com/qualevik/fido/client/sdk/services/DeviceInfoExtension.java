/*
 * Supplies a Bundle holding device details as JSON when the deviceInfo extension setting is true,
 * and null otherwise. The JSON comes from a DeviceInfo filled from SdkContext, android.os.Build,
 * the Android ID, a persisted friendly name and, if any Firebase app exists, the Firebase instance
 * token.
 */
package com.qualevik.fido.client.sdk.services;

import android.os.Build;
import android.os.Bundle;

import com.qualevik.fido.client.sdk.operation.OperationRequest;
import com.qualevik.fido.client.sdk.core.context.SdkContext;
import com.qualevik.fido.client.sdk.model.DeviceInfo;
import com.qualevik.fido.client.sdk.model.Version;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;

import java.util.List;

public class DeviceInfoExtension implements ExtensionProvider {

	/**
	 * Both helpers are obtained when the provider is constructed, so the ExtensionManager that
	 * ServiceLocator returns at that moment serves every later call.
	 */
	ExtensionManager settings = ServiceLocator.getService();
	DeviceIdentifierProvider androidIdProvider = new AndroidIdProvider();

	@Override
	public Bundle provide(OperationRequest request) {
		Bundle bundle = null;
		// parseBoolean accepts only "true", ignoring case, so a missing setting (default "false")
		// or any other text leaves the bundle null.
		if (Boolean.parseBoolean(settings.getExtensionValue("com.qualevik.sdk.deviceInfo",
				"false"))) {
			bundle = new Bundle();
			bundle.putString("com.qualevik.sdk.response.deviceInfo", buildDeviceInfoJson());
		}
		return bundle;
	}

	private String buildDeviceInfoJson() {
		String token = null;
		// Only request a token when a Firebase app is available.
		List<FirebaseApp> apps = FirebaseApp.getApps(SdkContext.getInstance().getContext());
		if (apps.size() > 0) {
			token = FirebaseInstanceId.getInstance().getToken();
		}
		DeviceInfo deviceInfo = new DeviceInfo();
		deviceInfo.setAppId(SdkContext.getInstance().getAppId());
		deviceInfo.setDeviceId(androidIdProvider.getDeviceIdentifier(SdkContext.getInstance()
				.getContext()));
		deviceInfo.setMake(Build.MANUFACTURER);
		deviceInfo.setModel(Build.MODEL);
		deviceInfo.setName(settings.getPersistedValue(
				"com.qualevik.sdk.friendlyName", null));
		deviceInfo.setNotificationToken(token);
		deviceInfo.setOsVersion(Build.VERSION.RELEASE);
		Version clientVersion = SdkContext.getInstance().getClientVersion();
		// Only major and minor are used; major 2 and minor 5 give "2.5".
		deviceInfo.setSdkVersion(clientVersion.major + "." + clientVersion.minor);
		return new Gson().toJson(deviceInfo);
	}
}
