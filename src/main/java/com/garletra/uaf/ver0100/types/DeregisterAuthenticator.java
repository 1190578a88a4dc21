package com.garletra.uaf.ver0100.types;

import com.google.gson.annotations.Expose;

/** An AAID and key ID to deregister ("" means all). */
public class DeregisterAuthenticator {
    @Expose public String aaid;
    @Expose public String keyID;
}
