package com.qualevik.fido.client.sdk.model;

/** ASM GetInfo response: the authenticators the ASM offers. */
public class GetInfoAsmResponse extends AsmResponse {

    public GetInfoOut responseData;

    public static class GetInfoOut {
        public AsmAuthenticatorInfo[] Authenticators;
    }
}
