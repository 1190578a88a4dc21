/*
 * Receives the result of the first FIDO authentication step for a login and carries that login's
 * context, username, listener, params and start time forward. On success it starts
 * ContinueLoginTask, and later callbacks read these fields back through the task chain. On failure
 * it reports a login failure for the username.
 */
package com.talrotia.android.iq.util.login;

import android.annotation.SuppressLint;
import android.content.Context;

import com.telletro.biometric.r2fas.uap.FidoOperationCallback;
import com.telletro.biometric.r2fas.uap.FidoOperationException;
import com.telletro.biometric.r2fas.uap.authservice.ContinueLoginDataSend;

import java.util.Map;

class ContinueLoginCallback implements FidoOperationCallback<ContinueLoginDataSend> {
    /**
     * Set by authenticate before the FIDO step; ContinueLoginTask logs its duration from it.
     */
    final long startTime;
    final Context context;
    final String username;
    final TradeLogin2FAUtil.LoginListener listener;
    final Map params;

    ContinueLoginCallback(long startTime, Context context, String username, TradeLogin2FAUtil.LoginListener listener, Map params) {
        this.startTime = startTime;
        this.context = context;
        this.username = username;
        this.listener = listener;
        this.params = params;
    }

    @Override
    public void operationException(FidoOperationException e) {
        TradeLogin2FAUtil.reportLoginFailure(context, username, "AuthServiceClient.continueLogin()", e, listener);
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void operationDone(ContinueLoginDataSend loginSend) {
        new ContinueLoginTask(this, loginSend).execute();
    }
}
