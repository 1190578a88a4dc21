/*
 * One registration assertion: its scheme name, the assertion string and optional extensions. The
 * constructor stores each argument as given, with no checks or copying, so nulls and the caller's
 * list pass straight through.
 */
package com.garletra.uaf.ver0100.types;

import com.dorrotro.android.client.asm.api.uaf.json.Extension;
import com.google.gson.annotations.Expose;

import java.util.List;

/** One authenticator's registration assertion in a registration response. */
public class AuthenticatorRegistrationAssertion {
    @Expose public String assertionScheme;
    @Expose public String assertion;
    @Expose public List<Extension> exts;

    public AuthenticatorRegistrationAssertion(String assertionScheme, String assertion, List<Extension> exts) {
        this.assertionScheme = assertionScheme;
        this.assertion = assertion;
        this.exts = exts;
    }
}
