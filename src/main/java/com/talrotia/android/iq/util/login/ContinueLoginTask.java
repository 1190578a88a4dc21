/*
 * Sends the first continue-login call to the 2FA server in the background. If the reply carries an
 * authentication request link, it starts the second FIDO authentication in the current activity.
 * Failures, including a blank link, are reported against the username held by the
 * ContinueLoginCallback that created it. FidoAuthCallback keeps this task so later steps can reach
 * that callback's fields.
 */
package com.talrotia.android.iq.util.login;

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

import logging.LogHelper;

import config.ServerConfig;

class ContinueLoginTask extends AsyncTask<Void, Void, ContinueLoginDataReceive> {
    final ContinueLoginCallback callback;
    final ContinueLoginDataSend loginSend;
    private Exception error;

    ContinueLoginTask(ContinueLoginCallback callback, ContinueLoginDataSend loginSend) {
        this.callback = callback;
        this.loginSend = loginSend;
    }

    @Override
    protected ContinueLoginDataReceive doInBackground(Void... voids) {
        try {
            return AuthServiceClient.continueLogin(ServerConfig.getServer2FA(), loginSend);
        } catch (AuthServiceException | IOException e1) {
            // After this the method returns null, so a caught exception trips both the error and
            // the null check in onPostExecute.
            error = e1;
        }
        return null;
    }

    @Override
    protected void onPostExecute(ContinueLoginDataReceive dataReceive) {
        LogHelper.d("BS_CN_Login", (System.currentTimeMillis() - callback.startTime) + " ms, " + " 2FA continueLogin");
        // A reply without an authentication request link cannot go on to the second FIDO step;
        // error can be null here, and the report then carries no exception.
        if (error != null || dataReceive == null || CommonUtil.isBlank(dataReceive.getAuthReqHref())) {
            TradeLogin2FAUtil.reportLoginFailure(callback.context, callback.username, "AuthServiceClient.continueLogin()", error, callback.listener);
        } else {
            // The displayer is bound to whatever activity AuxiliaryUtil returns as current, with
            // the request code constant from TradeLogin2FAUtil.
            TransactionDisplayer transactionDisplayer = new TransactionDisplayer(AuxiliaryUtil.getCurActivity(), TradeLogin2FAUtil.ACTIVITY_REQUEST_CODE_DAON_TRANSACTION_DISPLAYER);
            // A new start time, so the later continueLogin2 log measures only from this step
            // onward.
            long startTimeStamp = System.currentTimeMillis();
            FidoOperation.doFidoAuthenticationForLogin2(callback.username, dataReceive, transactionDisplayer, new FidoAuthCallback(this, startTimeStamp));
        }
    }
}
