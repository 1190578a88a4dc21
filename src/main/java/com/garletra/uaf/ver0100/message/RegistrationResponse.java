/*
 * Registration response holding fcParams and the registration assertions; the appID is kept in the
 * parent's transient field, so Gson does not write it.
 */
package com.garletra.uaf.ver0100.message;

import com.garletra.uaf.ver0100.types.AuthenticatorRegistrationAssertion;
import com.google.gson.annotations.Expose;

import java.util.List;

/** A UAF registration response. */
public class RegistrationResponse extends UafResponse {
    @Expose public String fcParams;
    @Expose public List<AuthenticatorRegistrationAssertion> assertions;

    public RegistrationResponse(String appID) {
        super(appID);
    }
}
