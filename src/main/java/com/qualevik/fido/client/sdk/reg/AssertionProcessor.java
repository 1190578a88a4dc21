package com.qualevik.fido.client.sdk.reg;

import com.qualevik.fido.client.sdk.manager.AuthenticatorWrapper;

import java.util.Collection;

/**
 * Completes registration records once their keys exist: signs each one and sets its assertion.
 *
 * @param <T> wrapper class of the authenticators.
 */
public interface AssertionProcessor<T extends AuthenticatorWrapper> {

    void process(Collection<RegistrationRecord<T>> records) throws Exception;
}
