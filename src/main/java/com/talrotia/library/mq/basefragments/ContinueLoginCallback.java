/*
 * Receives the result of the first FIDO authentication for login. Success starts ContinueLoginTask
 * with the data to send; failure closes the progress dialog and reports it. Later steps of the
 * chain read back the activity and user id held here.
 */
package com.talrotia.library.mq.basefragments;

import android.annotation.SuppressLint;

import com.telletro.biometric.r2fas.uap.FidoOperationCallback;
import com.telletro.biometric.r2fas.uap.FidoOperationException;
import com.telletro.biometric.r2fas.uap.authservice.ContinueLoginDataSend;

class ContinueLoginCallback implements FidoOperationCallback<ContinueLoginDataSend> {
    final FidoLoginActivity activity;
    final String userId;

    ContinueLoginCallback(FidoLoginActivity activity, String userId) {
        this.activity = activity;
        this.userId = userId;
    }

    @Override
    public void operationException(FidoOperationException fidoOperationException) {
        activity.dismissProgressDialog();
        // The FidoOperationException is forwarded so the report carries its cause.
        FidoLoginActivity.onLoginFailed(activity, userId, "AuthServiceClient.continueLogin()", fidoOperationException);
    }

    @Override
    @SuppressLint("StaticFieldLeak")
    public void operationDone(ContinueLoginDataSend continueLoginDataSend) {
        // Each call makes a new task, since an AsyncTask can be executed only once.
        new ContinueLoginTask(this, continueLoginDataSend).execute(new Void[0]);
    }
}
