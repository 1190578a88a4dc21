package com.dorrotro.android.client.utils;

import java.util.List;

/**
 * Makes the chain of authenticator filters a UAF operation runs its candidate authenticators
 * through. The app may set its own factory; otherwise the client's default is used.
 */
public abstract class AuthenticatorFilterChainFactory {

    private static AuthenticatorFilterChainFactory sInstance;

    public static synchronized AuthenticatorFilterChainFactory getInstance() {
        return sInstance;
    }

    public static synchronized void setInstance(AuthenticatorFilterChainFactory factory) {
        sInstance = factory;
    }

    /**
     * @param filterChainJson the data of the "dorrotro.AuthenticatorFilterChain" extension of the
     *                        request, or null
     */
    public abstract List<IAuthenticatorFilter> createFilterChain(String filterChainJson);
}
