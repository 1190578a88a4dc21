package com.qualevik.fido.client.sdk.settings;

import com.qualevik.fido.client.sdk.components.AsmManager;

/**
 * The client's configuration as initialisation set it up.
 */
public class ClientConfig {

    private AsmManager asmManager;

    public AsmManager getAsmManager() {
        return asmManager;
    }

    public void setAsmManager(AsmManager asmManager) {
        this.asmManager = asmManager;
    }
}
