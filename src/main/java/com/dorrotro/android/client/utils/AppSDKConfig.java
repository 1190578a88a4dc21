/*
 * Builds the SDK configuration as one JSON object: defaults from the asset
 * "mfac_config_defaults.json", then the app's raw resource "mfac_config" laid over them. Overlay
 * keys replace defaults outright, except pinConfig, whose fields are merged into the default
 * object. getInstance keeps one shared instance, and both get methods return a reparsed copy so
 * callers cannot change the shared config.
 */
package com.dorrotro.android.client.utils;

import android.content.Context;
import android.content.res.Resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;

public class AppSDKConfig {
    /**
     * Built on the first getInstance call; the context passed on later calls is ignored.
     */
    public static AppSDKConfig instance;

    /**
     * Constant names are used as JSON keys through name(), so renaming a constant changes which
     * key is read.
     */
    public enum Key {
        usePreloadedOnly,
        useAidlService,
        customClient,
        sendPlayIntegrity,
        sendLocation,
        sendMetrics,
        sendInCallState,
        sendWifiSSID,
        sendKSAttestation,
        sendJailBreakRiskSignal,
        asmSelectionEnabled,
        allowedSslProtocols,
        clientOrder,
        duplicateAuthenticatorSets,
        multiProtocolSupport,
        customExtensions,
        asmFixes,
        sendFakeUVI,
        pinConfig,
        allowedBrowsers,
        startOnNotification,
        requestTimeout,
        enableRsa,
        expireKeysIn2038,
        strictUpv10,
        defaultExtensions,
        fingerprintUI,
        pinSha256Only,
        useRemoteASM,
        conformanceTestEnabled,
        publicSuffixList,
        fido2ExcludeCredentials,
        keyguardValidityDuration,
        inactivityTimeout,
        adaptiveTimeout,
        otpConfig,
        maxLengthTransactionText,
        credentialManagerEnabled,
        useSHA256FacetID,
        sendCredentialProviderInfo,
        serverNamingEnabled,
        suspendRegistrationEnabled,
        passwordSaveAutofillEnabled,
        digitalCredentialApiEnabled
    }

    public final JsonObject config;

    public AppSDKConfig(Context apiClientContext) {
        // Starting empty means a failure in either file still leaves a usable, possibly empty,
        // object.
        config = new JsonObject();
        try (InputStream is = apiClientContext.getAssets().open("mfac_config_defaults.json")) {
            // The buffer is sized from available() and filled by a single read.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            String json = new String(buffer, StandardCharsets.UTF_8);
            JsonObject sdkConfig = (JsonObject) JsonParser.parseString(json);
            for (Map.Entry<String, JsonElement> entry : sdkConfig.entrySet()) {
                config.add(entry.getKey(), entry.getValue());
            }
        } catch (IOException | JsonParseException ioEx) {
            // Missing or malformed defaults are only logged; loading continues with the overlay.
            Logger.w("AppSDKConfig", "Could not read mfac_config_defaults configuration file");
        }

        InputStreamReader reader;
        try {
            Resources res = apiClientContext.getResources();
            // getIdentifier returns 0 when no such resource exists, and openRawResource then
            // throws NotFoundException, caught below.
            int resId = res.getIdentifier("mfac_config", "raw", apiClientContext.getPackageName());
            reader = new InputStreamReader(res.openRawResource(resId), Charsets.utf8Charset);
        } catch (Resources.NotFoundException nx) {
            Logger.w("AppSDKConfig", "mfac_config configuration file not found");
            // Without an overlay, the config holds only the defaults.
            return;
        }
        try {
            JsonObject sdkConfig = (JsonObject) JsonParser.parseReader(reader);
            Logger.i("ConfigReporter", "--- Read from mfac_config ---");

            for (Map.Entry<String, JsonElement> entry : sdkConfig.entrySet()) {
                String key = entry.getKey();
                JsonElement element = entry.getValue();
                // Example: default pinConfig {"a":1,"b":2} and overlay {"b":3} give {"a":1,"b":3};
                // any other key is replaced whole.
                if (Key.pinConfig.name().equals(key) && config.get(key) != null) {
                    element = mergeJson(config.get(key), element);
                }
                config.add(key, element);
                Logger.i("ConfigReporter", key + ": " + config.get(key));
            }
            Logger.i("ConfigReporter", "-----------------------------");
        } catch (JsonParseException ex) {
            // Keys added before the parse error stay in the config.
            Logger.w("AppSDKConfig", "Could not read mfac_config configuration file");
        } finally {
            try {
                // Closed in finally so the resource stream is released whether parsing succeeds or
                // fails.
                reader.close();
            } catch (IOException ioEx) {
                Logger.w("AppSDKConfig", "Could not close mfac_config configuration file");
            }
        }
    }

    public static JsonObject mergeJson(JsonElement elementA, JsonElement elementB) {
        // Both elements must be JSON objects; getAsJsonObject throws IllegalStateException
        // otherwise.
        JsonObject objectB = elementB.getAsJsonObject();
        JsonObject object = elementA.getAsJsonObject();
        Set<Map.Entry<String, JsonElement>> entrySet = objectB.entrySet();
        for (Map.Entry<String, JsonElement> entry : entrySet) {
            // Shallow merge into elementA itself: a same-named entry from B replaces A's, and
            // nested objects are replaced whole.
            object.add(entry.getKey(), entry.getValue());
        }
        return object;
    }

    public synchronized static AppSDKConfig getInstance(Context apiClientContext) {
        if (instance == null) {
            instance = new AppSDKConfig(apiClientContext);
        }
        return instance;
    }

    public synchronized JsonElement get(Key key) {
        JsonElement element = config.get(key.name());
        if (element != null) {
            // Reparsing the serialized element gives an independent copy; an absent key yields
            // null.
            return JsonParser.parseString(element.toString());
        }
        return null;
    }

    // Looks up a value by a raw key name, including keys not listed in Key
    public synchronized JsonElement get(String key) {
        JsonElement element = config.get(key);
        if (element != null) {
            return JsonParser.parseString(element.toString());
        }
        return null;
    }
}
