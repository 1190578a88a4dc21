/*
 * Sends the completed quick-login data to the 2FA server off the main thread. Back on the main
 * thread, it either passes the server reply to the FIDO post-authentication step or reports the
 * failure. FidoLoginCallback creates and executes it. PostAuthenticationCallback keeps this task
 * to reach the login callback's activity and user id.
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

public class ContinueQuickLoginTask extends AsyncTask<Void, Void, ContinueQuickLoginDataReceive> {
    public final FidoLoginCallback loginCallback;
    public final ContinueQuickLoginDataSend send;
    /**
     * Set by doInBackground when the server call throws. onPostExecute reads it on the main thread
     * to choose the error path.
     */
    public Exception exception;

    public ContinueQuickLoginTask(final FidoLoginCallback loginCallback, final ContinueQuickLoginDataSend send) {
        this.loginCallback = loginCallback;
        this.send = send;
    }

    public ContinueQuickLoginDataReceive doInBackground(final Void... args) {
        try {
            return AuthServiceClient.continueQuickLogin(ServerConfig.getServer2FA(), this.send);
        }
        catch (AuthServiceException | IOException ex2) {
            this.exception = (Exception)ex2;
            return null;
        }
    }

    public void onPostExecute(final ContinueQuickLoginDataReceive receive) {
        // Continuing needs a non-null reply and no stored exception. Otherwise the stored
        // exception is reported for this user; it is null when the call returned null without
        // throwing.
        if (this.exception == null && receive != null) {
            FidoOperation.doFidoPostAuthenticationForQuickLogin(receive, new PostAuthenticationCallback(this, receive));
        }
        else {
            QuickLoginAuthenticationActivity.reportDaonError(this.loginCallback.activity, this.loginCallback.serviceUserId, "AuthServiceClient.continueQuickLogin()", this.exception);
        }
    }
}
