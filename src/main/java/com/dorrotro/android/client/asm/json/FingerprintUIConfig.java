package com.dorrotro.android.client.asm.json;

import android.content.Context;
import android.os.Build;

import com.dorrotro.android.client.utils.AppSDKConfig;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * The "fingerprintUI" entry of the SDK config: per device (manufacturer, optionally model) whether
 * the fingerprint screen is the system biometric prompt. Devices not listed use it.
 * <pre>{"devices":[{"manufacturer":"...","model":"...","useBiometric":false}]}</pre>
 */
public class FingerprintUIConfig {

    public static class DeviceConfig {
        @Expose public String manufacturer;
        @Expose public String model;
        @Expose public Boolean useBiometric;

        public boolean useBiometric() {
            return useBiometric == null || useBiometric;
        }

        boolean matches(String deviceManufacturer, String deviceModel) {
            return manufacturer != null && manufacturer.equalsIgnoreCase(deviceManufacturer)
                    && (model == null || model.equalsIgnoreCase(deviceModel));
        }
    }

    @Expose public List<DeviceConfig> devices = new ArrayList<>();

    public static FingerprintUIConfig get(Context context) {
        JsonElement element = AppSDKConfig.getInstance(context).get(AppSDKConfig.Key.fingerprintUI);
        FingerprintUIConfig config = element != null && element.isJsonObject()
                ? new Gson().fromJson(element, FingerprintUIConfig.class) : null;
        if (config == null) {
            config = new FingerprintUIConfig();
        }
        if (config.devices == null) {
            config.devices = new ArrayList<>();
        }
        return config;
    }

    /** The entry of this device, or the default entry when none names it. */
    public DeviceConfig currentDevice() {
        for (DeviceConfig device : devices) {
            if (device != null && device.matches(Build.MANUFACTURER, Build.MODEL)) {
                return device;
            }
        }
        return new DeviceConfig();
    }
}
