/*
 * Finishes the second FIDO step of the continue-login chain. All login state (context, user id,
 * listener, params) is read by walking back from the owning ContinueLogin2Task. A failure is
 * forwarded to TradeLogin2FAUtil.reportLoginFailure. A success looks up the bound user's display
 * name and passes it with the stored params to the listener's onLoginContinue.
 */
package com.dorravio.android.talrotia.login.util;

import com.telletro.biometric.r2fas.uap.FidoOperationCallback;
import com.telletro.biometric.r2fas.uap.FidoOperationException;
import com.telletro.biometric.r2fas.uap.util.SharedPreferencesHelper;

import app.qualevik.BindedSecuritiesHelper;
import logging.Logger;

class ContinueLogin2FidoCallback implements FidoOperationCallback<Void> {
    /**
     * Its continueLoginCallback must already be set, since both callbacks walk through it to reach
     * the LoginCallback.
     */
    final ContinueLogin2Task task;
    ContinueLogin2FidoCallback(ContinueLogin2Task task) {
        this.task = task;
    }

    @Override
    public void operationException(FidoOperationException e) {
        // The login context is reached back through ContinueLoginCallback, ContinueLoginTask
        // and then LoginCallback.
        LoginCallback callback = task.continueLoginCallback.continueLoginTask.loginCallback;
        TradeLogin2FAUtil.reportLoginFailure(callback.context, callback.userId, "AuthServiceClient.continueLogin2()", e, callback.listener);
    }

    @Override
    public void operationDone(Void unused) {
        Logger.i("Token Login OK");
        final LoginCallback callback = task.continueLoginCallback.continueLoginTask.loginCallback;

        // The lookup may return null. The listener then receives a null display name instead of
        // failing.
        SharedPreferencesHelper.UserData userData = BindedSecuritiesHelper.getBindedUsersByUserId(callback.context, callback.userId);
        String userDisplayName = userData != null ? userData.getUserDisplayName() : null;
        callback.listener.onLoginContinue(userDisplayName, callback.params);
    }
}
