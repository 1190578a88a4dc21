package com.qualevik.fido.client.sdk.auth;

import com.qualevik.fido.client.sdk.authenticator.RegistrationBinding;

import java.util.Collection;

/**
 * This interface defines the methods used to sign assertions associated with a list of authenticator
 * entries.
 *
 * @param <T> The adapter type.
 */
public interface AssertionSigningOperation<T extends RegistrationBinding> {

    /**
     * Signs assertions associated with the given authenticator entries.
     *
     * @param keyIds The authenticator entries to sign assertions for.
     * @throws Exception Thrown by implementers.
     */
    public void signAssertions(final Collection<AuthenticatorEntry<T>> keyIds) throws Exception;
}
