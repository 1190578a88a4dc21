package com.dorrotro.android.client.appsdk.adaptive.signup;

/**
 * The app's own sign-up handling, made by a {@link signup.SignUpProcessorFactory} for one sign-up
 * (from the sign-up options). Sign-up is offered only when the app has set such a factory.
 */
public interface SignUpProcessor {
}
