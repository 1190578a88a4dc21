/*
 * Describes the current Android device as a JSON-ready object: the ActivityProxy constructor fills
 * identity, OS text, a screen-resolution attribute and the built-in credential providers from
 * Build and app config. The platform-authenticator flag is set later by an asynchronous check, so
 * callers should run setPlatformAuthenticatorSupportedAsync and wait for its callback before
 * relying on that field.
 */
package com.dorrotro.android.client.appsdk.jsonapi;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.gson.annotations.Expose;
import com.dorrotro.android.client.appsdk.common.DeviceIDUtil;
import com.dorrotro.android.client.appsdk.common.Fido2Helper;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.ICompletionCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Device {

    @Expose
    public String id;

    @Expose
    public String type;

    @Expose
    public String manufacturer = null;

    @Expose
    public String model = null;

    @Expose
    public String os = null;

    @Expose
    public String info = null;

    @Expose
    public Map<String, String> attributes = null;

    @Expose
    public List<ProviderInfo> builtInProviders = null;

    @Expose
    public boolean supportsThirdPartyProvider = false;

    @Expose
    public boolean supportsPlatformAuthenticator = false;

    /**
     * Static, so it is shared by every instance: the first ActivityProxy constructor call measures
     * the display and later instances reuse that string.
     */
    public static String cachedResolution = null;

    public static final String ATR_KEY_RESOLUTION = "screenResolution";
    public static final String ANDROID_LOCAL = "androidLocal";
    public static final String GOOGLE_PASSWORD_MANAGER = "googlePasswordManager";
    public static final String SAMSUNG_PASS = "samsungPass";

    /**
     * Only id and type are set here; every other field keeps its null or false default.
     */
    public Device(final String idString) {
        this.id = idString;
        this.type = "android";
    }

    /**
     * The chained constructor runs first, so type is already "android" when os is built below,
     * giving for example "android 14".
     */
    public Device(final ActivityProxy activityProxy) {
        this(new DeviceIDUtil(activityProxy.getApplicationContext()).getDeviceId());
        final String manufacturer = Build.MANUFACTURER;
        this.info = manufacturer + " " + Build.DEVICE;
        this.manufacturer = manufacturer;
        this.model = Build.MODEL;
        this.os = type + " " + Build.VERSION.RELEASE;

        if (cachedResolution == null) {
            final DisplayMetrics displayMetrics = new DisplayMetrics();
            ((WindowManager) activityProxy.getApplicationContext().getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getMetrics(displayMetrics);

            // Height comes first, so a portrait screen 2400 pixels tall and 1080 wide yields
            // "2400x1080".
            cachedResolution = String.format(Locale.getDefault(), "%dx%d", displayMetrics.heightPixels, displayMetrics.widthPixels);
        }

        this.attributes = new HashMap<>();
        this.attributes.put(ATR_KEY_RESOLUTION, cachedResolution);
        final int sdkVersion = Build.VERSION.SDK_INT;
        final List<ProviderInfo> builtInProviders = new ArrayList<>();
        // The field is assigned before the list is filled, so every add below lands in the
        // serialized field.
        this.builtInProviders = builtInProviders;
        final ProviderInfo localProviderInfo = new ProviderInfo();
        localProviderInfo.name = ANDROID_LOCAL;
        builtInProviders.add(localProviderInfo);
        // Android 9 and above adds the Google provider; Android 14 with credentialManagerEnabled
        // also sets third-party support. The Samsung entry also needs the manufacturer to match
        // ignoring case, so a Samsung phone on Android 13 lists only androidLocal and
        // googlePasswordManager.
        if (sdkVersion >= Build.VERSION_CODES.P) {
            final ProviderInfo googleProviderInfo = new ProviderInfo();
            googleProviderInfo.name = GOOGLE_PASSWORD_MANAGER;
            builtInProviders.add(googleProviderInfo);
            //Add Samsung if it is Android 14 and cred man enabled.... and samsung.
            if (sdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && AppSDKConfig.getInstance(activityProxy.getApplicationContext()).get(AppSDKConfig.Key.credentialManagerEnabled).getAsBoolean()) {
                this.supportsThirdPartyProvider = true;
                if ("samsung".equalsIgnoreCase(manufacturer)) {
                    final ProviderInfo samsungProviderInfo = new ProviderInfo();
                    samsungProviderInfo.name = SAMSUNG_PASS;
                    builtInProviders.add(samsungProviderInfo);
                }
            }
        }
    }

    /**
     * Stores the result of the asynchronous check and then completes the caller's callback with
     * (null, null); the throwable is not passed on.
     */
    public final void onPlatformAuthenticatorChecked(final ICompletionCallback<Void> completionCallback, final Boolean supported, final Throwable throwable) {
        this.supportsPlatformAuthenticator = supported;
        completionCallback.onComplete(null, null);
    }

    /**
     * Without an activity the check is skipped and the callback completes at once, leaving
     * supportsPlatformAuthenticator at its current value.
     */
    public void setPlatformAuthenticatorSupportedAsync(ActivityProxy activityProxy, final ICompletionCallback<Void> completionCallback) {
        if (activityProxy.hasActivity()) {
            Fido2Helper.isPlatformAuthenticatorSupportedAsync(activityProxy, (final Boolean isSupported, final Throwable throwable) -> this.onPlatformAuthenticatorChecked(completionCallback, isSupported, throwable));
        } else {
            completionCallback.onComplete(null, null);
        }
    }

    /**
     * The constructor sets name from one of the provider constants; accountId is not set in this
     * class.
     */
    public static class ProviderInfo {
        @Expose
        public String name = null;

        @Expose
        public String accountId = null;
    }
}
