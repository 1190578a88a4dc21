package com.dorravio.android.talrotia.login.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.telletro.biometric.r2fas.uap.FidoOperationCallback;
import com.telletro.biometric.r2fas.uap.FidoOperationException;
import com.telletro.biometric.r2fas.uap.authservice.ContinueLoginDataSend;

import java.util.Map;

/**
 * Receives the first FIDO authentication result. It holds the context, user id, callback and map
 * that every later step of the chain reads through the LoginCallback it hands to ContinueLoginTask.
 */
class FidoLoginCallback implements FidoOperationCallback<ContinueLoginDataSend> {
    final long startTimeMillis;
    final Context context;
    final String userId;
    final TradeLogin2FAUtil.LoginListener loginCallback;
    final Map map;

    FidoLoginCallback(long startTimeMillis, Context context, String userId, TradeLogin2FAUtil.LoginListener loginCallback, Map map) {
        this.startTimeMillis = startTimeMillis;
        this.context = context;
        this.userId = userId;
        this.loginCallback = loginCallback;
        this.map = map;
    }

    @Override
    public void operationException(FidoOperationException e) {
        // FIDO errors here are labelled as continueLogin failures.
        TradeLogin2FAUtil.reportLoginFailure(context, userId, "AuthServiceClient.continueLogin()", e, loginCallback);
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void operationDone(ContinueLoginDataSend dataSend) {
        new ContinueLoginTask(new LoginCallback(startTimeMillis, context, userId, loginCallback, map), dataSend).execute();
    }
}
