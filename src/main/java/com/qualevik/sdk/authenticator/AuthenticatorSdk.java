package com.qualevik.sdk.authenticator;

/**
 * Process-wide settings of the authenticator SDK: the capture fragment factory the app gave.
 */
public final class AuthenticatorSdk {

    private static final AuthenticatorSdk sInstance = new AuthenticatorSdk();

    private CaptureFragmentFactory mCaptureFragmentFactory;

    private AuthenticatorSdk() {
    }

    public static AuthenticatorSdk getInstance() {
        return sInstance;
    }

    public synchronized CaptureFragmentFactory getCaptureFragmentFactory() {
        return mCaptureFragmentFactory;
    }

    public synchronized void setCaptureFragmentFactory(CaptureFragmentFactory factory) {
        mCaptureFragmentFactory = factory;
    }
}
