/*
 * Second server round trip of the token login: it sends the prepared ContinueLogin2DataSend to the
 * 2FA server off the UI thread. Back on the UI thread it either reports a failure or starts the
 * FIDO post-authentication with a ContinueLogin2Callback that points back to this task. The
 * ContinueLoginCallback that created it supplies the start time for the log. Through that
 * callback's continueLoginTask it also supplies the LoginCallback that holds the context, user id
 * and listener.
 */
package com.dorravio.android.talrotia.login.util;

import android.os.AsyncTask;

import com.telletro.biometric.r2fas.uap.FidoOperation;
import com.telletro.biometric.r2fas.uap.authservice.AuthServiceClient;
import com.telletro.biometric.r2fas.uap.authservice.AuthServiceException;
import com.telletro.biometric.r2fas.uap.authservice.ContinueLogin2DataReceive;
import com.telletro.biometric.r2fas.uap.authservice.ContinueLogin2DataSend;

import java.io.IOException;

import logging.Logger2;
import app.serverconfig.ServerConfig;

public class ContinueLogin2Task extends AsyncTask<Void, Void, ContinueLogin2DataReceive> {
    public final ContinueLogin2DataSend send;
    public final ContinueLoginCallback continueLoginCallback;
    /**
     * Set on the worker thread when the call throws, and read in onPostExecute, which AsyncTask
     * runs afterwards on the UI thread.
     */
    public Exception exception;

    public ContinueLogin2Task(ContinueLoginCallback customContinueLoginCallback, ContinueLogin2DataSend send) {
        this.continueLoginCallback = customContinueLoginCallback;
        this.send = send;
    }

    @Override
    public ContinueLogin2DataReceive doInBackground(Void... voids) {
        ContinueLogin2DataReceive dataReceive = null;
        try {
            dataReceive = AuthServiceClient.continueLogin2(ServerConfig.getServer2FA(), send);
        } catch (AuthServiceException | IOException e) {
            exception = e;
        }
        return dataReceive;
    }

    @Override
    public void onPostExecute(ContinueLogin2DataReceive dataReceive) {
        Logger2.i("[%s ms] 2FA continueLogin2", (System.currentTimeMillis() - continueLoginCallback.startTime));
        // A null result without an exception also counts as a failure, and in that case the
        // exception passed on is null.
        if (exception != null || dataReceive == null) {
            LoginCallback loginCallback = continueLoginCallback.continueLoginTask.loginCallback;
            TradeLogin2FAUtil.reportLoginFailure(
                    loginCallback.context,
                    loginCallback.userId,
                    "AuthServiceClient.continueLogin2()",
                    exception,
                    loginCallback.listener);
            return;
        }

        FidoOperation.doFidoPostAuthenticationForLogin(
                dataReceive,
                new ContinueLogin2Callback(this));
    }
}
