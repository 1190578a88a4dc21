package com.qualevik.fido.client.sdk.model;

/**
 * The UAF operation a message belongs to (header.op).
 */
public enum Operation {
    Reg, Auth, Dereg
}
