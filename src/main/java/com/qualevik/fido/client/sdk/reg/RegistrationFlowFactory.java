package com.qualevik.fido.client.sdk.reg;

/**
 * Creates the registration flow of a registration operation.
 */
final class RegistrationFlowFactory {

    private RegistrationFlowFactory() {
    }

    static RegistrationStep create() {
        return new RegistrationProcessor();
    }
}
