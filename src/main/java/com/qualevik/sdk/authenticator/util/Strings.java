package com.qualevik.sdk.authenticator.util;

/**
 * String helpers of the authenticator SDK.
 */
public final class Strings {

    private Strings() {
    }

    /** Whether the token is one of the comma-separated entries of the list (entries trimmed). */
    public static boolean isTokenInList(String list, String token) {
        if (list == null || token == null || list.isEmpty()) {
            return false;
        }
        for (String entry : list.split(",")) {
            if (entry.trim().equals(token)) {
                return true;
            }
        }
        return false;
    }
}
