package com.qualevik.fido.client.sdk.model;

/**
 * Names a FIDO UAF client of another app by vendor and client version, as "vendor:major.minor".
 * The name keys the client's manager and the client registry.
 */
public class UafClientIdentifier {

    private final String identifier;

    public UafClientIdentifier(String clientVendor, Version clientVersion) {
        this.identifier = clientVendor + ":" + (clientVersion == null ? "" : clientVersion.major + "." + clientVersion.minor);
    }

    /** @param identifier the text {@link #toString()} gave. */
    public UafClientIdentifier(String identifier) {
        this.identifier = identifier;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UafClientIdentifier && identifier.equals(((UafClientIdentifier) o).identifier);
    }

    @Override
    public int hashCode() {
        return identifier.hashCode();
    }

    @Override
    public String toString() {
        return identifier;
    }
}
