package com.qualevik.fido.client.sdk.auth;

import com.qualevik.fido.client.sdk.common.OperationResponse;
import com.qualevik.fido.client.sdk.manager.AuthenticationOperation;
import com.qualevik.fido.client.sdk.manager.ProtocolSession;
import com.qualevik.fido.client.sdk.model.AuthenticationRequest;

import java.util.ArrayList;

/**
 * The protocol session of an authentication as the authenticator managers run it: the request
 * messages, app ID and final challenge of the authentication state, which it keeps for the flows
 * (key selector, the app's callback, login name).
 */
public class AuthenticationSession extends ProtocolSession<AuthenticationOperation, AuthenticationRequest> {

    public final OperationResponse state;

    public AuthenticationSession(OperationResponse state) {
        this.state = state;
        messages = new AuthenticationRequest[state.requests.length];
        for (int i = 0; i < messages.length; i++) {
            messages[i] = (AuthenticationRequest) state.requests[i];
        }
        messageIndex = state.preferredIndex;
        appId = state.appId;
        finalChallenge = state.finalChallenge;
        index = state.sessionId;
        results = new ArrayList();
    }
}
