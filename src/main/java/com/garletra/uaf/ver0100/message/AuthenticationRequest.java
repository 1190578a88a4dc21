/*
 * Authentication request: valid only when the inherited header check passes and both a non-empty
 * challenge and a policy are present; transaction may be null.
 */
package com.garletra.uaf.ver0100.message;

import com.dorrotro.android.client.asm.api.uaf.json.Transaction;
import com.garletra.uaf.ver0100.types.Policy;
import com.google.gson.annotations.Expose;

import java.util.List;

/** A UAF authentication request. */
public class AuthenticationRequest extends UafRequest {
    @Expose public String challenge;
    @Expose public List<Transaction> transaction;
    @Expose public Policy policy;

    @Override
    public boolean isValid() {
        return super.isValid() && challenge != null && !challenge.isEmpty() && policy != null;
    }
}
