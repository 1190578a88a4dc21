package com.qualevik.fido.client.sdk.model;

/**
 * A UAF extension: id, base64url data, and whether an unknown extension fails the operation.
 */
public class Extension {
    public String id;
    public String data;
    public boolean fail_if_unknown;
}
