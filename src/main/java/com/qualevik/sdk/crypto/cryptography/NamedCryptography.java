package com.qualevik.sdk.crypto.cryptography;

/**
 * The cryptography of a named store (a store the app opened by name rather than by the key store
 * order).
 */
public class NamedCryptography extends DefaultCryptography {

    private final String name;

    public NamedCryptography(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
