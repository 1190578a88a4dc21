/*
 * First server round trip after the initial FIDO authentication: it posts ContinueLoginDataSend to
 * the 2FA server on a worker thread and checks the reply on the UI thread. When the reply carries
 * an authentication request link, it runs the second FIDO authentication with a transaction
 * displayer tied to the current activity. The reply goes to FidoOperation together with a
 * ContinueLoginCallback that holds this task and a new start time. Failures go to
 * TradeLogin2FAUtil.reportLoginFailure with the LoginCallback's context, user id and listener.
 */
package com.dorravio.android.talrotia.login.util;

import android.os.AsyncTask;

import com.qualevik.fido.client.sdk.ui.TransactionDisplayer;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.telletro.biometric.r2fas.uap.FidoOperation;
import com.telletro.biometric.r2fas.uap.authservice.AuthServiceClient;
import com.telletro.biometric.r2fas.uap.authservice.AuthServiceException;
import com.telletro.biometric.r2fas.uap.authservice.ContinueLoginDataReceive;
import com.telletro.biometric.r2fas.uap.authservice.ContinueLoginDataSend;
import com.telletro.biometric.r2fas.uap.util.CommonUtil;

import java.io.IOException;

import logging.Logger2;
import app.serverconfig.ServerConfig;

public class ContinueLoginTask extends AsyncTask<Void, Void, ContinueLoginDataReceive> {
    public final ContinueLoginDataSend send;
    public final LoginCallback loginCallback;
    public Exception exception;

    public ContinueLoginTask(LoginCallback loginCallback, ContinueLoginDataSend send) {
        this.loginCallback = loginCallback;
        this.send = send;
    }

    @Override
    public ContinueLoginDataReceive doInBackground(Void... voids) {
        ContinueLoginDataReceive dataReceive = null;
        try {
            dataReceive = AuthServiceClient.continueLogin(ServerConfig.getServer2FA(), send);
        } catch (AuthServiceException | IOException e) {
            exception = e;
        }
        return dataReceive;
    }

    @Override
    public void onPostExecute(ContinueLoginDataReceive dataReceive) {

        // startTime was taken in TradeLogin2FAUtil.authenticate, so this figure includes the first
        // FIDO step as well as this server call.
        Logger2.i("[%s ms] 2FA continueLogin", (System.currentTimeMillis() - loginCallback.startTime));

        // A reply with a blank auth request href fails even without an exception, and null is then
        // reported as the exception.
        if (exception != null || dataReceive == null || CommonUtil.isBlank(dataReceive.getAuthReqHref())) {
            TradeLogin2FAUtil.reportLoginFailure(loginCallback.context,
                    loginCallback.userId,
                    "AuthServiceClient.continueLogin()",
                    exception,
                    loginCallback.listener);
            return;
        }

        TransactionDisplayer transactionDisplayer = new TransactionDisplayer(AuxiliaryUtil.getCurActivity(), TradeLogin2FAUtil.ACTIVITY_REQUEST_CODE_DAON_TRANSACTION_DISPLAYER);

        // Starts a new timer for the next stage; ContinueLogin2Task measures from it.
        long startTime = System.currentTimeMillis();
        FidoOperation.doFidoAuthenticationForLogin2(
                loginCallback.userId,
                dataReceive,
                transactionDisplayer,
                new ContinueLoginCallback(this, startTime));
    }
}
