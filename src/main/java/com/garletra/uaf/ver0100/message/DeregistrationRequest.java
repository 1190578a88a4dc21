/*
 * Deregistration request: isValid needs the header check plus at least one authenticator entry, so
 * a null or empty list fails.
 */
package com.garletra.uaf.ver0100.message;

import com.garletra.uaf.ver0100.types.DeregisterAuthenticator;
import com.google.gson.annotations.Expose;

import java.util.List;

/** A UAF deregistration request. */
public class DeregistrationRequest extends UafRequest {
    @Expose public List<DeregisterAuthenticator> authenticators;

    @Override
    public boolean isValid() {
        return super.isValid() && authenticators != null && !authenticators.isEmpty();
    }
}
