package com.qualevik.fido.client.sdk.services;

/**
 * Gives the type segment T used in "com.qualevik.T." extension keys.
 */
public interface KeyResolver {
    String resolveKey(String aaid);
}
