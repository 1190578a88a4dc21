package com.qualevik.fido.client.sdk.services;

import android.os.Bundle;

import com.qualevik.fido.client.sdk.operation.OperationRequest;
import com.qualevik.fido.client.sdk.logging.SdkLogger;

/**
 * Adds location information to the response extensions. The location data is determined based on the settings detailed below.
 * If it cannot be determined, it is replaced with:
 *   LOCATION_UNAVAILABLE
 *
 * To enable the location extension, set the first of the following extensions; the update time is optional:
 * <pre>
 *     <extension id="com.qualevik.sdk.location" data="true" />
 *     <extension id="com.qualevik.sdk.location.updateTime" data="15000" />
 * </pre>
 *
 */
public class LocationExtensionProvider implements ExtensionProvider {

    private static String unavailableLocation = "LOCATION_UNAVAILABLE";

    ExtensionManager extensionManager;

    public LocationExtensionProvider() {
        this.extensionManager = ServiceLocator.getService();
    }

    @Override
    public Bundle provide(OperationRequest request) {
        updateLocationInterval();
        Bundle result = null;
        // Without "true" for com.qualevik.sdk.location, null is returned and no location is added.
        boolean addlocation = Boolean.parseBoolean(extensionManager.getExtensionValue("com.qualevik.sdk.location", "false"));
        if(addlocation) {
            // Get Location information.
            String locString = unavailableLocation;
            double latitude = LocationTracker.getInstance().getLatitude();
            double longitude = LocationTracker.getInstance().getLongitude();
            long locationTime = LocationTracker.getInstance().getLocationTime();

            // Any missing part gives LOCATION_UNAVAILABLE; otherwise it is "lat,long,time", for
            // example "1.5,2.5,1000".
            if (latitude != Float.MAX_VALUE &&
                longitude != Float.MAX_VALUE &&
                locationTime != Long.MIN_VALUE) {
                 locString = latitude + "," + longitude + "," + locationTime;
            }

            result = new Bundle();
            result.putString("com.qualevik.sdk.response.location", locString);
        }
        return result;
    }

    // Update Location Tracker settings with values from extension
    protected void updateLocationInterval() {
        int previousInterval = LocationTracker.getInstance().getMaxAgeMillis();
        // A persisted value means a value set once is used in later runs without the extension.
        String updateTime = extensionManager.getPersistedValue("com.qualevik.sdk.location.updateTime", null);
        int currentInterval;
        if (updateTime == null) {
            // With no setting the default is 15000 ms.
            currentInterval = 15000;
        } else {
            try {
                currentInterval = Integer.parseInt(updateTime);
            } catch (Exception e) {
                final String message = "Invalid location update timespan: " + updateTime;
                SdkLogger.error(message);
                // A value that is not a number stops the request instead of falling back to the
                // default.
                throw new RuntimeException(message, e);
            }
        }

        // The tracker is only updated when the interval changes.
        if (previousInterval != currentInterval) {
            LocationTracker.getInstance().setMaxAgeMillis(currentInterval);
        }
    }
}
