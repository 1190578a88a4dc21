package com.qualevik.fido.client.sdk.authenticator;

/**
 * Remembers which authenticator manager registered an AAID, so later operations on its keys go
 * to the same manager.
 */
public interface ManagerBinder {

    void bind(String aaid, String managerId);

    /** @return the manager that registered the AAID, or null. */
    String getManagerId(String aaid);
}
