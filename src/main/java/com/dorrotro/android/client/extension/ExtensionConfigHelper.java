package com.dorrotro.android.client.extension;

import android.content.Context;

import com.dorrotro.android.client.utils.AppSDKConfig;
import com.google.gson.JsonElement;

/**
 * Reads how an extension processor is configured (AppSDKConfig key such as "sendLocation"): one
 * mode for every operation ("always"), or one per operation type ({"init": "never", "finish":
 * "always"}). A missing or unknown setting means never.
 */
public final class ExtensionConfigHelper {

    private ExtensionConfigHelper() {
    }

    public static IExtensionProcessor.ExtensionMode getConfigExtensionMode(Context context, String configKey, String extOpType) {
        JsonElement value = AppSDKConfig.getInstance(context).get(configKey);
        if (value == null || value.isJsonNull()) {
            return IExtensionProcessor.ExtensionMode.never;
        }
        if (value.isJsonObject()) {
            value = extOpType == null ? null : value.getAsJsonObject().get(extOpType);
            if (value == null || value.isJsonNull()) {
                return IExtensionProcessor.ExtensionMode.never;
            }
        }
        if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean()) {
            return value.getAsBoolean() ? IExtensionProcessor.ExtensionMode.always : IExtensionProcessor.ExtensionMode.never;
        }
        try {
            return IExtensionProcessor.ExtensionMode.valueOf(value.getAsString());
        } catch (RuntimeException e) {
            return IExtensionProcessor.ExtensionMode.never;
        }
    }

    /**
     * Whether the processor sends its extension in this operation: always and silently send,
     * requested sends when the request already names the extension.
     */
    static boolean shouldSend(Context context, String configKey, IExtensionList request,
                              java.util.HashMap<IExtensionProcessor.ExtProcParamKey, String> config, String extensionId) {
        switch (getConfigExtensionMode(context, configKey, config.get(IExtensionProcessor.ExtProcParamKey.EXT_OP_TYPE))) {
            case always:
            case silently:
                return true;
            case requested:
                return request.getExtension(extensionId) != null;
            default:
                return false;
        }
    }
}
