package com.dorrotro.android.client.appsdk.adaptive.signup;

/**
 * A sign-up failure passed through the completion callbacks: the error kind and the text to show.
 */
public class ConnectionRouteSwitchingUtils extends Exception {

    public final SignUpError signUpError;

    public final String message;

    public ConnectionRouteSwitchingUtils(SignUpError signUpError, String message) {
        super(message);
        this.signUpError = signUpError;
        this.message = message;
    }
}
