package com.qualevik.fido.client.sdk.model;

/**
 * TLS channel binding data of a final challenge; fields the client cannot give stay null.
 */
public class ChannelBinding {
    public String serverEndPoint;
    public String tlsServerCertificate;
    public String tlsUnique;
    public String cid_pubkey;
}
