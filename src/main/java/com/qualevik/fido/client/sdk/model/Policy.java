package com.qualevik.fido.client.sdk.model;

/**
 * A UAF policy: the accepted authenticator sets (each set is used together) and the disallowed
 * authenticators.
 */
public class Policy {
    public MatchCriteria[][] accepted;
    public MatchCriteria[] disallowed;

    public MatchCriteria[][] getAuthenticatorSets() {
        return accepted;
    }
}
