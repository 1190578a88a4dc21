package com.qualevik.sdk.authenticator;

import android.content.Context;
import android.os.Bundle;

import com.qualevik.sdk.authenticator.util.AuthenticatorManager;
import com.qualevik.sdk.crypto.CryptoSdk;

/**
 * Process-wide settings of the authenticator SDK: the capture fragment factory the app gave.
 * {@link #initialize} sets up the crypto SDK, then every authenticator (see AuthenticatorManager).
 */
public final class AuthenticatorSdk {

    /** Result of {@link #initialize}. */
    public interface InitializeCallback {
        void onAuthenticatorSdkInitSuccess();

        void onAuthenticatorSdkInitFailure(Throwable throwable);
    }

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

    /**
     * The callback is called once, on the thread that finished the work (the authenticators are
     * set up on a thread of their own).
     */
    public void initialize(final Context context, final Bundle parameters, final CaptureFragmentFactory factory, final InitializeCallback callback) {
        setCaptureFragmentFactory(factory);
        CryptoSdk.getInstance().initialize(context, parameters, new CryptoSdk.IInitializeCallback() {
            @Override
            public void onInitializeComplete(Throwable e) {
                if (e != null) {
                    callback.onAuthenticatorSdkInitFailure(e);
                    return;
                }
                AuthenticatorManager.getInstance().initialize(context, parameters, factory, new AuthenticatorManager.InitCallback() {
                    @Override
                    public void onSuccess() {
                        callback.onAuthenticatorSdkInitSuccess();
                    }

                    @Override
                    public void onError(Throwable error) {
                        callback.onAuthenticatorSdkInitFailure(error);
                    }
                });
            }
        });
    }
}
