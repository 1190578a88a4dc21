package com.qualevik.fido.client.sdk.discovery;

import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.context.SdkContext;
import com.qualevik.fido.client.sdk.exception.UafProcessingException;
import com.qualevik.fido.client.sdk.model.Authenticator;

import java.util.ArrayList;
import java.util.List;

/**
 *  This filter will filter out any given AAID from the list of available authenticators.
 */
public class ExcludingAuthenticatorFilter implements AuthenticatorFilter {

    /**
     * Performs the filter.
     * @param aaidFilter the filter.
     * @return the list of authenticators
     */
    @Override
    public Authenticator[] filter(String[] aaidFilter) {
        // UafProcessingException is thrown here without a throws clause, so it is unchecked and
        // propagates to the caller.
        if (!SdkContext.getInstance().isInitialised()) {
            throw new UafProcessingException(Error.SDK_NOT_INITIALISED);
        }
        // A null filter excludes nothing, so every stored authenticator is returned.
        if (aaidFilter == null) {
            aaidFilter = new String[]{};
        }
        // The result keeps the store's order, minus the excluded AAIDs.
        List<Authenticator> result = new ArrayList<>();
        Authenticator [] allAuthenticators = AuthenticatorStore.getInstance().getAuthenticators();

        for (Authenticator authenticator: allAuthenticators) {
            if (!matchesAaid(authenticator, aaidFilter)) {
                // authenticator must not have any of the given aaids to be included in result
                result.add(authenticator);
            }
        }

        return result.toArray(new Authenticator[result.size()]);
    }

    private boolean matchesAaid(Authenticator authenticator, String[] aaidFilter) {
        for (String aaid : aaidFilter) {
            // The match is exact and case-sensitive, and a null element in the filter never
            // matches.
            if (authenticator.getAaid().equals(aaid)) {
                return true;
            }
        }
        return false;
    }

}
