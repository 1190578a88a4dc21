/*
 * Callback for the second FIDO authentication step started by ContinueLoginTask. On success it
 * adds a device token to the outgoing data and launches ContinueLogin2Task; on failure it reports
 * through the LoginCallback reached via continueLoginTask.
 */
package com.dorravio.android.talrotia.login.util;

import android.os.AsyncTask;

import com.dorravio.android.talrotia.util.DeviceTokenUtil;
import com.telletro.biometric.r2fas.uap.FidoOperationCallback;
import com.telletro.biometric.r2fas.uap.FidoOperationException;
import com.telletro.biometric.r2fas.uap.authservice.ContinueLogin2DataReceive;
import com.telletro.biometric.r2fas.uap.authservice.ContinueLogin2DataSend;

public class ContinueLoginCallback implements FidoOperationCallback<ContinueLogin2DataSend> {
    public final ContinueLoginTask continueLoginTask;
    /**
     * Taken just before this FIDO step was started; ContinueLogin2Task logs the time elapsed since
     * then, so the logged figure covers this step and the server call that follows it.
     */
    public final long startTime;

    public ContinueLoginCallback(ContinueLoginTask continueLoginTask,
                                 long startTime) {
        this.continueLoginTask = continueLoginTask;
        this.startTime = startTime;
    }

    @Override
    public void operationException(FidoOperationException e) {
        LoginCallback loginCallback = continueLoginTask.loginCallback;
        TradeLogin2FAUtil.reportLoginFailure(
                loginCallback.context,
                loginCallback.userId,
                "AuthServiceClient.continueLogin2()",
                e,
                loginCallback.listener);
    }

    @Override
    public void operationDone(ContinueLogin2DataSend dataSend) {
        // The value from DeviceTokenUtil.getFirebaseTokenOrUUID is attached as device token 1
        // before sending.
        dataSend.setDeviceToken1(DeviceTokenUtil.getFirebaseTokenOrUUID(continueLoginTask.loginCallback.context));
        AsyncTask<Void, Void, ContinueLogin2DataReceive> continueLogin2Task =
                new ContinueLogin2Task(this, dataSend);
        // An AsyncTask instance can be executed only once, so a fresh task is built on every
        // successful callback.
        continueLogin2Task.execute();
    }
}
