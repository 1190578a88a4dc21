/*
 * Receives the result of the second FIDO authentication step that ContinueLoginTask starts. On
 * failure it dismisses the progress dialog and reports the error under the continueLogin2 action.
 * On success it puts the device token on the send data and starts ContinueLogin2Task with it.
 */
package com.talrotia.library.marketquote.basefragments;

import com.dorravio.android.talrotia.util.DeviceIdentifier;
import com.telletro.biometric.r2fas.uap.FidoOperationCallback;
import com.telletro.biometric.r2fas.uap.FidoOperationException;
import com.telletro.biometric.r2fas.uap.authservice.ContinueLogin2DataSend;

public class ContinueLoginCallback implements FidoOperationCallback<ContinueLogin2DataSend> {

    /**
     * Link back up the chain; the activity and user id come from loginTask.loginCallback.
     */
    public final ContinueLoginTask loginTask;

    public ContinueLoginCallback(ContinueLoginTask loginTask) {
        this.loginTask = loginTask;
    }

    @Override
    public void operationException(FidoOperationException e) {
        loginTask.loginCallback.activity.dismissProgressDialog();
        FidoLoginActivity.reportLoginError(loginTask.loginCallback.activity, loginTask.loginCallback.userId, "AuthServiceClient.continueLogin2()", e);
    }

    @Override
    public void operationDone(ContinueLogin2DataSend continueLogin2DataSend) {

        // The token is the Firebase token or a UUID from DeviceIdentifier. It must be set before
        // the request is sent.
        continueLogin2DataSend.setDeviceToken1(DeviceIdentifier.getFirebaseTokenOrUUID(loginTask.loginCallback.activity));

        // Passing this lets ContinueLogin2Task and PostAuthCallback reach the activity through
        // loginTask.
        ContinueLogin2Task continueLogin2Task = new ContinueLogin2Task(this, continueLogin2DataSend);
        continueLogin2Task.execute();
    }
}
