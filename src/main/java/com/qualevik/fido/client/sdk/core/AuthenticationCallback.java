package com.qualevik.fido.client.sdk.core;

import com.qualevik.fido.client.sdk.model.AccountInfo;
import com.qualevik.fido.client.sdk.model.Authenticator;
import com.qualevik.fido.client.sdk.model.Transaction;
import com.qualevik.fido.client.sdk.ui.PagedUIAuthenticators;

/**
 * Events of {@link IFidoSdk#authenticate}: the app chooses the authenticator and the account,
 * confirms the transaction, and gets the UAF authentication response or the error.
 */
public interface AuthenticationCallback {
    void onUafAuthenticationComplete(String uafResponse);

    void onUafAuthenticationFailed(Error error);

    void onChooseBackupAuthenticator(BackupAuthenticatorInfo backupAuthenticatorInfo);

    void onPagedUIAuthenticatorsReady(PagedUIAuthenticators pagedUIAuthenticators);

    void chooseAuthenticator(Authenticator[][] authenticatorsGroup, IChooseAuthenticatorCallback callback);

    void chooseAccount(AccountInfo[] accounts, IChooseAccountCallback callback);

    void displayTransaction(Transaction transaction, IDisplayTransactionCallback callback);

    void onServerData(String data, IServerDataAuthenticateCallback callback);
}
