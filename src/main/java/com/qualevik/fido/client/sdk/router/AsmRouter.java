package com.qualevik.fido.client.sdk.router;

import com.qualevik.fido.client.sdk.manager.AsmDescriptor;
import com.qualevik.fido.client.sdk.manager.AuthenticatorEntry;
import com.qualevik.fido.client.sdk.manager.AuthenticatorWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Routes an AAID to the manager that runs its operations.
 */
public class AsmRouter {

    private static final AsmRouter instance = new AsmRouter();

    private final Map<String, AuthenticatorEntry> entries = new HashMap<String, AuthenticatorEntry>();

    private AsmRouter() {
    }

    public static AsmRouter getInstance() {
        return instance;
    }

    /** Routes the entry's AAID to its manager; a later entry for the same AAID replaces it. */
    public synchronized void register(AuthenticatorEntry entry) {
        entries.put(entry.getWrapper().getModel().getAaid(), entry);
    }

    /** @return the entry routed for the AAID, or null. */
    public synchronized AuthenticatorEntry findAuthenticatorEntry(String aaid) {
        return entries.get(aaid);
    }

    /** @return the kind of manager of the AAID, or null when none is routed. */
    public synchronized AsmDescriptor.ManagerType getManagerType(String aaid) {
        AuthenticatorEntry entry = entries.get(aaid);
        return entry == null ? null : entry.getManager().getType();
    }

    /** @return the authenticator routed for the AAID, or null. */
    public synchronized AuthenticatorWrapper getAsm(String aaid) {
        AuthenticatorEntry entry = entries.get(aaid);
        return entry == null ? null : entry.getWrapper();
    }

    public synchronized void clear() {
        entries.clear();
    }
}
