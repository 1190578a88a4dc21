/*
 * Nests a plain carrier that pairs a message string with session data.
 */
package com.dorrotro.android.client.appsdk.adaptive.signup;

import com.dorrotro.android.client.appsdk_plus.SessionData;

public interface SignUpFormData {

    public static class SignUpFormEntry {
        public String message;
        public SessionData session;
    }
}
