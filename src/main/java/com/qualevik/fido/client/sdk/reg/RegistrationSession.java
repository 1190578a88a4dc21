package com.qualevik.fido.client.sdk.reg;

import com.qualevik.fido.client.sdk.authenticator.RegistrationState;
import com.qualevik.fido.client.sdk.manager.ProtocolSession;
import com.qualevik.fido.client.sdk.model.RegistrationRequest;

import java.util.ArrayList;

/**
 * The protocol session of a registration as the authenticator managers run it: the request
 * messages, app ID and final challenge of the registration state.
 */
class RegistrationSession extends ProtocolSession<AbstractRegistration, RegistrationRequest> {

    final RegistrationState state;

    RegistrationSession(RegistrationState state) {
        this.state = state;
        messages = new RegistrationRequest[state.requests.length];
        for (int i = 0; i < messages.length; i++) {
            messages[i] = (RegistrationRequest) state.requests[i];
        }
        messageIndex = state.preferredIndex;
        appId = state.appId;
        finalChallenge = state.finalChallenge;
        index = state.currentIndex;
        results = new ArrayList();
    }
}
