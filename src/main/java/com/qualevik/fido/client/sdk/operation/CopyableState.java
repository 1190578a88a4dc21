package com.qualevik.fido.client.sdk.operation;

import android.os.Bundle;

import com.qualevik.fido.client.sdk.adapter.AuthenticatorSelection;
import com.qualevik.fido.client.sdk.authenticator.AuthenticatorResults;
import com.qualevik.fido.client.sdk.common.OperationResponse;
import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.IUafClientOperation;
import com.qualevik.fido.client.sdk.model.Authenticator;
import com.qualevik.fido.client.sdk.ui.PagedUIAuthenticator;

/**
 * An authenticator operation run on one selection within an operation's state.
 */
public interface CopyableState {

    /** What the operation reports to the client operation that started it. */
    interface Callback {
        void onComplete(IUafClientOperation operation, AuthenticatorResults<?> results);

        void onError(Error error);

        /** The app shows the authenticator's capture itself (paged UI). */
        void showAuthenticatorUI(IUafClientOperation operation, PagedUIAuthenticator authenticator);

        void onVerificationAttemptFailed(Authenticator authenticator, Bundle extraInfo);
    }

    void begin(AuthenticatorSelection selection, OperationResponse handler, Callback callback);
}
