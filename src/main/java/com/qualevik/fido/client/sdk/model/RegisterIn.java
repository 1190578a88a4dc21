package com.qualevik.fido.client.sdk.model;

/** Arguments of an ASM Register request. */
public class RegisterIn {
    public String appID;
    public String username;
    public String finalChallenge;
    public short attestationType;
}
