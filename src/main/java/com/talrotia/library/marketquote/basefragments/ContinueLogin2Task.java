/*
 * Runs the second continue-login request on a background thread. On success it passes the server
 * reply to the FIDO post-authentication step. doInBackground keeps any AuthServiceException or
 * IOException in error and returns null. onPostExecute then runs on the UI thread and treats a
 * kept error or a null reply as failure: it dismisses the activity's progress dialog and reports
 * the error. The activity and user id are reached through the chain
 * continueCallback.loginTask.loginCallback.
 */
package com.talrotia.library.marketquote.basefragments;

import android.os.AsyncTask;

import com.telletro.biometric.r2fas.uap.FidoOperation;
import com.telletro.biometric.r2fas.uap.authservice.AuthServiceClient;
import com.telletro.biometric.r2fas.uap.authservice.AuthServiceException;
import com.telletro.biometric.r2fas.uap.authservice.ContinueLogin2DataReceive;
import com.telletro.biometric.r2fas.uap.authservice.ContinueLogin2DataSend;

import java.io.IOException;

import app.serverconfig.ServerConfig;

public class ContinueLogin2Task extends AsyncTask<Void, Void, ContinueLogin2DataReceive> {

    public final ContinueLoginCallback continueCallback;
    public final ContinueLogin2DataSend send;

    /**
     * Set only in doInBackground when the request throws; it stays null when the request succeeds.
     */
    public Exception error;

    public ContinueLogin2Task(ContinueLoginCallback continueCallback, ContinueLogin2DataSend send) {
        this.continueCallback = continueCallback;
        this.send = send;
    }

    @Override
    public ContinueLogin2DataReceive doInBackground(Void... params) {
        try {
            return AuthServiceClient.continueLogin2(ServerConfig.getServer2FA(), send);
        } catch (AuthServiceException | IOException e) {
            error = e;
        }
        return null;
    }

    @Override
    public void onPostExecute(ContinueLogin2DataReceive receiptData) {
        // A null reply with no exception also counts as failure, so the report may then receive a
        // null error.
        if (error != null || receiptData == null) {
            continueCallback.loginTask.loginCallback.activity.dismissProgressDialog();
            FidoLoginActivity.reportLoginError(continueCallback.loginTask.loginCallback.activity, continueCallback.loginTask.loginCallback.userId, "AuthServiceClient.continueLogin2()", error);
        } else {
            // PostAuthCallback keeps this task so it can reach the activity and user id again when
            // the post-authentication finishes.
            FidoOperation.doFidoPostAuthenticationForLogin(receiptData, new PostAuthCallback(this));
        }
    }
}
