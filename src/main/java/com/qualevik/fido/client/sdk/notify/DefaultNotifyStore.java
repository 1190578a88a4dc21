package com.qualevik.fido.client.sdk.notify;

import com.qualevik.fido.client.sdk.core.INotifyUafResultCallback.ExpiryWarning;
import com.qualevik.fido.client.sdk.logging.SdkLogger;
import com.qualevik.fido.client.sdk.safetynet.ConfigRegistry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the expiry warnings from the extensions of the server's message, as applied to the
 * {@link ConfigRegistry}: "com.qualevik.sdk.expiryWarnings", a JSON array of
 * {"aaid", "keyId", "expiryDate" (ms since the epoch)}.
 */
public class DefaultNotifyStore implements NotifyStore {

    static final String EXPIRY_WARNINGS = "com.qualevik.sdk.expiryWarnings";

    @Override
    public ExpiryWarning[] fetchExpiryWarnings() {
        String json = ConfigRegistry.getInstance().getString(EXPIRY_WARNINGS, null);
        if (json == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(json);
            ExpiryWarning[] warnings = new ExpiryWarning[array.length()];
            for (int i = 0; i < array.length(); i++) {
                JSONObject warning = array.getJSONObject(i);
                warnings[i] = new ExpiryWarning(warning.getString("aaid"), warning.getString("keyId"),
                        warning.getLong("expiryDate"));
            }
            return warnings;
        } catch (JSONException e) {
            SdkLogger.error("Invalid expiry warnings: " + e.getMessage());
            return null;
        }
    }
}
