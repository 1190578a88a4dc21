/*
 * Calls startRegistration on the 2FA server off the UI thread with the JWT-bearing request. Back
 * on the UI thread, it feeds the reply into the FIDO registration step or reports the failure. It
 * also carries the activity and the step-2 reply map so the later callbacks can show the final
 * screen with that data.
 */
package com.dorravio.android.talrotia.fa;

import android.os.AsyncTask;

import com.telletro.biometric.r2fas.uap.FidoOperation;
import com.telletro.biometric.r2fas.uap.authservice.AuthServiceClient;
import com.telletro.biometric.r2fas.uap.authservice.AuthServiceException;
import com.telletro.biometric.r2fas.uap.authservice.StartRegistrationDataReceive;
import com.telletro.biometric.r2fas.uap.authservice.StartRegistrationDataSend;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import logging.Logger2;

import app.serverconfig.ServerConfig;

public class StartRegistrationTask extends AsyncTask<Void, Void, StartRegistrationDataReceive> {
    final FAActivity activity;
    final StartRegistrationDataSend send;
    final long startTime;
    /**
     * The raw step-2 reply map, which ContinueRegistrationCallback passes to showStep as the
     * success screen's data.
     */
    final Map map;
    private Exception error;

    public StartRegistrationTask(FAActivity activity, StartRegistrationDataSend send, long startTime, Map map) {
        this.activity = activity;
        this.send = send;
        this.startTime = startTime;
        this.map = map;
    }

    @Override
    protected StartRegistrationDataReceive doInBackground(Void... params) {
        StartRegistrationDataReceive startRegistrationDataReceive = null;
        try {
            startRegistrationDataReceive = AuthServiceClient.startRegistration(ServerConfig.getServer2FA(), send);
        } catch (AuthServiceException | IOException e) {
            // A caught exception leaves the result null, and onPostExecute checks both the error
            // and the result.
            this.error = e;
        }
        return startRegistrationDataReceive;
    }

    @Override
    protected void onPostExecute(StartRegistrationDataReceive startRegistrationDataReceive) {
        Logger2.i("[%s ms] 2FA startRegistration", System.currentTimeMillis() - startTime);
        Map<String, String> mData = new HashMap<>();
        if (this.error == null && startRegistrationDataReceive != null) {
            // On success the flow continues in StartRegistrationCallback.operationDone.
            FidoOperation.doFidoRegistration(startRegistrationDataReceive, new StartRegistrationCallback(StartRegistrationTask.this));
        } else {
            // error
            activity.reportDaonError("AuthServiceClient.startRegistration()", this.error);
        }
    }

}
