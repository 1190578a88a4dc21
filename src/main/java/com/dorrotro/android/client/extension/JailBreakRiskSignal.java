/*
 * Reports a jailbreak risk signal as the dorrotro.uaf.jailbreak extension. start checks the
 * configured mode for sendJailBreakRiskSignal and runs the device checks when sending is due. It
 * then removes any copy of the extension the request already carried and sets reportPending.
 * finishAsync adds params as JSON and clears the flag.
 */
package com.dorrotro.android.client.extension;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.ICompletionCallback;

import java.io.File;
import java.util.HashMap;
import java.util.stream.Stream;

public class JailBreakRiskSignal implements IExtensionProcessor {

	public static class JailBreakParams {
		@Expose
		public boolean isJailbroken;
		@Expose
		public int status;
	}

	/**
	 * Static, so all instances share one result, and each constructor call replaces it with a
	 * fresh object whose fields are false and 0.
	 */
	public static JailBreakParams params;
	public boolean reportPending = false;

	public final Context context;

	public JailBreakRiskSignal(final Context context) {
		params = new JailBreakParams();
		this.context = context;
	}

	@Override
	public void finishAsync(
			final IExtensionList request,
			final HashMap<ExtProcParamKey, String> config,
			final ICompletionCallback<Boolean> callback
	) {
		if (reportPending) {
			request.addExtension("dorrotro.uaf.jailbreak", new Gson().toJson(params), false);
			reportPending = false;
		}
		callback.onComplete(true, null);
	}

	@Override
	public void start(
			final IExtensionList request,
			final HashMap<ExtProcParamKey, String> config,
			final ActivityProxy workerActivity
	) {
		final boolean hasProtocolExt = request.getExtension("dorrotro.uaf.jailbreak") != null;

		final String extOpType = config.get(ExtProcParamKey.EXT_OP_TYPE);
		final ExtensionMode extMode = ExtensionConfigHelper.getConfigExtensionMode(context, AppSDKConfig.Key.sendJailBreakRiskSignal.name(), extOpType);
		switch (extMode) {
			// Any mode other than requested, silently or always returns here, leaving
			// reportPending unchanged and skipping the checks.
			default:
				return;
			case requested:
				// In requested mode the checks run only when the request already carries the
				// extension; in that case control falls through into the silently and always case.
				if (!hasProtocolExt) return;
			case silently:
			case always:
				break;
		}

		// Emulator builds, test-keys builds and known su binaries count as jailbroken.
		params.isJailbroken = Build.MODEL.contains("Android SDK")
				|| Build.FINGERPRINT.contains("sdk_gphone")
				|| Build.DEVICE.contains("generic")
				|| (Build.TAGS != null && Build.TAGS.contains("test-keys"))
				|| new File("/system/app/Superuser.apk").exists()
				|| Stream.of("/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su").anyMatch(it -> new File(it).exists());

		// The request's copy is removed here, and finishAsync adds the computed result under the
		// same name.
		if (hasProtocolExt)
			request.removeExtension("dorrotro.uaf.jailbreak");
		reportPending = true;
	}
}
