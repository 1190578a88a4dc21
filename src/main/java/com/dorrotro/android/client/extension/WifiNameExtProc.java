/*
 * Adds the current Wi-Fi network name as a JSON object, once per start. start decides from the
 * "sendWifiSSID" setting and the request, and finishAsync reads the connection and attaches
 * {"ssid": ...}, or {} when no name can be read. The callback always gets true, even when no
 * network or no permission is found.
 */
package com.dorrotro.android.client.extension;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.ICompletionCallback;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;

/**
 * Sends the name (SSID) of the Wi-Fi network the device is on, as extension "dorrotro.wifi".
 */
public class WifiNameExtProc implements IExtensionProcessor {

    public static final String EXTENSION_ID = "dorrotro.wifi";

    public final Context appContext;
    public boolean sendPending;

    public WifiNameExtProc(final Context context) {
        this.appContext = context.getApplicationContext();
    }

    @Override
    public void start(final IExtensionList request, final HashMap<ExtProcParamKey, String> config,
                      final ActivityProxy workerActivity) {
        sendPending = ExtensionConfigHelper.shouldSend(appContext, AppSDKConfig.Key.sendWifiSSID.name(), request, config, EXTENSION_ID);
    }

    @Override
    public void finishAsync(final IExtensionList request, final HashMap<ExtProcParamKey, String> config,
                            final ICompletionCallback<Boolean> callback) {
        if (sendPending) {
            JsonObject json = new JsonObject();
            // The service can be null, for example on a device without Wi-Fi, so it is checked
            // before use.
            WifiManager wifi = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = null;
            try {
                info = wifi != null ? wifi.getConnectionInfo() : null;
            } catch (SecurityException e) {
                // no permission to read the network: sent without a name
            }
            if (info != null && info.getSSID() != null) {
                // Android quotes the SSID when it decodes as UTF-8; removing every quote turns
                // "\"home\"" into home.
                json.addProperty("ssid", info.getSSID().replace("\"", ""));
            }
            // The extension is sent even when empty, as "{}", so the server still sees that it was
            // asked for.
            request.addExtension(EXTENSION_ID, new Gson().toJson(json), false);
            sendPending = false;
        }
        callback.onComplete(true, null);
    }
}
