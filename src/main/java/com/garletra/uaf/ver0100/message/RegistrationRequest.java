/*
 * Registration request: valid only with a valid header, a non-empty challenge, a non-empty
 * username and a policy; an empty string counts as missing.
 */
package com.garletra.uaf.ver0100.message;

import com.garletra.uaf.ver0100.types.Policy;
import com.google.gson.annotations.Expose;

/** A UAF registration request. */
public class RegistrationRequest extends UafRequest {
    @Expose public String challenge;
    @Expose public String username;
    @Expose public Policy policy;

    @Override
    public boolean isValid() {
        return super.isValid() && challenge != null && !challenge.isEmpty()
                && username != null && !username.isEmpty() && policy != null;
    }
}
