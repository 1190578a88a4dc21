/*
 * Manager for embedded authenticators: it creates the embedded registration, authentication and
 * deregistration operations, reports the Embedded type and returns a static shared name.
 */
package com.qualevik.fido.client.sdk.manager;

import com.qualevik.fido.client.sdk.auth.EmbeddedAuthenticationOperation;
import com.qualevik.fido.client.sdk.dereg.EmbeddedDeregistrationOperation;
import com.qualevik.fido.client.sdk.reg.AuthenticatorRegistration;

/**
 * AsmDescriptor for embedded authenticators
 */
public class EmbeddedAuthenticatorManager extends BaseAuthenticatorManager<AsmClient> {

    /**
     * Static and shared by every instance, so changing it renames them all.
     */
    static public String name = "EmbeddedAuthenticatorManager";

    static public void register() {
        // Filling the registry is left to AuthenticatorRegistrar.addAuthenticators, the base class
        // of the ADoS registrar.
        new AuthenticatorRegistrar().addAuthenticators();
    }

    @Override
    public RegistrationProcessor createRegistrationHandler() {
        return new AuthenticatorRegistration();
    }

    @Override
    public AuthenticationOperation createAuthenticationHandler(){
        return new EmbeddedAuthenticationOperation();
    }

    @Override
    public AsmOperation createDeregistrationHandler() {
        return new EmbeddedDeregistrationOperation();
    }

    @Override
    public ManagerType getType(){
        return ManagerType.Embedded;
    }

    @Override
    public String getName() {
        return name;
    }
}
