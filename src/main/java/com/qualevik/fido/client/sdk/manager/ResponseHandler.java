package com.qualevik.fido.client.sdk.manager;

/**
 * The operation a manager runs: it receives the ASM/client responses for it.
 */
public interface ResponseHandler extends Abortable {

    void handleResponse(int protocol, String asmResponse, ResponseCallback callback);

    void cancelAuthenticationUI();
}
