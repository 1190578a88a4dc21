/*
 * Adds the device's most recent cached location to an operation's extensions. start decides
 * whether to send and stores the answer in sendPending; finishAsync then builds a JSON object of
 * latitude, longitude, accuracy and time, adds it, and completes with true.
 */
package com.dorrotro.android.client.extension;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.ICompletionCallback;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;

/**
 * Sends the device's last known location (when the app may read it), as extension
 * "dorrotro.location".
 */
public class LocationTracker implements IExtensionProcessor {

    public static final String EXTENSION_ID = "dorrotro.location";

    public final Context appContext;
    /**
     * Set by start and cleared after one send, so finishAsync adds the extension at most once per
     * start.
     */
    public boolean sendPending;

    public LocationTracker(final Context context) {
        this.appContext = context.getApplicationContext();
    }

    @Override
    public void start(final IExtensionList request, final HashMap<ExtProcParamKey, String> config,
                      final ActivityProxy workerActivity) {
        // A missing or unknown sendLocation setting resolves to never, so nothing is sent by
        // default.
        sendPending = ExtensionConfigHelper.shouldSend(appContext, AppSDKConfig.Key.sendLocation.name(), request, config, EXTENSION_ID);
    }

    @Override
    public void finishAsync(final IExtensionList request, final HashMap<ExtProcParamKey, String> config,
                            final ICompletionCallback<Boolean> callback) {
        if (sendPending) {
            JsonObject json = new JsonObject();
            Location location = lastKnownLocation();
            // With no permission or no provider fix, the extension is still added, as an empty
            // JSON object.
            if (location != null) {
                json.addProperty("latitude", location.getLatitude());
                json.addProperty("longitude", location.getLongitude());
                json.addProperty("accuracy", location.getAccuracy());
                json.addProperty("time", location.getTime());
            }
            request.addExtension(EXTENSION_ID, new Gson().toJson(json), false);
            sendPending = false;
        }
        // Completes with true even when nothing was sent.
        callback.onComplete(true, null);
    }

    private Location lastKnownLocation() {
        // Either fine or coarse permission is enough; a location is skipped only when both are
        // denied.
        if (appContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && appContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            // Keeps the newest fix across enabled providers: gps at 1000 ms and network at 2000 ms
            // gives the network fix, and a tie keeps the earlier provider's fix.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }
}
