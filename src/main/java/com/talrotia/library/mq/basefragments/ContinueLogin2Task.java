/*
 * Sends the second continue-login request to the 2FA server off the main thread. A good response
 * goes to the FIDO post-authentication step along with a PostAuthCallback. Later callbacks reach
 * the activity and user id by walking back through sendCallback.
 */
package com.talrotia.library.mq.basefragments;

import android.os.AsyncTask;

import com.telletro.biometric.r2fas.uap.FidoOperation;
import com.telletro.biometric.r2fas.uap.authservice.AuthServiceClient;
import com.telletro.biometric.r2fas.uap.authservice.AuthServiceException;
import com.telletro.biometric.r2fas.uap.authservice.ContinueLogin2DataReceive;
import com.telletro.biometric.r2fas.uap.authservice.ContinueLogin2DataSend;

import java.io.IOException;

import app.serverconfig.ServerConfig;

class ContinueLogin2Task extends AsyncTask<Void, Void, ContinueLogin2DataReceive> {
    final ContinueLogin2SendCallback sendCallback;
    final ContinueLogin2DataSend send;
    private Exception error;

    ContinueLogin2Task(ContinueLogin2SendCallback continueLogin2SendCallback,
                       ContinueLogin2DataSend continueLogin2DataSend) {
        this.sendCallback = continueLogin2SendCallback;
        this.send = continueLogin2DataSend;
    }

    @Override
    protected ContinueLogin2DataReceive doInBackground(Void... voidArr) {
        try {
            return AuthServiceClient.continueLogin2(ServerConfig.getServer2FA(), this.send);
        } catch (AuthServiceException | IOException e) {
            // The exception is kept for onPostExecute, which runs on the main thread and reports
            // it; returning null marks the failure.
            this.error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(ContinueLogin2DataReceive continueLogin2DataReceive) {
        // A null response with no caught exception also fails. In that case error is null, so the
        // report carries no cause.
        if (error != null || continueLogin2DataReceive == null) {
            sendCallback.continueLoginTask.callback.activity.dismissProgressDialog();
            FidoLoginActivity.onLoginFailed(sendCallback.continueLoginTask.callback.activity, sendCallback.continueLoginTask.callback.userId, "AuthServiceClient.continueLogin2()", error);
            return;
        }
        FidoOperation.doFidoPostAuthenticationForLogin(continueLogin2DataReceive, new PostAuthCallback(this));
    }
}
