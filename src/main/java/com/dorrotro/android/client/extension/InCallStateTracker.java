/*
 * Reports whether the device is in a phone call, as the dorrotro.incall extension. start reads the
 * configured mode for sendInCallState and the operation type, decides whether to send, and records
 * that in sendPending. finishAsync then reads the audio mode, adds the JSON and clears the flag.
 */
package com.dorrotro.android.client.extension;

import android.content.Context;
import android.media.AudioManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.ICompletionCallback;

import java.util.HashMap;

public class InCallStateTracker implements IExtensionProcessor {

	public final Context appContext;
	/**
	 * Set only by start and cleared by finishAsync, so start must run for a request before
	 * finishAsync will add anything.
	 */
	public boolean sendPending;

	public InCallStateTracker(final Context context) {
		this.appContext = context.getApplicationContext();
	}

	@Override
	public void finishAsync(
			final IExtensionList request,
			final HashMap<ExtProcParamKey, String> config,
			final ICompletionCallback<Boolean> callback
	) {
		if (!sendPending) {
			callback.onComplete(true, null);
			return;
		}

		final JsonObject json = new JsonObject();
		final AudioManager am = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
		// For example, during a call the data becomes {"inCall":true}; any other audio mode gives
		// false.
		json.addProperty("inCall", am.getMode() == AudioManager.MODE_IN_CALL);
		final String extData = new Gson().toJson(json);
		request.addExtension("dorrotro.incall", extData, false);
		sendPending = false;
		callback.onComplete(true, null);
	}

	@Override
	public void start(
			final IExtensionList request,
			final HashMap<ExtProcParamKey, String> config,
			final ActivityProxy workerActivity
	) {
		// Cleared first, so a flag left over from an earlier request does not cause a send under
		// mode never.
		sendPending = false;
		final boolean hasProtocolExt = request.getExtension("dorrotro.incall") != null;

		final String extOpType = config.get(ExtProcParamKey.EXT_OP_TYPE);
		final ExtensionMode extMode = ExtensionConfigHelper.getConfigExtensionMode(appContext, AppSDKConfig.Key.sendInCallState.name(), extOpType);
		switch (extMode) {
			// Any mode not listed behaves like never.
			default:
			case never:
				break;
			case requested:
				if (hasProtocolExt)
					sendPending = true;
				break;
			case always:
			case silently:
				sendPending = true;
				break;
		}
	}
}
