package com.qualevik.fido.client.sdk.core;

/** Result of a UAF authentication, with the extended callback form. */
public interface IUafAuthenticationExCallback extends IUafAuthenticationCallback {
}
