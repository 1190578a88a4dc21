package com.qualevik.sdk.ados.authenticator.model;

/**
 * The SRP values an ADoS passcode capture sends to the server (as JSON): the verifier v, the
 * client evidence m1 and the client public value a, each encoded as a string.
 */
public class SRPPasscodeData {

    public String v;
    public String m1;
    public String a;
}
