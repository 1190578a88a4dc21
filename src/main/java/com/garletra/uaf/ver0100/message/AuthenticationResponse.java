/*
 * Authentication response holding fcParams and the sign assertions; the appID goes to the parent's
 * transient field, so Gson never writes it.
 */
package com.garletra.uaf.ver0100.message;

import com.garletra.uaf.ver0100.types.AuthenticatorSignAssertion;
import com.google.gson.annotations.Expose;

import java.util.List;

/** A UAF authentication response. */
public class AuthenticationResponse extends UafResponse {
    @Expose public String fcParams;
    @Expose public List<AuthenticatorSignAssertion> assertions;

    public AuthenticationResponse(String appID) {
        super(appID);
    }
}
