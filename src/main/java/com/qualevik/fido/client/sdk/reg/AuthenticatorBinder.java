package com.qualevik.fido.client.sdk.reg;

import com.qualevik.fido.client.sdk.authenticator.RegistrationBinding;

import java.util.Collection;

/**
 * Fills registration entries (key id, assertion) from what the authenticators returned, and
 * records which manager handles each authenticator.
 *
 * @param <T> binding class of the entries.
 */
public interface AuthenticatorBinder<T extends RegistrationBinding> {

    void bindAuthenticators(Collection<RegistrationEntry<T>> entries) throws Exception;
}
