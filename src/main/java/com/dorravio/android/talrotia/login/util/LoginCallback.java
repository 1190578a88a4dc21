/*
 * Callback for the first FIDO authentication of the token login, created by
 * TradeLogin2FAUtil.authenticate. It carries the login's start time, context, user id, listener
 * and params, and every later stage reads them back through the chain of task and callback fields.
 * Success starts ContinueLoginTask with the data to send; failure is reported under the
 * continueLogin source name.
 */
package com.dorravio.android.talrotia.login.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.telletro.biometric.r2fas.uap.FidoOperationCallback;
import com.telletro.biometric.r2fas.uap.FidoOperationException;
import com.telletro.biometric.r2fas.uap.authservice.ContinueLoginDataReceive;
import com.telletro.biometric.r2fas.uap.authservice.ContinueLoginDataSend;

import java.util.Map;

public class LoginCallback implements FidoOperationCallback<ContinueLoginDataSend> {
    public final long startTime;
    public final Context context;
    public final String userId;
    public final TradeLogin2FAUtil.LoginListener listener;
    /**
     * A raw Map, passed unchanged to the listener's onLoginContinue at the end of the chain.
     */
    public final Map params;

    public LoginCallback(long startTime, Context context, String userId, TradeLogin2FAUtil.LoginListener listener, Map params) {
        this.startTime = startTime;
        this.context = context;
        this.userId = userId;
        this.listener = listener;
        this.params = params;
    }

    @Override
    public void operationException(FidoOperationException e) {
        TradeLogin2FAUtil.reportLoginFailure(
                context,
                userId,
                "AuthServiceClient.continueLogin()",
                e,
                listener);
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void operationDone(ContinueLoginDataSend dataSend) {
        AsyncTask<Void, Void, ContinueLoginDataReceive> continueLoginTask = new ContinueLoginTask(this, dataSend);
        continueLoginTask.execute();
    }
}
