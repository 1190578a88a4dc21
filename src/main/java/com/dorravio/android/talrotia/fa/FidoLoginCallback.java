/*
 * Receives the outcome of the FIDO quick-login authentication started by the activity's
 * doFidoAuthentication. On success it adds a device token to the outgoing data. It then starts a
 * ContinueQuickLoginTask, which uses this callback to get back to the activity and user id. On
 * failure it reports the error for that user.
 */
package com.dorravio.android.talrotia.fa;

import android.annotation.SuppressLint;

import com.dorravio.android.talrotia.util.DeviceIdentifier;
import com.telletro.biometric.r2fas.uap.FidoOperationCallback;
import com.telletro.biometric.r2fas.uap.FidoOperationException;
import com.telletro.biometric.r2fas.uap.authservice.ContinueQuickLoginDataSend;

public class FidoLoginCallback implements FidoOperationCallback<ContinueQuickLoginDataSend> {
    public final QuickLoginAuthenticationActivity activity;
    public final String serviceUserId;
    public FidoLoginCallback(final QuickLoginAuthenticationActivity activity, final String serviceUserId) {
        this.activity = activity;
        this.serviceUserId = serviceUserId;
    }
    @SuppressLint({"StaticFieldLeak"})
    public void operationDone(final ContinueQuickLoginDataSend send) {
        send.setDeviceToken1(DeviceIdentifier.getFirebaseTokenOrUUID(this.activity));
        new ContinueQuickLoginTask(this, send).execute(new Void[0]);
    }
    public void operationException(final FidoOperationException e) {
        QuickLoginAuthenticationActivity.reportDaonError(this.activity, this.serviceUserId, "AuthServiceClient.continueQuickLogin()", (Exception)e);
    }
}
