package com.qualevik.sdk.authenticator;

import com.qualevik.sdk.authenticator.util.AuthenticatorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The authenticators the SDK set up (see AuthenticatorSdk.initialize), by factor.
 */
public final class AuthenticatorFactory {

    private AuthenticatorFactory() {
    }

    /** @return the factors that have an ADoS authenticator, in factor order; empty before set-up */
    public static List<Authenticator.Factor> getSupportedAdosAuthenticators() {
        List<Authenticator.Factor> factors = new ArrayList<>();
        for (Authenticator.Factor factor : Authenticator.Factor.values()) {
            if (AuthenticatorManager.getInstance().getAdosAuthenticator(factor) != null) {
                factors.add(factor);
            }
        }
        return factors;
    }

    /** @return the ADoS authenticator of the factor, or null */
    public static AdosAuthenticator getAdosAuthenticator(Authenticator.Factor factor) {
        return AuthenticatorManager.getInstance().getAdosAuthenticator(factor);
    }
}
