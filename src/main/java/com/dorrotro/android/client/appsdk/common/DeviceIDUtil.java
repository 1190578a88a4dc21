package com.dorrotro.android.client.appsdk.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;

import com.dorrotro.android.client.utils.AppUtils;
import com.dorrotro.android.client.utils.Charsets;
import com.dorrotro.android.client.utils.CryptoProviderHelper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

/**
 * Derives an app-specific device ID from ANDROID_ID and the hash of the app signing key, and
 * stores it in private preferences.
 */
public class DeviceIDUtil {

    public static String cachedDeviceId;

    public final Context context;

    public DeviceIDUtil(Context aContext) {
        context = aContext;
    }

    public String getDeviceId() {
        // The static cache, when set, takes precedence over the stored preference.
        if (cachedDeviceId != null) {
            return cachedDeviceId;
        }
        // Get the current app's private preferences
        SharedPreferences settings = context.getSharedPreferences("AppSDKPreferences", Context.MODE_PRIVATE);

        String deviceID = settings.getString("DEVICE_ID", "");

        // An empty string means no ID is stored yet. A stored ID is returned as is and never
        // recomputed.
        if (!deviceID.isEmpty()) {
            // We already have the device id
            return deviceID;
        } else {
            // Prefix of the app key hash part
            final String idFormat = "android:apk-key-hash:";

            // Let's get the ANDROID_ID first
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            // Hash of the app signing key
            String appKeyHash = idFormat + Base64.encodeToString(AppUtils.computeSignatureDigest(context, null, "SHA-256"), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);

            // Build the base before SHA256
            String base = androidId + appKeyHash;

            // SHA256 the base string
            MessageDigest digest;
            try {
                digest = CryptoProviderHelper.getMessageDigestInstance("SHA-256");
            } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
                // A missing SHA-256 provider is turned into an unchecked IllegalStateException.
                throw new IllegalStateException("Failed to calculate the Device ID", e);
            }
            digest.update(base.getBytes(Charsets.utf8Charset));

            // Base64 encode
            deviceID = Base64.encodeToString(digest.digest(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);

            // Store the device id for future use
            settings.edit().putString("DEVICE_ID", deviceID).apply();

            return deviceID;
        }
    }
}
