/*
 * Combines both authentication callback types and adds a notice that authentication has finished.
 */
package com.qualevik.fido.client.sdk.auth;

import com.qualevik.fido.client.sdk.core.AuthenticationCallback;
import com.qualevik.fido.client.sdk.core.IExternalUafAuthenticationCallback;

public interface ExternalAuthenticationListener extends AuthenticationCallback, IExternalUafAuthenticationCallback {
    void onAuthenticationFinished();
}
