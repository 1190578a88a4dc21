package com.dorrotro.android.uaf.framework.service;

import java.util.List;

/**
 * The enabled authenticators a policy is evaluated against, and the AAIDs of those that the
 * policy's disallowed criteria match.
 */
public class EligibleAuthenticators {

    private final List<Authenticator> mAuthenticators;

    private final List<String> mDisallowedAAIDs;

    public EligibleAuthenticators(List<Authenticator> authenticators, List<String> disallowedAAIDs) {
        mAuthenticators = authenticators;
        mDisallowedAAIDs = disallowedAAIDs;
    }

    public List<Authenticator> getAuthenticators() {
        return mAuthenticators;
    }

    public List<String> getDisallowedAAIDs() {
        return mDisallowedAAIDs;
    }
}
