package com.qualevik.fido.client.sdk.reg;

import com.qualevik.fido.client.sdk.authenticator.RegistrationState;
import com.qualevik.fido.client.sdk.core.IUafCancellableClientOperation;
import com.qualevik.fido.client.sdk.policy.RegistrationPolicy;

/**
 * Registers the authenticators of the set the policy and the user choose.
 */
public interface RegistrationStep extends IUafCancellableClientOperation {

    void startRegistration(RegistrationState registration, RegistrationPolicy policy, RegistrationFlowCallback listener);
}
