/*
 * Final callback of the token login chain: it receives the outcome of the FIDO post-authentication
 * step started by ContinueLogin2Task and turns it into a listener call. It holds no context of its
 * own. It reaches the context, user id, listener and params through continueLogin2Task, then that
 * task's continueLoginCallback, then that callback's continueLoginTask, and finally its
 * loginCallback.
 */
package com.dorravio.android.talrotia.login.util;

import com.telletro.biometric.r2fas.uap.FidoOperationCallback;
import com.telletro.biometric.r2fas.uap.FidoOperationException;
import com.telletro.biometric.r2fas.uap.util.SharedPreferencesHelper;

import app.qualevik.BindedSecuritiesHelper;
import logging.Logger2;

public class ContinueLogin2Callback implements FidoOperationCallback<Void> {
    public final ContinueLogin2Task continueLogin2Task;

    public ContinueLogin2Callback(ContinueLogin2Task continueLogin2Task) {
        this.continueLogin2Task = continueLogin2Task;
    }

    @Override
    public void operationException(FidoOperationException e) {
        LoginCallback loginCallback = continueLogin2Task.continueLoginCallback.continueLoginTask.loginCallback;
        TradeLogin2FAUtil.reportLoginFailure(loginCallback.context,
                loginCallback.userId,
                "AuthServiceClient.continueLogin2()",
                e,
                loginCallback.listener);
    }

    @Override
    public void operationDone(Void aVoid) {
        Logger2.i("Token Login OK");
        LoginCallback loginCallback = continueLogin2Task.continueLoginCallback.continueLoginTask.loginCallback;
        SharedPreferencesHelper.UserData bindedUserData = BindedSecuritiesHelper.getBindedUsersByUserId(loginCallback.context, loginCallback.userId);


        // The display name comes from the bound-user record for this user id, and null is passed
        // when there is no such record; the caller's params go through unchanged.
        loginCallback.listener.onLoginContinue(bindedUserData!=null?bindedUserData.getUserDisplayName():null,loginCallback.params);
    }
}
