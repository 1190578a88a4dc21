package com.qualevik.fido.client.sdk.components;

import com.qualevik.fido.client.sdk.authenticator.RegistrationBinding;
import com.qualevik.fido.client.sdk.discovery.AuthenticatorStore;
import com.qualevik.fido.client.sdk.logging.SdkLogger;
import com.qualevik.fido.client.sdk.manager.AsmClient;
import com.qualevik.fido.client.sdk.manager.AsmDescriptor;
import com.qualevik.fido.client.sdk.manager.AsmRegistry;
import com.qualevik.fido.client.sdk.manager.AuthenticatorEntry;
import com.qualevik.fido.client.sdk.model.AuthenticatorAdapter;
import com.qualevik.fido.client.sdk.model.AuthenticatorInfo;
import com.qualevik.fido.client.sdk.operation.AuthenticatorHolder;

/**
 * Puts the authenticators of every registered manager into the {@link AuthenticatorStore}, which
 * discovery, registration and authentication read.
 */
public class DefaultAsmManager implements AsmManager {

    @Override
    public void registerAsms() {
        for (AsmDescriptor descriptor : AsmRegistry.getInstance().getDescriptors()) {
            // The status names match the manager types one for one.
            AuthenticatorInfo.AuthenticatorStatus status =
                    AuthenticatorInfo.AuthenticatorStatus.valueOf(descriptor.getType().name());
            for (AuthenticatorEntry entry : descriptor.getAuthenticators()) {
                AuthenticatorInfo info = new AuthenticatorInfo(entry.getWrapper().getMetadata(), status);
                // Authenticators run inside the SDK are held with the SDK authenticator behind them.
                RegistrationBinding binding = entry.getWrapper() instanceof AsmClient
                        ? new AuthenticatorAdapter(info, ((AsmClient) entry.getWrapper()).getSdkAuthenticator())
                        : new RegistrationBinding(info);
                AuthenticatorStore.getInstance().addEntry(new AuthenticatorHolder<RegistrationBinding>(binding, descriptor));
                SdkLogger.info("Register authenticator " + info.getAuthenticator().getAaid() + " of " + descriptor.getName());
            }
        }
    }
}
