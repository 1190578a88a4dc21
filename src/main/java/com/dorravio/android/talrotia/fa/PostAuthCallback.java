/*
 * Handles the outcome of the FIDO post-authentication step, using the server reply kept from
 * ContinueTask. A result of LOGIN_NONE is reported as a login error with the no-pending-login
 * message. Any other result dismisses the progress dialog and shows a success dialog whose OK
 * button, through SuccessDismissListener, sets RESULT_OK and finishes.
 */
package com.dorravio.android.talrotia.fa;

import android.app.AlertDialog;

import com.dorravio.android.talrotia.R;
import com.telletro.biometric.r2fas.uap.FidoOperationCallback;
import com.telletro.biometric.r2fas.uap.FidoOperationException;
import com.telletro.biometric.r2fas.uap.authservice.ContinueQuickLoginDataReceive;

class PostAuthCallback implements FidoOperationCallback<Void> {
    final ContinueTask continueTask;
    final ContinueQuickLoginDataReceive receive;

    PostAuthCallback(ContinueTask continueTask, ContinueQuickLoginDataReceive receive) {
        this.continueTask = continueTask;
        this.receive = receive;
    }

    @Override
    public void operationException(FidoOperationException ex) {
        QuickLoginAuthenticationActivity.reportDaonError(continueTask.deviceTokenCallback.activity, continueTask.deviceTokenCallback.srvUserId, "AuthServiceClient.continueQuickLogin()", ex);
    }

    @Override
    public void operationDone(Void data) {
        // The literal is on the left, so a null result does not throw and takes the success
        // branch.
        if ("LOGIN_NONE".equals(receive.getResult())) {
            QuickLoginAuthenticationActivity.reportLoginError(continueTask.deviceTokenCallback.activity, continueTask.deviceTokenCallback.activity.getString(R.string.error_msg_text_no_login_pending_for_auth), null);
        } else {
            // The loading dialog must be closed here. The failure branch closes it inside
            // showLoginErrorDialog.
            continueTask.deviceTokenCallback.activity.dismissProgressDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(continueTask.deviceTokenCallback.activity);
            builder.setTitle(R.string.login_error_title);
            builder.setMessage(continueTask.deviceTokenCallback.activity.getString(R.string.fa_web_login_success));
            builder.setPositiveButton(R.string.ok, new SuccessDismissListener(this));
            // If the activity is already finishing, no dialog is shown and SuccessDismissListener
            // never runs, so this path does not set RESULT_OK.
            if (!continueTask.deviceTokenCallback.activity.isFinishing()) {
                builder.create().show();
            }
        }
    }
}
