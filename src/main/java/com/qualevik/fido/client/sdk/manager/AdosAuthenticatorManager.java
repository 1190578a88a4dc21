/*
 * Manager for the embedded ADoS authenticators: it supplies ADoS registration and authentication
 * operations, reuses the embedded deregistration operation, and reports the ADoS type and a fixed
 * name. register() fills the registry through AdosAuthenticatorRegistrar.
 */
package com.qualevik.fido.client.sdk.manager;

import com.qualevik.fido.client.sdk.auth.AdosAuthenticationOperation;
import com.qualevik.fido.client.sdk.dereg.EmbeddedDeregistrationOperation;
import com.qualevik.fido.client.sdk.reg.AdosRegistrationOperation;

public class AdosAuthenticatorManager extends BaseAuthenticatorManager<AdosAuthenticatorWrapper> {

    /**
     * Static and shared by every instance; getName returns whatever it holds.
     */
    public static String name = "ADoSAuthenticatorManager";

    public static void register() {
        // The registrar creates and registers a manager only when at least one ADoS factor is
        // supported.
        new AdosAuthenticatorRegistrar().addAuthenticators();
    }

    //ABC for Authenticator-specific registration operation
    @Override
    public RegistrationProcessor createRegistrationHandler(){
        return new AdosRegistrationOperation();
    }

    //ABC for Authenticator-specific authentication (sign) operation
    @Override
    public AuthenticationOperation createAuthenticationHandler(){
        return new AdosAuthenticationOperation();
    }

    /**
     * Deregistration uses the same EmbeddedDeregistrationOperation as the embedded manager.
     */
    @Override
    public AsmOperation createDeregistrationHandler() {
        return new EmbeddedDeregistrationOperation();
    }

    @Override
    public ManagerType getType(){
        return ManagerType.ADoS;
    }

    @Override
    public String getName() {
        return name;
    }
}
