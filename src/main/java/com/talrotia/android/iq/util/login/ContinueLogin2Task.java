/*
 * Runs the second continue-login call to the 2FA server off the UI thread, then hands a good reply
 * to the FIDO post-authentication step. FidoAuthCallback creates it once the authenticator has
 * produced the send data. On success it passes itself to PostAuthCallback, which reaches the
 * original context, username, listener and params through fidoCallback.task.callback.
 */
package com.talrotia.android.iq.util.login;

import android.os.AsyncTask;

import com.telletro.biometric.r2fas.uap.FidoOperation;
import com.telletro.biometric.r2fas.uap.authservice.AuthServiceClient;
import com.telletro.biometric.r2fas.uap.authservice.AuthServiceException;
import com.telletro.biometric.r2fas.uap.authservice.ContinueLogin2DataReceive;
import com.telletro.biometric.r2fas.uap.authservice.ContinueLogin2DataSend;

import java.io.IOException;

import logging.LogHelper;

import config.ServerConfig;

class ContinueLogin2Task extends AsyncTask<Void, Void, ContinueLogin2DataReceive> {
    final FidoAuthCallback fidoCallback;
    final ContinueLogin2DataSend loginSend;
    private Exception error;

    ContinueLogin2Task(FidoAuthCallback fidoCallback, ContinueLogin2DataSend loginSend) {
        this.fidoCallback = fidoCallback;
        this.loginSend = loginSend;
    }

    @Override
    protected ContinueLogin2DataReceive doInBackground(Void... voids) {
        try {
            return AuthServiceClient.continueLogin2(ServerConfig.getServer2FA(), loginSend);
        } catch (AuthServiceException | IOException e1) {
            // The exception is kept for onPostExecute, which runs on the UI thread; a null result
            // with no exception still counts as a failure there.
            error = e1;
        }
        return null;
    }

    @Override
    protected void onPostExecute(ContinueLogin2DataReceive dataReceive) {
        // The elapsed time is measured from the start time set before the second FIDO step, not
        // from this task's start.
        LogHelper.d("BS_CN_Login", (System.currentTimeMillis() - fidoCallback.startTime) + " ms, " + " 2FA continueLogin2");
        if (error != null || dataReceive == null) {
            TradeLogin2FAUtil.reportLoginFailure(fidoCallback.task.callback.context, fidoCallback.task.callback.username, "AuthServiceClient.continueLogin2()", error, fidoCallback.task.callback.listener);
        } else {
            FidoOperation.doFidoPostAuthenticationForLogin(dataReceive, new PostAuthCallback(this));
        }
    }
}
