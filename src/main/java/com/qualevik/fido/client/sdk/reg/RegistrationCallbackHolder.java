package com.qualevik.fido.client.sdk.reg;

import com.qualevik.fido.client.sdk.core.IUafRegistrationCallback;
import com.qualevik.fido.client.sdk.core.IUafRegistrationExCallback;

/**
 * Takes a UAF registration request and the callback its outcome goes to. The extended callback is
 * the one ADoS authenticators need; the plain one is the deprecated form.
 */
public interface RegistrationCallbackHolder {

    void register(String registrationRequest, IUafRegistrationExCallback registrationCallback);

    void register(String registrationRequest, IUafRegistrationCallback registrationCallback);
}
