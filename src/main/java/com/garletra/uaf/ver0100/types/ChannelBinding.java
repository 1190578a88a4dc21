package com.garletra.uaf.ver0100.types;

import com.google.gson.annotations.Expose;

/**
 * The TLS channel binding the caller observed, part of the final challenge.
 */
public class ChannelBinding {
    @Expose public String serverEndPoint;
    @Expose public String tlsServerCertificate;
    @Expose public String tlsUnique;
    @Expose public String cid_pubkey;
}
