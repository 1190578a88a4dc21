/*
 * Receives the first FIDO authentication result for a user and carries the activity and user id on
 * to the later steps. On failure it dismisses the progress dialog and reports under the
 * continueLogin action. On success it starts ContinueLoginTask with the data the SDK produced.
 */
package com.talrotia.library.marketquote.basefragments;

import android.annotation.SuppressLint;

import com.telletro.biometric.r2fas.uap.FidoOperationCallback;
import com.telletro.biometric.r2fas.uap.FidoOperationException;
import com.telletro.biometric.r2fas.uap.authservice.ContinueLoginDataSend;

public class FidoLoginCallback implements FidoOperationCallback<ContinueLoginDataSend> {

    public final FidoLoginActivity activity;
    /**
     * Service user id confirmed by StartLoginTask, used for every error report in the chain.
     */
    public final String userId;

    public FidoLoginCallback(FidoLoginActivity activity, String userId) {
        this.activity = activity;
        this.userId = userId;
    }

    @Override
    public void operationException(FidoOperationException e) {
        activity.dismissProgressDialog();
        // The SDK exception is forwarded with the report.
        FidoLoginActivity.reportLoginError(activity, userId, "AuthServiceClient.continueLogin()", e);
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void operationDone(ContinueLoginDataSend continueLoginDataSend) {
        ContinueLoginTask continueLoginTask = new ContinueLoginTask(this, continueLoginDataSend);
        continueLoginTask.execute();
    }
}
