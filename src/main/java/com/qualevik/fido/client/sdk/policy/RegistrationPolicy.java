package com.qualevik.fido.client.sdk.policy;

import com.qualevik.fido.client.sdk.model.Authenticator;

/**
 * What a request's policy leaves: the authenticator sets the client may register (each set is
 * registered together).
 */
public class RegistrationPolicy {

    private final Authenticator[][] authenticatorSets;

    public RegistrationPolicy(Authenticator[][] authenticatorSets) {
        this.authenticatorSets = authenticatorSets == null ? new Authenticator[0][] : authenticatorSets;
    }

    public Authenticator[][] getAuthenticatorSets() {
        return authenticatorSets;
    }

    /** The sets that match the policy (the same sets; its length is the number of choices). */
    public Authenticator[][] getMatchingSets() {
        return authenticatorSets;
    }
}
