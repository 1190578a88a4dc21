/*
 * Sends the first continue-login request to the 2FA server in the background. A usable answer
 * starts the second FIDO authentication, whose result goes to ContinueLogin2SendCallback. Any
 * other outcome closes the progress dialog and reports a failed login.
 */
package com.talrotia.library.mq.basefragments;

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

class ContinueLoginTask extends AsyncTask<Void, Void, ContinueLoginDataReceive> {
    final ContinueLoginCallback callback;
    private Exception error;
    final ContinueLoginDataSend send;

    ContinueLoginTask(ContinueLoginCallback continueLoginCallback,
                      ContinueLoginDataSend continueLoginDataSend) {
        this.callback = continueLoginCallback;
        this.send = continueLoginDataSend;
    }

    @Override
    protected ContinueLoginDataReceive doInBackground(Void... voidArr) {
        try {
            return AuthServiceClient.continueLogin(ServerConfig.getServer2FA(), this.send);
        } catch (AuthServiceException | IOException e) {
            this.error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(ContinueLoginDataReceive continueLoginDataReceive) {
        // A response is usable only with no caught error, a non-null body and a non-blank auth
        // request href. A blank href fails the same way as an I/O error, but error stays null.
        if (this.error == null && continueLoginDataReceive != null && !CommonUtil.isBlank(continueLoginDataReceive.getAuthReqHref())) {
            // The progress dialog stays open on this path; a later step of the chain closes it.
            FidoOperation.doFidoAuthenticationForLogin2(this.callback.userId, continueLoginDataReceive, new TransactionDisplayer(this.callback.activity, 100), new ContinueLogin2SendCallback(this));
            return;
        }
        callback.activity.dismissProgressDialog();
        FidoLoginActivity.onLoginFailed(callback.activity, callback.userId, "AuthServiceClient.continueLogin()", error);
    }
}
