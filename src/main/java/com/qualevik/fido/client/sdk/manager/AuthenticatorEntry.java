package com.qualevik.fido.client.sdk.manager;

/**
 * An authenticator registered with a manager.
 *
 * @param <T> wrapper class.
 */
public class AuthenticatorEntry<T extends AuthenticatorWrapper> {

    private final AsmDescriptor manager;
    private final T wrapper;

    public AuthenticatorEntry(AsmDescriptor manager, T wrapper) {
        this.manager = manager;
        this.wrapper = wrapper;
    }

    public AsmDescriptor getManager() {
        return manager;
    }

    public T getWrapper() {
        return wrapper;
    }
}
