package com.qualevik.sdk.authenticator;

/**
 * The factory used when the app supplies none: every authenticator keeps its own capture UI.
 */
public class DefaultCaptureFragmentFactory implements CaptureFragmentFactory {

    @Override
    public Class<?> getRegistrationFragment(Authenticator.Factor factor, Authenticator.Type type) {
        return null;
    }

    @Override
    public Class<?> getAuthenticationFragment(Authenticator.Factor factor, Authenticator.Type type) {
        return null;
    }

    @Override
    public Class<?> getActivity(Authenticator.Type type) {
        return null;
    }

    @Override
    public Class<?> getExtraAuthenticationFragment(Authenticator.Factor factor, Authenticator.Type type, String id) {
        return null;
    }
}
