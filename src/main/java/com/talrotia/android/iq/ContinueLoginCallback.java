/*
 * Receives the outcome of the local FIDO quick-login authentication step. A failure goes to the
 * activity's error reporting path. A success puts a device token on the outgoing data and hands it
 * to a ContinueLoginTask, which reaches the activity and service user id through this callback.
 */
package com.talrotia.android.iq;

import android.annotation.SuppressLint;

import com.dorravio.android.talrotia.util.DeviceTokenHelper;
import com.telletro.biometric.r2fas.uap.FidoOperationCallback;
import com.telletro.biometric.r2fas.uap.FidoOperationException;
import com.telletro.biometric.r2fas.uap.authservice.ContinueQuickLoginDataSend;

class ContinueLoginCallback implements FidoOperationCallback<ContinueQuickLoginDataSend> {

    final String srvUserId;
    final QuickLoginAuthenticationActivity activity;

    ContinueLoginCallback(QuickLoginAuthenticationActivity activity, String srvUserId) {
        this.activity = activity;
        this.srvUserId = srvUserId;
    }

    @Override
    public void operationException(FidoOperationException e) {
        QuickLoginAuthenticationActivity.handleAuthError(activity, srvUserId,"AuthServiceClient.continueQuickLogin()", e);
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void operationDone(ContinueQuickLoginDataSend send) {
        // The token is set before the task is created because the task sends this same object to
        // the server.
        send.setDeviceToken1(DeviceTokenHelper.getFirebaseTokenOrUUID(activity));
        new ContinueLoginTask(this, send).execute();
    }
}
