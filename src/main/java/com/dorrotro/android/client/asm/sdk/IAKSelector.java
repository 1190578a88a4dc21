package com.dorrotro.android.client.asm.sdk;

/**
 * Chooses the authenticator kernel a descriptor's authenticator runs on.
 */
public interface IAKSelector {

    IAuthenticatorKernel getAuthenticatorKernel();
}
