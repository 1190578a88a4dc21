package com.qualevik.fido.client.sdk.core;

import com.qualevik.fido.client.sdk.model.Authenticator;
import com.qualevik.fido.client.sdk.ui.PagedUIAuthenticators;

/**
 * Events of {@link IFidoSdk#register}: the app chooses the authenticator and gets the UAF
 * registration response or the error.
 */
public interface IUafRegistrationExCallback {
    void onUafRegistrationComplete(String uafResponse);

    void onUafRegistrationFailed(Error error);

    void chooseAuthenticator(Authenticator[][] authenticatorsGroup, IChooseAuthenticatorCallback callback);

    void onPagedUIAuthenticatorsReady(PagedUIAuthenticators pagedUIAuthenticators);

    void onServerData(String data, IServerDataAuthenticateCallback callback);
}
