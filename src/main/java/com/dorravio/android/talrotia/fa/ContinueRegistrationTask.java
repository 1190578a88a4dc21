/*
 * Sends the device-filled ContinueRegistrationDataSend to the 2FA server on a background thread.
 * Back on the UI thread, it either runs the FIDO post-registration step with the reply or reports
 * the failure. It is the hop after startRegistration, and its callback field is how
 * ContinueRegistrationCallback later finds the activity and the step-2 data.
 */
package com.dorravio.android.talrotia.fa;

import android.os.AsyncTask;

import com.telletro.biometric.r2fas.uap.FidoOperation;
import com.telletro.biometric.r2fas.uap.authservice.AuthServiceClient;
import com.telletro.biometric.r2fas.uap.authservice.AuthServiceException;
import com.telletro.biometric.r2fas.uap.authservice.ContinueRegistrationDataReceive;
import com.telletro.biometric.r2fas.uap.authservice.ContinueRegistrationDataSend;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import logging.Logger2;

import app.serverconfig.ServerConfig;

public class ContinueRegistrationTask extends AsyncTask<Void, Void, ContinueRegistrationDataReceive> {

    final StartRegistrationCallback callback;
    private final ContinueRegistrationDataSend send;
    private final long startTime;
    private Exception error;

    public ContinueRegistrationTask(StartRegistrationCallback callback, ContinueRegistrationDataSend send, long startTime) {
        this.callback = callback;
        this.send = send;
        this.startTime = startTime;
    }

    @Override
    protected ContinueRegistrationDataReceive doInBackground(Void... params) {
        ContinueRegistrationDataReceive continueRegistrationDataReceive = null;

        try {
            continueRegistrationDataReceive = AuthServiceClient.continueRegistration(ServerConfig.getServer2FA(), send);
        } catch (AuthServiceException | IOException e) {
            // Only AuthServiceException and IOException are caught here. The exception is kept for
            // onPostExecute, which then receives a null result.
            this.error = e;
        }
        return continueRegistrationDataReceive;
    }

    @Override
    protected void onPostExecute(ContinueRegistrationDataReceive receive) {
        Logger2.i("[%s ms] 2FA continueRegistration", System.currentTimeMillis() - startTime);
        Map<String, String> mData = new HashMap<>();
        // Both checks are needed. A null reply with no exception also goes to reportDaonError,
        // which then gets a null error, and buildErrorMap turns that into the generic message.
        if (this.error == null && receive != null) {
            FidoOperation.doFidoPostRegistration(receive, new ContinueRegistrationCallback(this, receive));
        } else {
            // error
            callback.startRegistrationTask.activity.reportDaonError("AuthServiceClient.continueRegistration()", this.error);
        }
    }

}
