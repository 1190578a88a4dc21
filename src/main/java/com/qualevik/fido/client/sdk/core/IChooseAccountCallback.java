package com.qualevik.fido.client.sdk.core;

import com.qualevik.fido.client.sdk.model.AccountInfo;

/**
 * The app's answer to a choose-account request.
 */
public interface IChooseAccountCallback {
    void onChooseAccountComplete(AccountInfo account);

    void onChooseAccountFailed(String message);
}
