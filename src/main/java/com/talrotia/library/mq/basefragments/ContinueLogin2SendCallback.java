/*
 * Bridges the first FIDO authentication step to the second server call. When the FIDO operation
 * yields a ContinueLogin2DataSend, it stamps a device token on it and starts ContinueLogin2Task.
 * When the operation fails, it closes the progress dialog and reports the failure. The activity
 * and user id come from the ContinueLoginTask it was built with.
 */
package com.talrotia.library.mq.basefragments;

import com.dorravio.android.talrotia.util.DeviceIdentifier;
import com.telletro.biometric.r2fas.uap.FidoOperationCallback;
import com.telletro.biometric.r2fas.uap.FidoOperationException;
import com.telletro.biometric.r2fas.uap.authservice.ContinueLogin2DataSend;

class ContinueLogin2SendCallback implements FidoOperationCallback<ContinueLogin2DataSend> {
    final ContinueLoginTask continueLoginTask;

    ContinueLogin2SendCallback(ContinueLoginTask continueLoginTask) {
        this.continueLoginTask = continueLoginTask;
    }

    @Override
    public void operationException(FidoOperationException fidoOperationException) {
        continueLoginTask.callback.activity.dismissProgressDialog();
        FidoLoginActivity.onLoginFailed(continueLoginTask.callback.activity, continueLoginTask.callback.userId, "AuthServiceClient.continueLogin2()", fidoOperationException);
    }

    @Override
    public void operationDone(ContinueLogin2DataSend continueLogin2DataSend) {
        // The token has to be set before the task starts, because the task sends this same object
        // to the server.
        continueLogin2DataSend.setDeviceToken1(DeviceIdentifier.getFirebaseTokenOrUUID(continueLoginTask.callback.activity));
        ContinueLogin2Task continueLogin2Task = new ContinueLogin2Task(this, continueLogin2DataSend);
        continueLogin2Task.execute(new Void[0]);
    }
}
