package com.qualevik.fido.client.sdk.reg;

import com.qualevik.fido.client.sdk.model.AuthenticatorRegistrationAssertion;
import com.qualevik.fido.client.sdk.model.OperationHeader;
import com.qualevik.fido.client.sdk.model.RegistrationResponse;
import com.qualevik.fido.client.sdk.model.UafProtocolMessageBase;
import com.qualevik.fido.client.sdk.services.ServiceLocator;

import java.util.Collections;
import java.util.List;

/**
 * Builds the UAF registration response to a request from the final challenge and the
 * authenticators' registration assertions.
 */
final class RegistrationResponseBuilder {

    private RegistrationResponseBuilder() {
    }

    static RegistrationResponse build(UafProtocolMessageBase request, String finalChallenge,
            AuthenticatorRegistrationAssertion assertion) {
        return build(request, finalChallenge, Collections.singletonList(assertion));
    }

    /**
     * The header answers the request's (same version, operation, app ID and server data) and
     * carries the extensions the operation holds.
     */
    static RegistrationResponse build(UafProtocolMessageBase request, String finalChallenge,
            List<AuthenticatorRegistrationAssertion> assertions) {
        OperationHeader header = new OperationHeader();
        header.upv = request.header.upv;
        header.op = request.header.op;
        header.appID = request.header.appID;
        header.serverData = request.header.serverData;
        header.exts = ServiceLocator.getService().getAllExtensions();

        RegistrationResponse response = new RegistrationResponse();
        response.header = header;
        response.fcParams = finalChallenge;
        response.assertions = assertions.toArray(new AuthenticatorRegistrationAssertion[assertions.size()]);
        return response;
    }
}
