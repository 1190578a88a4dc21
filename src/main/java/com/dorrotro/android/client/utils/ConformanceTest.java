package com.dorrotro.android.client.utils;

import android.content.Context;

import java.util.UUID;

/**
 * Conformance test logging: with "conformanceTestEnabled" set in the SDK config, every UAF, ASM
 * and authenticator request and its response are written to the log, paired by an id.
 */
public final class ConformanceTest {

    private static final String TAG = "ConformanceTest";

    private static volatile boolean enabled;

    private ConformanceTest() {
    }

    public static void init(Context context) {
        enabled = AppSDKConfig.getInstance(context).get(AppSDKConfig.Key.conformanceTestEnabled).getAsBoolean();
    }

    public static boolean isEnabled() {
        return enabled;
    }

    private static String logRequest(String kind, String name, String message) {
        String id = UUID.randomUUID().toString();
        if (enabled) {
            Logger.d(TAG, kind + " request " + id + " " + name + ": " + message);
        }
        return id;
    }

    /** @return the id to log the response under */
    public static String logUafRequest(String operation, String message) {
        return logRequest("UAF", operation, message);
    }

    /** @return the id to log the response under */
    public static String logAsmRequest(String requestType, String message) {
        return logRequest("ASM", requestType, message);
    }

    /** @return the id to log the response under */
    public static String logAuthnrRequest(short command, String message) {
        return logRequest("Authenticator", String.format("0x%04x", command), message);
    }

    public static void logResponse(String id, String message) {
        if (enabled) {
            Logger.d(TAG, "response " + id + ": " + message);
        }
    }
}
