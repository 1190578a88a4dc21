package com.qualevik.fido.client.sdk.state;

/**
 * A registered key of the app: the authenticator it belongs to, its UAF key ID and whether the
 * key store can still sign with it.
 */
public class Key {

    private final String aaid;
    private final String keyId;
    private final boolean valid;

    public Key(String aaid, String keyId, boolean valid) {
        this.aaid = aaid;
        this.keyId = keyId;
        this.valid = valid;
    }

    public String getAaid() {
        return aaid;
    }

    public String getKeyId() {
        return keyId;
    }

    public boolean isValid() {
        return valid;
    }
}
