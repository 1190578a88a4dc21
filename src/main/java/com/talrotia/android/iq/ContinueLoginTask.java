/*
 * Sends the continue-quick-login request to the two-factor server off the main thread, then hands
 * the response to FIDO post-authentication processing on the main thread. The background step only
 * stores a failure in a field. onPostExecute, which runs after doInBackground has finished,
 * chooses between error reporting and continuing.
 */
package com.talrotia.android.iq;

import android.os.AsyncTask;

import com.telletro.biometric.r2fas.uap.FidoOperation;
import com.telletro.biometric.r2fas.uap.authservice.AuthServiceClient;
import com.telletro.biometric.r2fas.uap.authservice.AuthServiceException;
import com.telletro.biometric.r2fas.uap.authservice.ContinueQuickLoginDataReceive;
import com.telletro.biometric.r2fas.uap.authservice.ContinueQuickLoginDataSend;

import java.io.IOException;

import twofactor.TwoFactorHelper;

class ContinueLoginTask extends AsyncTask<Void, Void, ContinueQuickLoginDataReceive> {

    public final ContinueLoginCallback callback;
    public final ContinueQuickLoginDataSend send;
    private Exception error;

    ContinueLoginTask(ContinueLoginCallback callback, ContinueQuickLoginDataSend send) {
        this.callback = callback;
        this.send = send;
    }
    @Override
    protected ContinueQuickLoginDataReceive doInBackground(Void... params) {
        try {
            return AuthServiceClient.continueQuickLogin(TwoFactorHelper.getServer2FA(), send);
        } catch (AuthServiceException | IOException e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(ContinueQuickLoginDataReceive receive) {
        // A null response with no stored exception also counts as a failure; handleAuthError then
        // receives a null exception.
        if (error != null || (receive == null)) {
            QuickLoginAuthenticationActivity.handleAuthError(callback.activity, callback.srvUserId,"AuthServiceClient.continueQuickLogin()", error);
        } else {
            FidoOperation.doFidoPostAuthenticationForQuickLogin(receive, new ContinueLoginResultCallback(this, receive));
        }
    }

}
