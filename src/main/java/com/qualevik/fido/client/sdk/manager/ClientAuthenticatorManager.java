package com.qualevik.fido.client.sdk.manager;

import android.content.pm.ResolveInfo;

import com.qualevik.fido.client.sdk.auth.ClientAuthenticationOperation;
import com.qualevik.fido.client.sdk.dereg.ClientDeregistrationOperation;
import com.qualevik.fido.client.sdk.model.DiscoveryData;
import com.qualevik.fido.client.sdk.model.UafClientIdentifier;
import com.qualevik.fido.client.sdk.reg.ClientRegistrationOperation;

/**
 * Manager for a group of authenticators available with a FIDO client app.
 * Stores a list of authenticators it manages.
 *
 */
public class ClientAuthenticatorManager extends BaseAuthenticatorManager<AuthenticatorWrapper> {

    private DiscoveryData discoveryData;
    private ResolveInfo resolveInfo;
    private String name;

    /**
     * Create a AsmDescriptor providing authenticators from a FIDO client app via FIDO UAF Intents
     * @param discoveryData discovery data returned by the client app
     * @param resolveInfo information for Android to route the intent to the client app
     */
    public ClientAuthenticatorManager(DiscoveryData discoveryData, ResolveInfo resolveInfo){
        // discoveryData must be non-null, since the name is built from its vendor and version.
        this.discoveryData = discoveryData;
        this.resolveInfo = resolveInfo;
        // ClientDiscoveryTask compares AAID filter values with this name for exact equality. Two
        // clients with the same vendor and version therefore share a name.
        this.name = new UafClientIdentifier(discoveryData.getClientVendor(), discoveryData.getClientVersion()).toString();
    }

    //ABC for authenticator-specific registration operation
    /**
     * See {@link ClientRegistrationOperation}
     */
    @Override
    public RegistrationProcessor createRegistrationHandler(){
        return new ClientRegistrationOperation();
    }

    /**
     * See {@link ClientAuthenticationOperation}
     */
    @Override
    public AuthenticationOperation createAuthenticationHandler(){
        return new ClientAuthenticationOperation();
    }

    @Override
    public AsmOperation createDeregistrationHandler() {
        return new ClientDeregistrationOperation();
    }

    public ResolveInfo getResolveInfo() {
        return resolveInfo;
    }

    @Override
    public ManagerType getType(){
        return ManagerType.ClientWithIntentInterface;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Returns the discovery data as parsed, including its list of available authenticators, which
     * may be null.
     */
    public DiscoveryData getDiscoveryData() {
        return discoveryData;
    }
}
