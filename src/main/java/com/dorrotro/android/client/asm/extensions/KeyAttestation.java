/*
 * Adds or withholds an Android key attestation extension in two phases that share attestationMode.
 * start() runs first: it removes any incoming "fido.uaf.android.key_attestation" extension and
 * combines its presence with the sendKSAttestation config to pick a mode. finishAsync() later
 * reads that mode and the KS_ATTESTATION_KEY tags to decide whether to add the extension back. If
 * finishAsync runs without a prior start, the mode is still never and nothing is added.
 */
package com.dorrotro.android.client.asm.extensions;

import android.content.Context;

import com.dorrotro.android.client.extension.IExtensionList;
import com.dorrotro.android.client.extension.IExtensionProcessor;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.ICompletionCallback;

import java.util.HashMap;

public class KeyAttestation implements IExtensionProcessor {

    public final Context context;
    /**
     * Written only by start() and read by finishAsync(). Its initial value makes finishAsync a
     * no-op.
     */
    public ExtensionMode attestationMode = ExtensionMode.never;

    public KeyAttestation(Context context) {
        this.context = context;
    }

    @Override
    public void finishAsync(IExtensionList extensions, HashMap<ExtProcParamKey, String> parameters, ICompletionCallback<Boolean> callback) {
        if (attestationMode == ExtensionMode.never)
        {
            callback.onComplete( true, null );
            return;
        }

        // A null parameters map and a missing or empty tag string all default to "a".
        String attestationTags = (parameters != null) ? parameters.get(ExtProcParamKey.KS_ATTESTATION_KEY) : "a";
        if(attestationTags == null || attestationTags.isEmpty())
            attestationTags = "a";

        // In always mode, tags "a" or "p" end without adding the extension; any other tag string
        // is added. Example: config always, no incoming extension, tags null, so tags become "a"
        // and nothing is added.
        if (attestationMode == ExtensionMode.always && ("p".equals(attestationTags) || "a".equals(attestationTags))) {
            callback.onComplete( true, null );
            return;
        }

        extensions.addExtension("fido.uaf.android.key_attestation", attestationTags, false);
        callback.onComplete( true, null );
    }

    @Override
    public void start(IExtensionList extensions, HashMap<ExtProcParamKey, String> parameters, ActivityProxy activityProxy) {
        // The incoming extension is removed here whether or not attestation follows; finishAsync
        // decides whether to add it back.
        boolean attestationRequested = extensions.getExtension("fido.uaf.android.key_attestation") != null;
        if (attestationRequested)
            extensions.removeExtension("fido.uaf.android.key_attestation");

        AppSDKConfig config = AppSDKConfig.getInstance(context);
        // valueOf throws IllegalArgumentException if the configured string names no ExtensionMode
        // constant.
        ExtensionMode mode = ExtensionMode.valueOf(config.get(AppSDKConfig.Key.sendKSAttestation).getAsString());
        switch (mode) {
            case never:
                attestationMode = ExtensionMode.never;
                break;
            case requested:
                // Config requested with no incoming extension gives never. Config always with the
                // extension present gives requested, so finishAsync adds it even for tags "a".
                attestationMode = (attestationRequested ? ExtensionMode.requested : ExtensionMode.never);
                break;
            case always:
                attestationMode = (attestationRequested ? ExtensionMode.requested : ExtensionMode.always);
                break;
        }

        if (attestationMode != ExtensionMode.never && parameters != null) {
            // Puts a null value under the key. If it is still null when finishAsync runs, the tags
            // fall back to "a".
            parameters.put(ExtProcParamKey.KS_ATTESTATION_KEY, null);
        }
    }
}
