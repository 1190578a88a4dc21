/*
 * Sends the quick-login continuation data to the second-factor server on a background thread, then
 * passes a successful reply to the FIDO post-authentication step. The reply and this task go on to
 * PostAuthCallback, which reaches the activity and user id through deviceTokenCallback. A network
 * or service failure, or an empty reply, goes to the activity's error report instead.
 */
package com.dorravio.android.talrotia.fa;

import android.os.AsyncTask;

import com.telletro.biometric.r2fas.uap.FidoOperation;
import com.telletro.biometric.r2fas.uap.authservice.AuthServiceClient;
import com.telletro.biometric.r2fas.uap.authservice.AuthServiceException;
import com.telletro.biometric.r2fas.uap.authservice.ContinueQuickLoginDataReceive;
import com.telletro.biometric.r2fas.uap.authservice.ContinueQuickLoginDataSend;

import java.io.IOException;

import app.serverconfig.ServerConfig;

class ContinueTask extends AsyncTask<Void, Void, ContinueQuickLoginDataReceive> {
    final DeviceTokenCallback deviceTokenCallback;
    final ContinueQuickLoginDataSend send;
    /**
     * Written only in doInBackground and read in onPostExecute; AsyncTask runs these in that
     * order, so the read sees any exception caught in the background.
     */
    private Exception error;

    ContinueTask(DeviceTokenCallback deviceTokenCallback, ContinueQuickLoginDataSend send) {
        this.deviceTokenCallback = deviceTokenCallback;
        this.send = send;
    }

    @Override
    protected ContinueQuickLoginDataReceive doInBackground(Void... params) {
        try {
            return AuthServiceClient.continueQuickLogin(ServerConfig.getServer2FA(), send);
        } catch (AuthServiceException | IOException e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(ContinueQuickLoginDataReceive receive) {
        // A null reply with no exception is also reported, and error is then passed as null.
        if (error != null || receive == null) {
            QuickLoginAuthenticationActivity.reportDaonError(deviceTokenCallback.activity, deviceTokenCallback.srvUserId, "AuthServiceClient.continueQuickLogin()", error);
        } else {
            // PostAuthCallback keeps the reply because its operationDone receives only Void.
            FidoOperation.doFidoPostAuthenticationForQuickLogin(receive, new PostAuthCallback(this, receive));
        }
    }
}
