package com.qualevik.fido.client.sdk.core;

/**
 * The app hands back the server's answer to data the SDK asked it to send (onServerData).
 */
public interface IServerDataAuthenticateCallback {
    void onServerAuthenticateComplete(String response, short result);
}
