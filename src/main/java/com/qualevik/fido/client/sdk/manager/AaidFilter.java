package com.qualevik.fido.client.sdk.manager;

/**
 * Tells which manager an AAID is to be routed to when several report it.
 */
public interface AaidFilter {

    /**
     * @return the value the manager's name is matched against (part of an ASM's name, a client's
     * whole name), or null when any manager may take the AAID.
     */
    String getFilterValue(String aaid);
}
