package com.qualevik.fido.client.sdk.selection;

import com.qualevik.fido.client.sdk.model.AsmAuthenticatorInfo;

/**
 * An external ASM as a registration reaches it: its identifier and what its GetInfo said of each
 * authenticator.
 */
public interface AsmInfoProvider {

    String getIdentifier();

    /** @return the ASM's info of the authenticator, or null when it has none with this AAID. */
    AsmAuthenticatorInfo getAsmAuthenticatorInfo(String aaid);
}
