package com.qualevik.fido.client.sdk.reg;

import com.qualevik.fido.client.sdk.core.Error;

/**
 * The outcome of a registration flow.
 */
public interface RegistrationFlowCallback {

    void onUafRegistrationComplete(String registrationResponse);

    void onUafRegistrationFailed(Error error);

    /** The flow ended without a result to report (e.g. it was cancelled and aborted). */
    void onFinished();
}
