/*
 * Ends the FIDO login chain after the post-authentication step. On success it looks up the bound
 * user for the username and tells the listener to continue with that user's display name, or null
 * if none is bound, plus the original params. On failure it reports a login failure. All state is
 * reached through the ContinueLogin2Task, FidoAuthCallback, ContinueLoginTask and
 * ContinueLoginCallback references.
 */
package com.talrotia.android.iq.util.login;

import com.telletro.biometric.r2fas.uap.FidoOperationCallback;
import com.telletro.biometric.r2fas.uap.FidoOperationException;
import com.telletro.biometric.r2fas.uap.util.SharedPreferencesHelper;

import logging.LogHelper;

import twofa.BindedUserHelper;

class PostAuthCallback implements FidoOperationCallback<Void> {
    final ContinueLogin2Task continue2Task;

    PostAuthCallback(ContinueLogin2Task continue2Task) {
        this.continue2Task = continue2Task;
    }

    @Override
    public void operationDone(Void aVoid) {
        LogHelper.e("Token", "Token Login OK");
        SharedPreferencesHelper.UserData userData = BindedUserHelper
                .getBindedUsersByUserId(continue2Task.fidoCallback.task.callback.context, continue2Task.fidoCallback.task.callback
                        .username);
        continue2Task.fidoCallback.task.callback.listener.onLoginContinue((userData != null ? userData.getUserDisplayName() : null), continue2Task.fidoCallback.task.callback.params);
    }

    @Override
    public void operationException(FidoOperationException e) {
        TradeLogin2FAUtil.reportLoginFailure(continue2Task.fidoCallback.task.callback.context, continue2Task.fidoCallback.task.callback.username, "AuthServiceClient.continueLogin2()", e, continue2Task.fidoCallback.task.callback.listener);
    }
}
