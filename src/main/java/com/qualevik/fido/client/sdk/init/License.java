package com.qualevik.fido.client.sdk.init;

/**
 * A licence as the app supplied it (the com.qualevik.sdk.license property).
 */
public class License {

    private final byte[] data;

    public License(byte[] data) {
        this.data = data;
    }

    /** The licence as supplied; sent to the server with the response extensions. */
    public byte[] getData() {
        return data;
    }
}
