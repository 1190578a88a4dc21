/*
 * Sends the first continue-login request, which FidoLoginCallback builds from the SDK result. When
 * the server returns an authentication request link, it starts the second FIDO authentication with
 * ContinueLoginCallback. Network failures are kept in error on the background thread.
 * onPostExecute decides on the UI thread whether to report failure or go on.
 */
package com.talrotia.library.marketquote.basefragments;

import android.os.AsyncTask;

import com.qualevik.fido.client.sdk.ui.TransactionDisplayer;
import com.telletro.biometric.r2fas.uap.FidoOperation;
import com.telletro.biometric.r2fas.uap.authservice.AuthServiceClient;
import com.telletro.biometric.r2fas.uap.authservice.AuthServiceException;
import com.telletro.biometric.r2fas.uap.authservice.ContinueLoginDataReceive;
import com.telletro.biometric.r2fas.uap.authservice.ContinueLoginDataSend;
import com.telletro.biometric.r2fas.uap.util.CommonUtil;

import java.io.IOException;

import app.serverconfig.ServerConfig;

public class ContinueLoginTask extends AsyncTask<Void, Void, ContinueLoginDataReceive> {
    public final FidoLoginCallback loginCallback;
    public final ContinueLoginDataSend send;

    /**
     * Set only by doInBackground when the request throws; onPostExecute then receives null.
     */
    public Exception error;

    public ContinueLoginTask(FidoLoginCallback loginCallback, ContinueLoginDataSend send) {
        this.loginCallback = loginCallback;
        this.send = send;
    }

    @Override
    public ContinueLoginDataReceive doInBackground(Void... params) {
        try {
            return AuthServiceClient.continueLogin(ServerConfig.getServer2FA(), send);
        } catch (AuthServiceException | IOException e) {
            error = e;
        }
        return null;
    }

    @Override
    public void onPostExecute(ContinueLoginDataReceive receiptData) {
        // A reply with a blank auth request href is also treated as failure, even with no
        // exception, so the report then gets a null error.
        if (error != null || receiptData == null || CommonUtil.isBlank(receiptData.getAuthReqHref())) {
            loginCallback.activity.dismissProgressDialog();
            FidoLoginActivity.reportLoginError(loginCallback.activity, loginCallback.userId, "AuthServiceClient.continueLogin()", error);
        } else {
            // Built with the login activity as its context.
            TransactionDisplayer displayer = new TransactionDisplayer(loginCallback.activity, 100);
            FidoOperation.doFidoAuthenticationForLogin2(loginCallback.userId, receiptData, displayer, new ContinueLoginCallback(this));
        }
    }
}
