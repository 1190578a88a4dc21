package com.qualevik.fido.client.sdk.manager;

import com.qualevik.fido.client.sdk.core.Error;

/**
 * A deregistration a manager runs on its authenticators.
 */
public interface AsmOperation extends ResponseHandler {

    interface DeregistrationCallback {
        void onSuccess();

        void onFailure(Error error);
    }

    void start(DeregistrationParams params, DeregistrationCallback callback);
}
