package com.dorrotro.android.client.appsdk.jsonapi;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * The server part of a message, sent back unchanged by the client: the server's own data, a
 * follow-up operation it asks for, and after a registration the data for quick authentication.
 */
public class Server {

    /**
     * A key the server registered: its AAID and key id.
     */
    public static class AuthenticatorResult {
        @Expose
        public String aaid;

        @Expose
        public String keyID;
    }

    @Expose
    public String nnlData;

    @Expose
    public String newOperation;

    @Expose
    public String protocolMessage;

    @Expose
    public String appID;

    @Expose
    public List<AuthenticatorResult> authenticatorsResult;

    @Expose
    public QuickAuthData quickAuthData;
}
