/*
 * Lists the distinct authenticator managers behind the authenticators in AuthenticatorStore. The
 * single shared instance holds no state, and each call reads the store again, so the list reflects
 * the latest discovery.
 */
package com.qualevik.fido.client.sdk.authenticator;

import com.qualevik.fido.client.sdk.discovery.AuthenticatorStore;
import com.qualevik.fido.client.sdk.manager.AsmDescriptor;
import com.qualevik.fido.client.sdk.model.Authenticator;
import com.qualevik.fido.client.sdk.operation.AuthenticatorHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The authenticator managers of the authenticators discovered (AuthenticatorStore), each once.
 */
public class AuthenticatorManager {

    private static final AuthenticatorManager INSTANCE = new AuthenticatorManager();

    private AuthenticatorManager() {
    }

    public static AuthenticatorManager getInstance() {
        return INSTANCE;
    }

    /** The managers, in the order their first authenticator is found; empty before discovery. */
    public List<AsmDescriptor> getAuthenticators() {
        List<AsmDescriptor> managers = new ArrayList<AsmDescriptor>();
        Authenticator[] authenticators = AuthenticatorStore.getInstance().getAuthenticators();
        if (authenticators != null) {
            for (Authenticator authenticator : authenticators) {
                AuthenticatorHolder holder = AuthenticatorStore.getInstance().getEntry(authenticator);
                // Authenticators with no store entry or no manager are skipped, and contains
                // relies on AsmDescriptor equality, so a manager serving several authenticators is
                // added once.
                if (holder != null && holder.getManager() != null && !managers.contains(holder.getManager())) {
                    managers.add(holder.getManager());
                }
            }
        }
        return managers;
    }
}
