package com.dorrotro.android.client.extension;

import android.content.Context;

import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.ICompletionCallback;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;

/**
 * Play Integrity attestation of the app and device, as extension "dorrotro.playintegrity". The
 * Play Integrity client library is not part of this build (no public registry serves it), so when
 * the extension is asked for, it reports that the integrity service is unavailable, as the
 * library does on a device without Google Play.
 */
public class PlayIntegrity implements IExtensionProcessor {

    public static final String EXTENSION_ID = "dorrotro.playintegrity";
    public static final String ERROR_API_NOT_AVAILABLE = "API_NOT_AVAILABLE";

    /** Gives the nonce a Play Integrity request is bound to (the UAF engine hashes its response). */
    public interface INonceGenerator {
        String generateNonce();
    }

    public final Context appContext;
    public final INonceGenerator nonceGenerator;
    public boolean sendPending;

    public PlayIntegrity(final Context context, final INonceGenerator nonceGenerator) {
        this.appContext = context.getApplicationContext();
        this.nonceGenerator = nonceGenerator;
    }

    @Override
    public void start(final IExtensionList request, final HashMap<ExtProcParamKey, String> config,
                      final ActivityProxy workerActivity) {
        sendPending = ExtensionConfigHelper.shouldSend(appContext, AppSDKConfig.Key.sendPlayIntegrity.name(), request, config, EXTENSION_ID);
    }

    @Override
    public void finishAsync(final IExtensionList request, final HashMap<ExtProcParamKey, String> config,
                            final ICompletionCallback<Boolean> callback) {
        if (sendPending) {
            JsonObject json = new JsonObject();
            json.addProperty("error", ERROR_API_NOT_AVAILABLE);
            request.addExtension(EXTENSION_ID, new Gson().toJson(json), false);
            sendPending = false;
        }
        callback.onComplete(true, null);
    }
}
