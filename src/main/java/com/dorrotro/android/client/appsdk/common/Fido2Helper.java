/*
 * Checks for a platform FIDO2 authenticator by loading one of two optional proxy classes by name
 * and calling its hasPlatformAuthenticatorAsync through reflection. getFido2ProxyName picks the
 * GMS-backed proxy first and the HMS-backed one second. Each needs its class on the classpath and
 * its mobile-services check to pass. When no proxy fits or reflection fails, the answer is false
 * with no error. Otherwise the proxy's answer goes through completeWithBoolean, which turns null
 * into false.
 */
package com.dorrotro.android.client.appsdk.common;

import android.content.Context;

import com.dorrotro.android.client.appsdk.IAppSDK;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.ICompletionCallback;
import com.dorrotro.android.client.utils.MobileServicesAvailabilityChecker;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Fido2Helper {
    public static void isPlatformAuthenticatorSupportedAsync(ActivityProxy proxy, ICompletionCallback<Boolean> callback) {
        String fido2ProxyName = getFido2ProxyName(proxy.getApplicationContext());
        if (fido2ProxyName == null) {
            callback.onComplete(false, null);
            return;
        }
        try {
            Class<?> proxyClass = Class.forName(fido2ProxyName);
            // The proxy must offer a public constructor taking IAppSDK.ClientLocation; it is built
            // for LOCAL_CLIENT.
            Object proxyObject = proxyClass
                    .getConstructor(IAppSDK.ClientLocation.class)
                    .newInstance(IAppSDK.ClientLocation.LOCAL_CLIENT);
            Method method = proxyClass
                    .getMethod("hasPlatformAuthenticatorAsync", ActivityProxy.class, ICompletionCallback.class);

            // Call the proxy's asynchronous check and forward its result
            method.invoke(proxyObject, proxy, (ICompletionCallback<Boolean>) (result, throwable) ->
                completeWithBoolean(callback, result, throwable)
            );
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException
                | InstantiationException | IllegalAccessException e) {
            // InvocationTargetException also covers exceptions thrown synchronously by
            // hasPlatformAuthenticatorAsync, and they become false with a null error.
            callback.onComplete(false, null);
        }
    }

    public static void completeWithBoolean(ICompletionCallback callback, Boolean result, Throwable throwable) {
        // Example: a null result with an error gives false together with that error.
        callback.onComplete(result != null ? result : false, throwable);
    }

    public static String getFido2ProxyName(Context context) {
        try {
            // Class.forName throws when the class is absent, so control skips to the HMS check.
            Class.forName("com.dorrotro.android.client.appsdk.fido2.Fido2AppSDKProxy");
            if (MobileServicesAvailabilityChecker.isGMSAvailable(context)) {
                return "com.dorrotro.android.client.appsdk.fido2.Fido2AppSDKProxy";
            }
        } catch (ClassNotFoundException ignore) {
        }
        // Reached when the GMS proxy class is absent or GMS is unavailable.
        try {
            Class.forName("com.dorrotro.android.client.appsdk.hms.fido2.Fido2AppSDKProxy");
            if (MobileServicesAvailabilityChecker.isHMSAvailable(context)) {
                return "com.dorrotro.android.client.appsdk.hms.fido2.Fido2AppSDKProxy";
            }
        } catch (ClassNotFoundException ignore) {
        }
        // null means neither proxy qualifies, and the caller answers false.
        return null;
    }

}
