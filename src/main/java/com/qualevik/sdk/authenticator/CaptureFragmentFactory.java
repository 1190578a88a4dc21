package com.qualevik.sdk.authenticator;

/**
 * Lets the app supply its own capture screens. A null answer means the authenticator's own
 * default fragment (or CaptureActivity) is used.
 */
public interface CaptureFragmentFactory {

    Class<?> getRegistrationFragment(Authenticator.Factor factor, Authenticator.Type type);

    Class<?> getAuthenticationFragment(Authenticator.Factor factor, Authenticator.Type type);

    Class<?> getActivity(Authenticator.Type type);

    /** An additional fragment for one part of a factor's UI, named by id (e.g. a finger capture view). */
    Class<?> getExtraAuthenticationFragment(Authenticator.Factor factor, Authenticator.Type type, String id);
}
