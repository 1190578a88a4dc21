package com.dorrotro.android.uaf.asmcore;

import android.content.Context;

import com.garletra.android.framework.tm.core.prov.CryptoModule;

/**
 * Opens an authenticator's registration database.
 */
public final class AuthenticatorDatabaseFactory {

    private AuthenticatorDatabaseFactory() {
    }

    /**
     * @param shared          unused: every authenticator keeps its own database
     * @param authenticatorId the authenticator the database belongs to
     * @param crypto          seals the stored data; null stores it unsealed
     * @param extra           unused
     */
    public static AuthenticatorDatabase createAuthenticatorStore(boolean shared, String authenticatorId,
                                                                 CryptoModule crypto, Context context, Object extra) {
        return new BoundAuthenticatorDatabase(context, authenticatorId, crypto);
    }
}
