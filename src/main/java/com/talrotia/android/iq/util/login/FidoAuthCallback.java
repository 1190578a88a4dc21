/*
 * Receives the outcome of the second FIDO authentication step. On success it stamps the device
 * token onto the send data and starts ContinueLogin2Task. On failure it reports a login failure
 * through the original ContinueLoginCallback's context and listener.
 */
package com.talrotia.android.iq.util.login;

import com.dorravio.android.talrotia.util.DeviceTokenHelper;
import com.telletro.biometric.r2fas.uap.FidoOperationCallback;
import com.telletro.biometric.r2fas.uap.FidoOperationException;
import com.telletro.biometric.r2fas.uap.authservice.ContinueLogin2DataSend;

class FidoAuthCallback implements FidoOperationCallback<ContinueLogin2DataSend> {
    final ContinueLoginTask task;
    final long startTime;

    FidoAuthCallback(ContinueLoginTask task, long startTime) {
        this.task = task;
        this.startTime = startTime;
    }

    @Override
    public void operationException(FidoOperationException e) {
        TradeLogin2FAUtil.reportLoginFailure(task.callback.context, task.callback.username, "AuthServiceClient.continueLogin2()", e, task.callback.listener);
    }

    @Override
    public void operationDone(ContinueLogin2DataSend loginSend) {
        // The token must be set before execute, because the task sends this same object.
        loginSend.setDeviceToken1(DeviceTokenHelper.getFirebaseTokenOrUUID(task.callback.context));
        new ContinueLogin2Task(this, loginSend).execute();
    }
}
