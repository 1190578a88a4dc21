/*
 * Handles the result of the first FIDO continue-login step. A failure is reported through
 * reportLoginFailure with the LoginCallback's context, user id and listener. A success stamps a
 * device token onto the returned data and starts ContinueLogin2Task, which carries the chain on.
 */
package com.dorravio.android.talrotia.login.util;

import com.dorravio.android.talrotia.util.DeviceIdentifier;
import com.telletro.biometric.r2fas.uap.FidoOperationCallback;
import com.telletro.biometric.r2fas.uap.FidoOperationException;
import com.telletro.biometric.r2fas.uap.authservice.ContinueLogin2DataSend;

class ContinueLoginFidoCallback implements FidoOperationCallback<ContinueLogin2DataSend> {
    final ContinueLoginTask task;
    /**
     * Handed on unchanged to ContinueLoginCallback so later steps keep the moment the login began.
     */
    final long startTimeMillis;
    ContinueLoginFidoCallback(ContinueLoginTask task, long startTimeMillis) {
        this.task = task;
        this.startTimeMillis = startTimeMillis;
    }

    @Override
    public void operationException(FidoOperationException e) {
        LoginCallback callback = task.loginCallback;
        TradeLogin2FAUtil.reportLoginFailure(callback.context, callback.userId, "AuthServiceClient.continueLogin2()", e, callback.listener);
    }

    @Override
    public void operationDone(ContinueLogin2DataSend dataSend) {
        // The token must be set here, before the data is passed to the next task.
        dataSend.setDeviceToken1(DeviceIdentifier.getFirebaseTokenOrUUID(task.loginCallback.context));

        new ContinueLogin2Task(new ContinueLoginCallback(task, startTimeMillis), dataSend).execute();
    }
}
