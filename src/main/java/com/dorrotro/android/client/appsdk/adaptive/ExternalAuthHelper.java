/*
 * Static checks that classify an adaptive method as password-based external auth and an
 * AppSDKException as an external-auth failure. isPasswordBasedExternalAuthFailure needs both to
 * hold, so callers can tell a failed external password sign-in from other errors. The class keeps
 * no state and cannot be instantiated.
 */
package com.dorrotro.android.client.appsdk.adaptive;

import com.dorrotro.android.client.appsdk.AppSDKException;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Recognises external-auth methods and failures: a failed external auth carries the server's
 * "additionalErrorInfo" object (with an "errorMessage") in the exception's additional data.
 */
public class ExternalAuthHelper {

    public static final String EXTERNAL_AUTH_TYPE = "External Auth";
    public static final String PASSWORD_BASED_EXTERNAL_AUTH_NAME = "Password-based External Auth";

    private ExternalAuthHelper() {}

    public static boolean isPasswordBasedExternalAuth(AdaptiveMethod method) {
        return method != null && EXTERNAL_AUTH_TYPE.equals(method.type)
                && PASSWORD_BASED_EXTERNAL_AUTH_NAME.equals(method.name);
    }

    public static boolean isExternalAuthFailure(AppSDKException e) {
        if (e == null) {
            return false;
        }
        JsonObject additionalData = e.getAdditionalData();
        if (additionalData == null) {
            return false;
        }
        // The exception counts as a failure only when this key holds a JSON object; a string or
        // array under the key, a missing key, or null additional data all give false.
        JsonElement info = additionalData.get(AppSDKException.KEY_ADDITIONAL_ERROR_INFO);
        return info != null && info.isJsonObject();
    }

    public static boolean isPasswordBasedExternalAuthFailure(AdaptiveMethod method, AppSDKException e) {
        return isPasswordBasedExternalAuth(method) && isExternalAuthFailure(e);
    }
}
