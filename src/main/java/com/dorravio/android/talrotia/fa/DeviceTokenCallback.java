/*
 * Takes the data produced by a FIDO operation, adds a device token, and starts ContinueTask to
 * send it. Its activity and srvUserId fields are the shared state that ContinueTask,
 * PostAuthCallback and SuccessDismissListener read for error reports and for finishing the
 * activity.
 */
package com.dorravio.android.talrotia.fa;

import android.annotation.SuppressLint;

import com.dorravio.android.talrotia.util.DeviceIdentifier;
import com.telletro.biometric.r2fas.uap.FidoOperationCallback;
import com.telletro.biometric.r2fas.uap.FidoOperationException;
import com.telletro.biometric.r2fas.uap.authservice.ContinueQuickLoginDataSend;

class DeviceTokenCallback implements FidoOperationCallback<ContinueQuickLoginDataSend> {
    final QuickLoginAuthenticationActivity activity;
    final String srvUserId;

    DeviceTokenCallback(QuickLoginAuthenticationActivity activity, String srvUserId) {
        this.activity = activity;
        this.srvUserId = srvUserId;
    }

    @Override
    public void operationException(FidoOperationException ex) {
        QuickLoginAuthenticationActivity.reportDaonError(activity, srvUserId, "AuthServiceClient.continueQuickLogin()", ex);
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void operationDone(ContinueQuickLoginDataSend data) {
        // The token is set before the task is created because the task sends this same object.
        data.setDeviceToken1(DeviceIdentifier.getFirebaseTokenOrUUID(activity));
        new ContinueTask(this, data).execute();
    }
}
