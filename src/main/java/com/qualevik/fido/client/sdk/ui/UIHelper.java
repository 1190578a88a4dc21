package com.qualevik.fido.client.sdk.ui;

import com.qualevik.fido.client.sdk.authenticator.RegistrationBinding;
import com.qualevik.fido.client.sdk.discovery.AuthenticatorStore;
import com.qualevik.fido.client.sdk.model.Authenticator;
import com.qualevik.fido.client.sdk.model.AuthenticatorAdapter;

/**
 * UI helpers for the client's authenticators.
 */
public final class UIHelper {

    private UIHelper() {
    }

    /**
     * @return the user verification factor of an embedded (SDK) authenticator, or null when the
     *         authenticator is unknown or not an SDK authenticator.
     */
    public static com.qualevik.sdk.authenticator.Authenticator.Factor getFactor(Authenticator authenticator) {
        if (authenticator == null) {
            return null;
        }
        RegistrationBinding binding = AuthenticatorStore.getInstance().getMetadata(authenticator.getAaid());
        if (!(binding instanceof AuthenticatorAdapter)) {
            return null;
        }
        com.qualevik.sdk.authenticator.Authenticator sdkAuthenticator = ((AuthenticatorAdapter) binding).getAuthenticator();
        return sdkAuthenticator == null ? null : sdkAuthenticator.getFactor();
    }
}
