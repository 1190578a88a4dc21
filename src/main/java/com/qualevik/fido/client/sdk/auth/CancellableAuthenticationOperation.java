/*
 * Declares a cancellable client operation that starts authentication from a response callback, a
 * registration policy and an external listener.
 */
package com.qualevik.fido.client.sdk.auth;

import com.qualevik.fido.client.sdk.common.OperationResponse;
import com.qualevik.fido.client.sdk.core.IUafCancellableClientOperation;
import com.qualevik.fido.client.sdk.policy.RegistrationPolicy;

/**
 * @exclude
 */
public interface CancellableAuthenticationOperation extends IUafCancellableClientOperation {

    void startAuthentication(OperationResponse operationCallback, RegistrationPolicy policy, ExternalAuthenticationListener callback);
}
